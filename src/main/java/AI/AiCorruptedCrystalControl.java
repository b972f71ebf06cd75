/*
 * Scripts a passive crystal boss that calls for help, then stages a witches and guards scene
 * before becoming vulnerable again. Phase 0 watches health: below 90% it forces a swarm in 3
 * seconds, and once that is done and health falls below 50% it goes immune and enters phase 1.
 * Phase 1 waits out any running swarm, then walks scriptOrder through timed steps. Each step acts
 * once timeElapsed reaches zero and then sets the next delay. After the last step it moves to
 * phase 2, where nothing more happens. super.controlUpdate is never called.
 */
package AI;

import Controls.MonsterMakerObject;

import Entity.GameCharacter;

import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.ScriptedEventEnum;

import Main.Storage;

import Manager.GameManager;

import Mod.ClassicMod;

import Trigger.InstanceObject;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class AiCorruptedCrystalControl extends AiBossControl {

	private List<GameCharacter> witchesList;
	boolean forceSwarm = false;

	public AiCorruptedCrystalControl(GameCharacter owner) {
		super(owner);
		setPassiveMode(true);
		// HP regeneration is zeroed so health lost toward the thresholds stays lost.
		object.setValue(ObjectStateEnum.REGENHP, (float) 0);
	}

	@Override
	protected void controlUpdate(float tpf) {
		switch (getPhase()) {
			case 0:
				if (!forceSwarm) {
					// The help call fires only when no swarm is already running, and forceSwarm
					// keeps it from repeating.
					if (object.getPercentHp() < 0.90f && !((ClassicMod) GameManager.mod).isSwarmEventRunning()) {
						sendTextLine("The Crystal seems to yell for help !");
						forceSwarm = true;
						((ClassicMod) GameManager.mod).setSwarmNextTime(3f);
					}
				} else {
					if (object.getPercentHp() < 0.5f) {
						// Witches are captured once here. Later steps use the first entry for
						// camera focus, so at least one witch must exist.
						witchesList = new ArrayList<>(Storage.getGameManager().getMobList(NpcEnum.Witches, true).values());
						object.setImmune(true);
						scriptOrder = 0;
						// Set to zero so step 0 runs on the first phase 1 tick that no swarm
						// blocks.
						timeElapsed = 0;
						setPhase(1);
					}
				}
				break;
			case 1:
				// While a swarm runs, no step advances and no script time passes.
				if (((ClassicMod) GameManager.mod).isSwarmEventRunning()) {
					return;
				}
				//scripted witches and guards sequence
				timeElapsed -= tpf;
				switch (scriptOrder) {
					case 0:
						if (timeElapsed <= 0) {
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
							scriptedEventRequest.setValue(true);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							timeElapsed = 1;
							scriptOrder++;
						}
						break;
					case 1:
						if (timeElapsed <= 0) {
							//claim players attention to witches
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_CAMCONTROL.ordinal());
							scriptedEventRequest.setGameCharacterId(witchesList.get(0).getId());
							scriptedEventRequest.setValue(true);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							timeElapsed = 3;
							scriptOrder++;
						}
						break;
					case 2:
						if (timeElapsed <= 0) {
							//fade out
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
							scriptedEventRequest.setValue(false);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							timeElapsed = 2;
							scriptOrder++;
						}
						break;
					case 3:
						if (timeElapsed <= 0) {
							//bring witches out of phase shift
							for (GameCharacter w : witchesList) {
								// Witches leave phase shift but stay immune until step 7, so they
								// can be seen but not hurt during the dialogue.
								w.setPhaseShift(false);
								w.setImmune(true);
								stateRequest.set(w);
								Storage.getRequestManager().sendToAll(stateRequest);
							}
							//witches spawn event
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.WITCHES_SPAWN.ordinal());
							scriptedEventRequest.setGameCharacterId(object.getId());
							scriptedEventRequest.setValue(true);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							sendTextLine("Witches say: Do you really believe be able to fight chaos?");
							timeElapsed = 4;
							scriptOrder++;
						}
						break;
					case 4:
						if (timeElapsed <= 0) {
							sendTextLine("Witches say: You know nothing, you do not understand and you are nothing.");
							timeElapsed = 4;
							scriptOrder++;
						}
						break;
					case 5:
						if (timeElapsed <= 0) {
							sendTextLine("Witches say: Chaos is not the end, it is only the beginning.");
							scriptOrder++;
							timeElapsed = 4;
						}
						break;
					case 6:
						if (timeElapsed <= 0) {
							sendTextLine("Witches say: Lower your weapons or die !");
							scriptOrder++;
							timeElapsed = 4;
						}
						break;
					case 7:
						if (timeElapsed <= 0) {
							//Witches are visible + guards invoke
							for (GameCharacter w : witchesList) {
								w.setImmune(false);
								w.setSelectable(true);
								stateRequest.set(w);
								Storage.getRequestManager().sendToAll(stateRequest);
							}
							// Fewer players bring more guards: 2 players give 5, and with 7 or
							// more the loop does not run at all.
							int guardNumber = 7 - Storage.getGameManager().getPlayerList().size();
							float lvl = GameManager.getMaxLvl(2, GameManager.GAME_DIFFICULTY);
							InstanceObject inst = (InstanceObject) Storage.getGameManager().getInstanceList().get("DUNGEON");
							Vector3f invokeLoc = inst.getSceneNode().getChild("ScriptedGuardLoc").getWorldTranslation();
							for (int i = 0; i < guardNumber; i++) {
								// Each guard is created at the scene's guard marker, with a
								// randomly picked witch passed in.
								GameCharacter w = witchesList.get(FastMath.nextRandomInt(0, witchesList.size() - 1));
								MonsterMakerObject.createAggressiveMob(true, false, NpcEnum.getRandomGuard(), (int) lvl, invokeLoc.clone(), w,
										0L, null);
							}
							sendTextLine("Fort Merals Guards says : Shut up witches, and suffer the wrath of Nerhacte!");
							timeElapsed = 3;
							scriptOrder++;
						}
						break;
					case 8:
						if (timeElapsed <= 0) {
							for (GameCharacter w : witchesList) {
								// Witches only start fighting here, 3 seconds after the guards
								// appear.
								w.getAiControl().setPassiveMode(false);
								stateRequest.set(w);
								Storage.getRequestManager().sendToAll(stateRequest);
							}
							timeElapsed = 2;
							scriptOrder++;
						}
						break;
					case 9:
						if (timeElapsed <= 0) {
							//fade in
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
							scriptedEventRequest.setValue(true);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							timeElapsed = 1;
							scriptOrder++;
						}
						break;
					case 10:
						if (timeElapsed <= 0) {
							//unclaim players attention to witches
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_CAMCONTROL.ordinal());
							scriptedEventRequest.setGameCharacterId(witchesList.get(0).getId());
							scriptedEventRequest.setValue(false);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							timeElapsed = 2;
							scriptOrder++;
						}
						break;
					case 11:
						if (timeElapsed <= 0) {
							//fade out
							scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.PLAYERS_FADEIN_OUT.ordinal());
							scriptedEventRequest.setValue(false);
							Storage.getRequestManager().sendToAll(scriptedEventRequest);
							timeElapsed = 2;
							scriptOrder++;
						}
						break;
					case 12:
						if (timeElapsed <= 0) {
							yell();
							// Ends the immunity set on entering phase 1. The next tick falls to
							// default and sets phase 2.
							object.setImmune(false);
							scriptOrder++;
						}
						break;
					default:
						setPhase(2);
						break;
				}
				break;
			default:
				break;
		}
	}
}
