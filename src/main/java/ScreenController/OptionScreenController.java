/*
 * Backs the options screen. The constructor copies audio volumes and graphics flags from the game
 * manager into two maps, slider and checkbox events from the Nifty GUI write into those maps, and
 * saveOption writes them back. optionList maps the group names Graphic and Sound to those same two
 * map objects, so each event handler finds its map through the group part of the control id. Sound
 * values are held as percentages: they are multiplied by 100 on load and divided by 100 on save.
 * Slider changes also go straight to the sounds manager, while graphics flags reach the game
 * manager only through saveOption.
 */
package ScreenController;

import Main.Storage;

import com.jme3.app.SimpleApplication;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.NiftyEventSubscriber;
import de.lessvoid.nifty.controls.CheckBoxStateChangedEvent;
import de.lessvoid.nifty.controls.SliderChangedEvent;
import de.lessvoid.nifty.screen.Screen;

import java.util.HashMap;

public final class OptionScreenController extends AbstractCustomScreenController {

    private HashMap<String, Object> graphicOption = new HashMap<>();
    /**
     * Static, so every instance shares one tooltip map, and each construction puts the same four
     * entries again.
     */
    public static HashMap<String, Object> toolTipList = new HashMap<>();
    private HashMap<String, Object> soundOption = new HashMap<>();
    /**
     * Holds references to graphicOption and soundOption rather than copies, so a write through
     * optionList lands in the map that saveOption reads.
     */
    private HashMap<String, HashMap<String, Object>> optionList = new HashMap<>();
    /**
     * These constants are the map keys, so the key part of a control id must match one of them
     * exactly for its value to be saved.
     */
    private static final String S_OM = "OffGame Music power";
    private static final String S_A = "Ambient power";
    private static final String S_IM = "InGame Music power";
    private static final String S_FX = "FX sound power";
    private static final String G_F = "Use Fog";
    private static final String G_PS = "Use Projeted Shadow";
    private static final String G_OCC = "Use Occlusion";
    private static final String G_DL = "Use Dynamic lights";
    private static final String G_FS = "Use FullScreen Mode";
    private static final String G_DOF = "Use Blur";
    private static final String G_LOWQ = "Low Quality";

    public OptionScreenController(SimpleApplication app) {
        super(app);

        graphicOption.put(G_OCC, Storage.getGameManager().isUseSsao());
        graphicOption.put(G_PS, Storage.getGameManager().isUsePssm());
        graphicOption.put(G_DL, Storage.getGameManager().isUseDynlight());
        graphicOption.put(G_DOF, Storage.getGameManager().isUseDof());
        graphicOption.put(G_LOWQ, Storage.getGameManager().isUseLowQuality());

        // Stored as percentages: a power of 0.5 becomes 50.0 here, and saveOption divides it back
        // to 0.5.
        soundOption.put(S_OM, Storage.getGameManager().getOffMusicPower() * 100);
        soundOption.put(S_IM, Storage.getGameManager().getIgMusicPower() * 100);
        soundOption.put(S_A, Storage.getGameManager().getAmbientPower() * 100);

        optionList.put("Graphic", graphicOption);
        optionList.put("Sound", soundOption);

        toolTipList.put(G_LOWQ, "Improve performance for low memory or slow configuration." + System.getProperty("line.separator")
                + "- Disable Bump & Specular effect." + System.getProperty("line.separator")
                + "- Use low quality texture.");
        toolTipList.put(G_PS, "Use projected shadow. Improve graphical render." + System.getProperty("line.separator")
                + "Reduce performance on slow configuration.");
        toolTipList.put(G_FS, "Apply change immidiatly after click.");
        toolTipList.put(G_DL, "Additional dynamic lighting for combat specials effects." + System.getProperty("line.separator")
                + "Reduce performance on slow configuration.");

        // Writes the values just read straight back, with null meaning stay on this screen, then
        // applies the stored volumes to the sounds manager's themes and ambients.
        saveOption(null);
        updateAllSoundsParam();

    }

    @NiftyEventSubscriber(pattern = "slider.*")
    public void onSliderChange(final String id, final SliderChangedEvent event) {
        // id format: <prefix>_<option group>_<option key>
        String type = id.split("_")[1];
        String key = id.split("_")[2];

        // A group other than Graphic or Sound yields a null map and a NullPointerException. The
        // full id is passed on because updateSoundParam only matches substrings of it.
        optionList.get(type).put(key, event.getValue());
        updateSoundParam(id, event.getValue());

    }

    @NiftyEventSubscriber(pattern = "check.*")
    public void onCheckBoxStateChange(final String id, final CheckBoxStateChangedEvent event) {
        String type = id.split("_")[1];
        String key = id.split("_")[2];

        // Stores a Boolean, and a key not already in the map, such as the full-screen one, is
        // added as a new entry.
        optionList.get(type).put(key, event.isChecked());

    }

    public void updateAllSoundsParam() {

        // Passes each map key as the id, which works because the keys contain the same InGame,
        // OffGame and Ambient substrings that updateSoundParam looks for in slider ids.
        for (String id : soundOption.keySet()) {
            updateSoundParam(id, (Float) soundOption.get(id));

        }
    }

    /**
     * Checks substrings in order: InGame sets the three in-game themes, OffGame sets the loader
     * theme, and Ambient sets both ambient tracks, while any other id changes nothing. The value
     * is passed through without scaling.
     */
    public void updateSoundParam(String id, Float value) {
        if (id.contains("InGame")) {
            Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getTownTheme(), value);
            Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getDungeonTheme(), value);
            Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getFightTheme(), value);

        } else if (id.contains("OffGame")) {
            Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getLoaderTheme(), value);
        } else if (id.contains("Ambient")) {
            Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getDungeonAudioAmbient(), value);
            Storage.getSoundsManager().updateAudioParam(Storage.getSoundsManager().getTownAudioAmbient(), value);
        }

    }

    /**
     * Each sound entry must be a Float or the cast throws ClassCastException, and a missing sound
     * key throws NullPointerException when it is unboxed for the division.
     */
    public void saveOption(String nextScreen) {

        Storage.getGameManager().setIgMusicPower((Float) soundOption.get(S_IM) / 100f);
        Storage.getGameManager().setAmbientPower((Float) soundOption.get(S_A) / 100f);
        Storage.getGameManager().setOffMusicPower((Float) soundOption.get(S_OM) / 100f);

        Storage.getGameManager().setUseDof((Boolean) graphicOption.get(G_DOF));
        Storage.getGameManager().setUseDynlight((Boolean) graphicOption.get(G_DL));
        Storage.getGameManager().setUsePssm((Boolean) graphicOption.get(G_PS));
        Storage.getGameManager().setUseSsao((Boolean) graphicOption.get(G_OCC));
        Storage.getGameManager().setUseLowQuality((Boolean) graphicOption.get(G_LOWQ));

        // Any non-null argument leads to StartScreen, and its value is not otherwise used.
        if(nextScreen != null)  gotoScreen("StartScreen");
    }

    @Override
    public void customBind(Nifty nifty, de.lessvoid.nifty.screen.Screen screen) {
    }

    public void onStartScreen() {
	}
	
	public void onEndScreen() {
	}

    @Override
    public void updateInteractMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public HashMap<String, Object> getGraphicOption() {
        return graphicOption;
    }

    public void setGraphicOption(HashMap<String, Object> graphicOption) {
        this.graphicOption = graphicOption;
    }

    public HashMap<String, Object> getSoundOption() {
        return soundOption;
    }

    public void setSoundOption(HashMap<String, Object> soundOption) {
        this.soundOption = soundOption;
    }

    public HashMap<String, HashMap<String, Object>> getOptionList() {
        return optionList;
    }

    public void setOptionList(HashMap<String, HashMap<String, Object>> optionList) {
        this.optionList = optionList;
    }

}
