/*
 * Plays background music and ambient loops through eight SoundControl objects, and one-shot
 * effects through a map of AudioNodes keyed by name. Every switch between themes or ambients goes
 * through smoothSoundTo, which records the newly started control in currentTControl or
 * currentAControl. update(tpf) must be called each frame: it runs controlUpdate on all eight
 * controls and counts down the swarm timer. The Observer update reacts to FightState events by
 * choosing fight or environment music, but leaves a running swarm or boss theme alone. The
 * constructor registers all GUI, NPC and effect sounds through setUpEnv.
 */
package Manager;

import Controls.SoundControl;

import Enum.NpcEnum;

import Main.Storage;

import Requests.SoundEventRequest;

import StateEnum.FightState;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.AudioSource;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public final class SoundsManager extends AbstractManager implements Observer {
	private AudioRenderer audioRenderer;
	private SoundControl lControl;
	private SoundControl tControl;
	private SoundControl fControl;
	private SoundControl dControl;
	private SoundControl sControl;
	private SoundControl bControl;
	private SoundControl taControl;
	private SoundControl daControl;
	/**
	 * Theme last started by smoothSoundTo. It is null before the first fade and after
	 * stopAllMusic, and a null value makes the next fade start its target without stopping
	 * anything.
	 */
	private SoundControl currentTControl;
	/**
	 * Ambient last started by smoothSoundTo, with the same null rules as currentTControl.
	 */
	private SoundControl currentAControl;

	/**
	 * Keys are registration keys, not always file names: an aggro or wipe key carries the NPC's
	 * own template name even when the file loaded belongs to another NPC.
	 */
	protected HashMap<String, AudioNode> soundEnvList = new HashMap<String, AudioNode>();
	public static float HEAR_DISTANCE = 100;

	public final static byte SOUNDTYPE_AGGRO = 1;
	public final static byte SOUNDTYPE_IDLE = 0;
	public final static byte SOUNDTYPE_MISC = 2;

	/**
	 * Volume presets used by the SoundControls and by registerSound, from 0.5 for the loudest down
	 * to 0.03 for the quietest.
	 */
	public static final float VOLMAX = 0.5f;
	public static final float VOLHIG = 0.3f;
	public static final float VOLNOR = 0.15f;
	public static final float VOLMED = 0.07f;
	public static final float VOLMIN = 0.03f;

	/**
	 * Seconds left on the swarm theme. update subtracts tpf only while the value is >= 0, so -1
	 * means no countdown is running.
	 */
	private float swarmDurationLeft = -1;

	public SoundsManager(SimpleApplication simpleApplication) {
		super(simpleApplication);
		audioRenderer = simpleApplication.getAudioRenderer();
		lControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Music/", "Chaos_Theme.wav", true, VOLHIG, SoundControl.SmoothSpeed.SLOW);
		tControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Music/", "Town_Theme.wav", true, VOLMAX, SoundControl.SmoothSpeed.SLOW);
		dControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Music/", "Dungeon_Theme.wav", true, VOLMAX, SoundControl.SmoothSpeed.SLOW);
		fControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Music/", "Fight_Theme.wav", true, VOLMAX, SoundControl.SmoothSpeed.SLOW);
		// The swarm theme is the only control created with looping set to false; the other seven
		// loop.
		sControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Music/", "Swarm_Theme.wav", false, VOLMAX, SoundControl.SmoothSpeed.SLOW);
		bControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Music/", "Boss_Theme.wav", true, VOLMAX, SoundControl.SmoothSpeed.SLOW);
		taControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Ambient/", "Town_AudioAmbient.wav", true, VOLMAX, SoundControl.SmoothSpeed.SLOW);
		daControl = createControlledSound(simpleApplication.getAssetManager(), "Sounds/Ambient/", "Dungeon_AudioAmbient.wav", true, VOLMAX, SoundControl.SmoothSpeed.SLOW);

		// Runs after audioRenderer and the controls are set, since it loads every effect into
		// soundEnvList.
		setUpEnv();
	}


	/**
	 * Names are compared case-insensitively. ARENA_T1 and TOWN_MOD both give the fight theme with
	 * the town ambient, and any other name gives the dungeon theme and ambient. A null name throws
	 * at equalsIgnoreCase.
	 */
	public void playEnv(String envName) {
		if (envName.equalsIgnoreCase("TOWN")) {
			playTown();
		} else if (envName.equalsIgnoreCase("ARENA_T1")) {
			playFight();
			fadeAmbientToTown();
		} else if (envName.equalsIgnoreCase("TOWN_MOD")) {
			playFight();
			fadeAmbientToTown();
		} else {
			playDungeon();
		}
	}

	public void playBoss(){
		fadeThemeToBoss();
	}

	public void playSwarm(){
		fadeThemeToSwarm();
		// Starts the 60-second countdown that update uses to end the swarm theme.
		swarmDurationLeft = 60;
	}

	public void playFight(){
		fadeThemeToFight();
	}

	public void stopAllMusic() {
		lControl.stop();
		tControl.stop();
		fControl.stop();
		sControl.stop();
		dControl.stop();
		bControl.stop();
		taControl.stop();
		daControl.stop();
		// Clearing both references lets the next fade start its target without touching a stopped
		// control.
		currentTControl = null;
		currentAControl = null;
	}

	/**
	 * The current ambient and theme are stopped first. currentAControl is cleared so a later fade
	 * back to that same ambient restarts it.
	 */
	public void playChaosTheme() {
		if (getCurrentAmbient() != null) {
			getCurrentAmbient().setPlaying(false);
			currentAControl = null;
		}
		if (getCurrentTheme() != null) {
			getCurrentTheme().setPlaying(false);
		}
		fadeThemeToChaos();
	}

	private void playTown() {
		fadeThemeToTown();
		fadeAmbientToTown();
	}

	private void playDungeon() {
		fadeThemeToDungeon();
		fadeAmbientToDungeon();
	}

	private void fadeThemeToChaos() {
		// The chaos music is lControl, the control returned by getLoaderTheme.
		currentTControl = smoothSoundTo(currentTControl, getLoaderTheme());
	}

	private void fadeThemeToSwarm() {
		currentTControl = smoothSoundTo(currentTControl, getSwarmTheme());
	}

	private void fadeThemeToBoss() {
		currentTControl = smoothSoundTo(currentTControl, getBossTheme());
	}

	public void stopBossTheme() {
		// Replays the current environment, which replaces bControl because the target theme
		// differs from it. getCurrentAmbientEnum() must not be null here.
		playEnv(getClientSideGameManager().getCurrentAmbientEnum().name());
	}

	public void stopSwarmTheme() {
		// Resetting the timer first stops update from running its own swarm-end handling later.
		swarmDurationLeft = -1;
		playEnv(getClientSideGameManager().getCurrentAmbientEnum().name());
	}

	private void fadeThemeToFight() {
		currentTControl = smoothSoundTo(currentTControl, getFightTheme());
	}

	private void fadeThemeToDungeon() {
		currentTControl = smoothSoundTo(currentTControl, getDungeonTheme());
	}

	private void fadeThemeToTown() {
		currentTControl = smoothSoundTo(currentTControl, getTownTheme());
	}

	private void fadeAmbientToTown() {
		currentAControl = smoothSoundTo(currentAControl, getTownAudioAmbient());
	}

	private void fadeAmbientToDungeon() {
		currentAControl = smoothSoundTo(currentAControl, getDungeonAudioAmbient());
	}

	/**
	 * Returns the control that is current afterwards. For example, with current tControl and
	 * target fControl, tControl gets setPlaying(false), fControl gets setPlaying(true), and
	 * fControl is returned. If the target is already current, nothing is called and the theme is
	 * not restarted. With a null current, only the target is started.
	 */
	private SoundControl smoothSoundTo(SoundControl current, SoundControl target) {
		if (current != null) {
			if (current.equals(target)) {
				return current;
			} else {
				current.setPlaying(false);
			}
		}
		target.setPlaying(true);
		return target;
	}

	private SoundControl createControlledSound(AssetManager manager, String folder, String fileName, boolean looping, float volume,
			SoundControl.SmoothSpeed speed) {
		return new SoundControl(audioRenderer, folder, fileName, manager, looping, volume, speed);
	}


	public void setUpEnv() {
		registerSound("Sounds/Gui/", "window_default_open");
		registerSound("Sounds/Gui/", "window_default_close");
		registerSound("Sounds/Gui/", "window_inventory_open");
		registerSound("Sounds/Gui/", "window_lannetia_open");
		registerSound("Sounds/Gui/", "window_dialog_open");
		registerSound("Sounds/Gui/", "window_questlog_open");
		registerSound("Sounds/Gui/", "book_page");
		registerSound("Sounds/Gui/", "button_click");
		registerSound("Sounds/Gui/", "item_move");
		registerSound("Sounds/Gui/", "item_equip");
		registerSound("Sounds/Gui/", "item_unEquip");
		registerSound("Sounds/Gui/", "item_gold");
		registerSound("Sounds/Gui/", "item_destroy");


		String folder = "";
		String file = "";

		// Every NpcEnum except Reaper gets two keys, <template>_aggro and <template>_wipe, loaded
		// from Sounds/Models/<race>/. Because registerSound skips keys it already holds, NPCs that
		// share a template are loaded once.
		for (NpcEnum ne : NpcEnum.values()) {
			folder = "Sounds/Models/" + ne.getRace().name() + "/";

			file = ne.getTemplate().name() + "_aggro";
			if (ne != NpcEnum.Reaper) {
				// some monster reuse others' AggroSound
				if (ne == NpcEnum.The_Raging_Fool) {
					file = NpcEnum.Fallen.getTemplate().name() + "_aggro";
				}
				if (ne == NpcEnum.The_Beast) {
					file = NpcEnum.Dark_Golem.getTemplate().name() + "_aggro";
				}
				if (ne == NpcEnum.Witches || ne == NpcEnum.Asa_the_Silent) {
					file = NpcEnum.Lich.getTemplate().name() + "_aggro";
				}
				registerSound(folder, file, ne.getTemplate().name() + "_aggro");

				file = ne.getTemplate().name() + "_wipe";
				// some monster reuse others' WipeSound
				if (ne == NpcEnum.The_Raging_Fool) {
					file = NpcEnum.Fallen.getTemplate().name() + "_wipe";
				}
				if (ne == NpcEnum.The_Beast) {
					file = NpcEnum.Dark_Golem.getTemplate().name() + "_wipe";
				}
				if (ne == NpcEnum.Witches || ne == NpcEnum.Asa_the_Silent) {
					file = NpcEnum.Lich.getTemplate().name() + "_wipe";
				}
				registerSound(folder, file, ne.getTemplate().name() + "_wipe");
			}

		}
		// These five characters share the files in Sounds/Models/Human/: three attack and four
		// hurt sounds each, positional, at VOLMAX, keyed <template>_attack1 and so on.
		NpcEnum[] en = new NpcEnum[]{NpcEnum.Guardian, NpcEnum.Archmage, NpcEnum.Warrior, NpcEnum.Priest, NpcEnum.Executor};

		folder = "Sounds/Models/Human/";
		String prefix = "";
		for (NpcEnum ne : en) {
			prefix = "";
			if (ne == NpcEnum.Priest) {
				// Priest loads the files with an "f" prefix, such as fattack1.wav, under the same
				// key pattern.
				prefix = "f";
			}
			file = "attack1";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
			file = "attack2";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
			file = "attack3";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
			file = "hurt1";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
			file = "hurt2";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
			file = "hurt3";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
			file = "hurt4";
			registerSound(folder, prefix + file, ne.getTemplate().name() + "_" + file, true, VOLMAX);
		}

		folder = "Sounds/Models/" + "Item" + "/";
		file = "Herse_open";
		registerSound(folder, file, file, false, VOLMED);
		file = "Chest_open";
		registerSound(folder, file, file, false, VOLMED);

		folder = "Sounds/Models/" + "Swarm" + "/";
		file = "Shadow_pop";
		registerSound(folder, file, file, false, VOLMAX);

		folder = "Sounds/Models/" + "Chaos" + "/";
		file = "DarkGolem_pop";
		registerSound(folder, file, file, false, VOLNOR);
		file = "Avatar_pop";
		registerSound(folder, file, file, false, VOLNOR);
		file = "SoulEater_pop";
		registerSound(folder, file, file, false, VOLNOR);
		file = "WraithOfChaos_pop";
		registerSound(folder, file, file, false, VOLNOR);


		folder = "Sounds/Models/" + "Item" + "/";
		registerSound(folder, "Bind_open", "Bind_open", false, VOLNOR);

		folder = "Sounds/Effects/";
		registerSound(folder, "RuneRecall", "RuneRecall", false, VOLNOR);
		registerSound(folder, "RuneSoul", "RuneSoul", false, VOLMED);
		registerSound(folder, "Potion", "Potion", false, VOLMED);
		registerSound(folder, "Gong", "Gong", false, VOLMAX);
		registerSound(folder, "Magic", "Magic", false, VOLNOR);
		// 2f * VOLNOR = 0.3, the same level as VOLHIG.
		registerSound(folder, "Step", "Step", false, 2f * VOLNOR);
		registerSound(folder, "HeartBeat", "HeartBeat", false, VOLNOR);
		// registerSound always sets looping to false, so the heartbeat's looping has to be
		// switched on after registration.
		soundEnvList.get("HeartBeat").setLooping(true);

	}

	/**
	 * 
	 * @param name
	 * @return audioNode.clone() OR null
	 */
	public AudioNode getClonedRegSound(String name){
		// Each call returns a new clone of the registered node, so the caller can change or play
		// it without affecting the shared node.
		if (soundEnvList.get(name)!=null){
			return (AudioNode) soundEnvList.get(name).clone();
		}
		return null;
	}
	
	/**
	 * 
	 * @param name
	 * @return  getRegSound(name) OR null
	 */
	public AudioNode getRegSound(String name){
		return soundEnvList.get(name);
	}
	/**
	 * Register sounds here
	 * @param folder
	 * @param fileName
	 */
	private void registerSound(String folder, String fileName){
		this.registerSound(folder, fileName, fileName, false, VOLNOR);
	}

	private void registerSound(String folder, String fileName, String key){
		this.registerSound(folder, fileName, key, false, VOLNOR);
	}
	
	/**
	 * The first registration of a key wins. A failed load is swallowed and leaves audioNode null,
	 * which leads to the fallbacks below.
	 */
	private void registerSound(String folder, String fileName, String key, boolean positional, float vol){

		if (soundEnvList.get(key)!=null)	return;
		AudioNode audioNode = null;
		try {
			audioNode= new AudioNode(app.getAssetManager(), folder + fileName + ".wav", false);
		} catch (Exception e) {
		}
		// Fallback for a missing per-NPC file. For example, if Sounds/Models/<race>/X_wipe.wav
		// fails to load, Sounds/Models/<race>/wipe.wav is tried instead; aggro names fall back to
		// aggro.wav in the same way.
		if (audioNode == null && fileName.contains("wipe")){
			try {
				audioNode= new AudioNode(app.getAssetManager(), folder + "wipe.wav", false);
			} catch (Exception e) {
			}
		}
		else if (audioNode == null && fileName.contains("aggro")){

			try {
				audioNode= new AudioNode(app.getAssetManager(), folder + "aggro.wav", false);
			} catch (Exception e) {
			}
		}

		// A sound that could not be loaded is never stored, so getRegSound returns null for its
		// key and playSoundFromList logs it as missing.
		if (audioNode == null){
			tl("no Sound found for " + key,Level.WARNING);
		}
		else{
			audioNode.setPositional(positional); // Use 3D audio for effect
			// Looping is forced off for every registered sound; callers such as the HeartBeat
			// setup switch it back on afterwards.
			audioNode.setLooping(false);
			audioNode.setVolume(vol);
			audioNode.setReverbEnabled(false);
			// The reference and maximum distances are set on every node, but they only take effect
			// on nodes made positional.
			audioNode.setRefDistance(20);
			audioNode.setMaxDistance(100);
			soundEnvList.put(key, audioNode);
		}
	}

	public boolean isPlaying(String name){
		// The name must be registered; for an unknown key get returns null and this line throws.
		return soundEnvList.get(name).getStatus().equals(AudioSource.Status.Playing);
	}
	
	public void playSoundFromList(String soundName){
		if (soundEnvList.containsKey(soundName)){
			// Plays the shared registered node itself, not a clone.
			playSound(soundEnvList.get(soundName));
		}
		else{
			tl("playSoundFromList() :  ["+soundName+".wav] ignored - sound is missing.", Level.WARNING);
		}
		
	}

	public void setUpAmbientAndMusic() {

	}

	public void update(float tpf) {
		lControl.controlUpdate(tpf);
		tControl.controlUpdate(tpf);
		fControl.controlUpdate(tpf);
		sControl.controlUpdate(tpf);
		dControl.controlUpdate(tpf);
		bControl.controlUpdate(tpf);
		taControl.controlUpdate(tpf);
		daControl.controlUpdate(tpf);

		// Example: after playSwarm at 60 seconds with tpf of 0.016, the countdown runs for about
		// 3750 frames before it goes below zero.
		if (swarmDurationLeft >= 0) {
			swarmDurationLeft -= tpf;
			// When the swarm ends while its theme still plays, the swarm theme is stopped and the
			// current theme cleared so the observer guard below lets the player's fight state choose
			// the next music. That means fight again if still in aggro, otherwise the environment.
			if (swarmDurationLeft < 0) {
				if (currentTControl == sControl) {
					sControl.setPlaying(false);
					currentTControl = null;
					// Passing the player's current fight state through the observer path picks
					// fight music while in aggro and the environment otherwise.
					update(null, Storage.getPlayer().getFightState());
				}
				// The timer is reset even when another theme has already replaced the swarm theme,
				// so the countdown ends either way.
				swarmDurationLeft = -1;
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Fight-state changes never interrupt the swarm or boss theme. Those themes are replaced
		// by stopSwarmTheme, stopBossTheme, the swarm timer running out, or a direct play call.
		if (currentTControl == sControl || currentTControl == bControl) {
			return;
		}
		if (arg instanceof FightState) {
			if (((FightState) arg).equals(FightState.AGGRO)) {
				fadeThemeToFight();
			} else if (getClientSideGameManager().getCurrentAmbientEnum() != null) {
				playEnv(getClientSideGameManager().getCurrentAmbientEnum().name());
			}
		}
	}

	public void playRequestedSound(SoundEventRequest r) {
		playSoundFromList(r.getSoundName());
	}

	public void setVolMaxWithCoef(SoundControl s, float coef){
		s.updateMaxVol(coef);
	}


	public void updateAudioParam(SoundControl s, float vol){
		tl("updateAudioParam() : "+vol);
		// vol is a percentage; for example, 50 becomes a coefficient of 0.5 passed to
		// updateMaxVol.
		setVolMaxWithCoef(s, vol/100f);
		tl("updateAudioParam() : "+s.getMaxVol());
	}

	public synchronized void stopSound(String sound){
		stopSound(soundEnvList.get(sound));
	}

	public synchronized void stopSound(final AudioNode sound){
		// The stop is queued with jME's enqueue to run on the application's update thread, so it
		// happens later rather than inside this call.
		app.enqueue(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				sound.stop();
				return null;
			}
		});
	}
	
	/**
	 * Returns true only when the node was played. It returns false with a warning when the manager
	 * is disabled, when isClient is false, or when the node is null.
	 */
	public boolean playLoopSound(AudioNode node) {

		if (!isEnabled()) {
			tl("playSound() : ignored - SoundsManager is not enabled.", Level.WARNING);
			return false;
		}
		if (!isClient) {
			tl("playLoopSound() : ignored - Server instance.", Level.WARNING);
			return false;
		}

		if (node != null) {
			node.play();
			return true;
		}

		tl("playLoopSound() : ignored - sound is missing.", Level.WARNING);
		return false;
	}

	public void playSound(AudioNode node) {
		// Unlike playLoopSound, this makes no enabled, client or null checks.
		node.play();
	}


	public SoundControl getCurrentAmbient() {
		return currentAControl;
	}

	public void setCurrentAmbient(SoundControl currentAControl) {
		this.currentAControl = currentAControl;
	}

	public SoundControl getCurrentTheme() {
		return currentTControl;
	}

	public void setCurrentTheme(SoundControl currentTControl) {
		this.currentTControl = currentTControl;
	}

	public AudioRenderer getAudioRenderer() {
		return audioRenderer;
	}

	public void setAudioRenderer(AudioRenderer audioRenderer) {
		this.audioRenderer = audioRenderer;
	}

	public SoundControl getLoaderTheme() {
		return lControl;
	}

	public SoundControl getTownTheme() {
		return tControl;
	}

	public SoundControl getFightTheme() {
		return fControl;
	}

	public SoundControl getBossTheme() {
		return bControl;
	}

	public SoundControl getSwarmTheme() {
		return sControl;
	}

	public SoundControl getDungeonTheme() {
		return dControl;
	}

	public SoundControl getTownAudioAmbient() {
		return taControl;
	}

	public SoundControl getDungeonAudioAmbient() {
		return daControl;
	}

	public enum SoundType {
		POP, OPEN;
	}

}
