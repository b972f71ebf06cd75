/*
 * Drives a boss that, at three health thresholds, veils itself and releases council members
 * against the players one at a time. doSpecialSequence checks health and calls runPhase, which
 * sizes the phase to the player count and calls togglePhase. runSpecialAction then counts down the
 * phase and invoke timers each tick. Being unselectable doubles as the "phase running" flag read
 * by both the movement and timer code. Council member deaths reach update through an observer
 * registered on entering phase 1.
 */
package AI;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;
import Entity.Npc;

import Enum.NpcEnum;
import Enum.PowerUpEnum;
import Enum.ScriptedEventEnum;

import Main.Storage;

import Manager.GameManager;

import Mod.ClassicMod;

import Requests.ActionRequest;

import Trigger.PowerUp;

import com.jme3.math.FastMath;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public final class AiAndleigControl extends AiBossControl implements Observer {

	private int maxInvokeCount = 15; //max council to be invoked
	private int invokeCount = 0;
	private float phaseEndTime = 0f;
	private int playerCount;
	/**
	 * Council members not yet released, keyed by id. It is filled on the first runSpecialAction
	 * and shrinks as members are invoked, so each member is released at most once across all
	 * phases.
	 */
	private ConcurrentHashMap<Integer, GameCharacter> membersLeft;

	public AiAndleigControl(GameCharacter owner) {
		super(owner);
	}

	@Override
	protected void movementControlUpdate(float tpf) {
		// Unselectable means a phase is running (see togglePhase). Clearing the target, direction
		// and order flags keeps the boss rooted until the phase ends.
		if (!object.isSelectable()) {
			//Stay in place while the phase is running
			targetLoc.set(object.getLoc());
			dir.set(0, 0, 0);
			object.up = false;
			this.changeLeaderOrderUp = false;
			return;
		}
		super.movementControlUpdate(tpf);
	}

	/**
	 * Andleig has three phases, triggered at 3/4, 2/4 and 1/4 hp. While one
	 * of those phases is running, he calls council members against the
	 * players
	 */
	@Override
	public void runSpecialAction(float tpf) {
		super.runSpecialAction(tpf);
		// First call only: turns off the swarm event, broadcasts the spawn scripted event and
		// snapshots the council members.
		if (membersLeft == null) {
			((ClassicMod) GameManager.mod).setSwarmEnabled(false);
			scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.ANDLEIG_SPAWN.ordinal());
			scriptedEventRequest.setGameCharacterId(object.getId());
			scriptedEventRequest.setValue(true);
			Storage.getRequestManager().sendToAll(scriptedEventRequest);
			membersLeft = Storage.getGameManager().getMobList(NpcEnum.Member_of_The_Council, true);
		}
		// Timers only count down while a phase runs. When both expire on the same tick, the phase
		// end wins over a pending invoke.
		if (!object.isSelectable()) {
			phaseEndTime -= tpf;
			nextInvokeTime -= tpf;
			if (phaseEndTime <= 0) {
				togglePhase(false);
			} else if (nextInvokeTime <= 0 && invokeCount < maxInvokeCount && maxInvokeCount > 0) {
				Object[] arr = membersLeft.values().toArray();
				GameCharacter m = (GameCharacter) arr[FastMath.nextRandomInt(0, membersLeft.size() - 1)];

				m.getAiControl().setPassiveMode(false);
				if (m.getCustomAnimControl() != null) {
					m.getCustomAnimControl().setEnabled(true);
					m.getCustomAnimControl().getAnimationControl().setEnabled(true);
				}
				scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.COUNCIL.ordinal());
				scriptedEventRequest.setGameCharacterId(m.getId());
				scriptedEventRequest.setValue(true);
				Storage.getRequestManager().sendToAll(scriptedEventRequest);
				stateRequest.set(m);
				Storage.getRequestManager().sendToAll(stateRequest);
				m.getAiControl().noMoreEnnemies();
				invokeCount++;
				membersLeft.remove(Integer.valueOf(m.getId()));
				nextInvokeTime = (float) FastMath.nextRandomInt(4, 20 / maxInvokeCount);
			}
		}
	}

	@Override
	public ActionRequest doSpecialSequence() {
		switch (getPhase()) {
			case 0:
				if (object.getPercentHp() < 0.75f) {
					// Registered only once, since phase 0 is left right after. From phase 1 on,
					// update hears council member state changes.
					NpcEnum.Member_of_The_Council.getObservable().addObserver(this);
					runPhase(1);
				}
				break;
			case 1:
				if (object.getPercentHp() < 0.5f) {
					runPhase(2);
				}
				break;
			case 2:
				if (object.getPercentHp() < 0.25f) {
					runPhase(3);
				}
				break;
			case 3:
				break;
			default:
				tl("doSpecialSequence() : error, phase not handled for " + object.getLogName(), Level.WARNING);
				break;
		}
		return null;
	}

	private void runPhase(int id) {
		setPhase(id);
		playerCount = Storage.getGameManager().getPlayerList().size();
		if (GameManager.GAME_DIFFICULTY == GameManager.GAME_NORMAL) {
			// Example: 3 players give 3 members on normal difficulty and 4 otherwise.
			maxInvokeCount = playerCount;
		} else {
			maxInvokeCount = playerCount + 1;
		}
		invokeCount = 0;
		togglePhase(true);
		Iterator<Integer> it = object.getAggroManager().getAggroList().keySet().iterator();
		while (it.hasNext()) {
			object.getAggroManager().updateAggro(it.next(), 1f);
		}
		// Example: with 2 players this is 20 plus a random 8 to 24, so the phase lasts 28 to 44
		// seconds. The first member comes 4 seconds in.
		phaseEndTime = 20f + FastMath.nextRandomInt(playerCount * 4, playerCount * 12);
		nextInvokeTime = 4f;
	}

	private void togglePhase(boolean enable) {
		object.setSelectable(!enable);
		object.setImmune(enable);
		setPassiveMode(enable);
		scriptedEventRequest.setScriptedEventOrdinal(ScriptedEventEnum.ANDLEIG_VEIL.ordinal());
		scriptedEventRequest.setGameCharacterId(object.getId());
		scriptedEventRequest.setValue(enable);
		Storage.getRequestManager().sendToAll(scriptedEventRequest);
		stateRequest.set(object);
		Storage.getRequestManager().sendToAll(stateRequest);
	}

	/**
	 * Called on council member state changes, may drop a power up when one dies
	 */
	@Override
	public void update(Observable obs, Object arg) {
		CustomStateEvent bse = (CustomStateEvent) arg;
		Npc npc = (Npc) bse.getOwner();
		// The chance is 25% per player: 2 players give 50%, and 4 or more make a drop certain. The
		// power up appears where the member died.
		if (!npc.isAlive() && FastMath.nextRandomFloat() <= 0.25f * playerCount) {
			//each player adds 25% chance to get a pu
			PowerUp pu = GameManager.mod.registerPowerUp(Storage.getGameManager().dynamicObjectManager.size(),
					object.getModelNode().getParent(),
					PowerUpEnum.EnergyGroup, npc.getLoc().clone());
			pur.set(pu);
			Storage.getRequestManager().sendToAll(pur);
		}
	}
}
