/*
 * Keeps one Team per realm, MOB and PLAYER, and watches the HP state of each added character to
 * react to deaths. loadTeam must run before add, remove or the team getters, or they find no
 * teams. add passes the character to every team's addGameCharacter and subscribes to its HP state.
 * On an HP value of 0 or below, a dead human is dropped from the aggro of every mob friend, and a
 * dead non-human is removed from the mob team.
 */
package Manager;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;
import Entity.Team;

import Enum.ObjectStateEnum;
import Enum.RealmEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import de.lessvoid.nifty.tools.Color;

import java.util.EnumMap;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class TeamManager implements LoggerUser, Observer {
	public final EnumMap<RealmEnum, Team> teamList = new EnumMap<RealmEnum, Team>(RealmEnum.class);

	public void loadTeam() {
		teamList.put(RealmEnum.MOB, new Team(RealmEnum.MOB));
		teamList.put(RealmEnum.PLAYER, new Team(RealmEnum.PLAYER));
	}

	public void add(GameCharacter gc) {
		for (Team team : teamList.values()) {
			team.addGameCharacter(gc);
		}
		// Only the HP state is observed, so update receives the HP events from this state alone.
		gc.getObserver().getState(ObjectStateEnum.HP).addObserver(this);
	}

	public void remove(GameCharacter gc) {
		for (Team team : teamList.values()) {
			team.removeGameCharacter(gc);
		}
		gc.getObserver().deleteObserver(this);
	}

	public void printTeams(){
		for (Team team : teamList.values()) {
			printTeam(team.getRealm());
		}
	}

	public void printTeam(RealmEnum re){
		System.out.println("Team "+ re.name() + " : " + System.getProperty("line.separator") + teamList.get(re).toString());
	}

	@Override
	public void update(Observable o, Object arg ) {
		// Only CustomStateEvent arguments are handled. getNewInfo is cast to Float, so HP events
		// must carry a Float value.
		if (arg instanceof CustomStateEvent){
			CustomStateEvent cse = (CustomStateEvent)arg;
			GameCharacter owner = (GameCharacter) cse.getOwner();
			// Detect death
			if ((Float)cse.getNewInfo() <= 0){
				if (owner.isHuman()){
					for (GameCharacter gce : getMobs().getFriends().values()) {
						gce.getAggroManager().removeAggro(owner.getId());
					}
				}
				else{
					getMobs().removeGameCharacter(owner);
				}
			}
		}
	}

	public Team getMobs() {
		return teamList.get(RealmEnum.MOB);
	}

	public Team getPlayers() {
		return teamList.get(RealmEnum.PLAYER);
	}

	public Team getReverseTeam(RealmEnum re) {
		// Any realm other than PLAYER, including MOB, maps to the players team.
		if (re.equals(RealmEnum.PLAYER))	return getMobs();
		return getPlayers();
	}

	public Team getTeam(RealmEnum re){
		return teamList.get(re);
	}

	public void tlSys(Object o) {
		System.out.println(o);
	}

	@Override
	public void tl(Object o) {
		tl(o, Level.FINEST);
	}

	@Override
	public void tl(Object o, Level level) {
		tl(o, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
	}

	public void tl(Object o, Level level, Color c) {
		LoggerManager.tl(o, level, c);
		// CONFIG messages are also shown through NiftyManager.nMod when it is set. The fallback
		// message is logged at FINEST, so it does not recurse into this branch.
		if (level.equals(Level.CONFIG)) {
			if (NiftyManager.nMod != null) {
				NiftyManager.nMod.displayMsg(o);
			} else {
				tl("nmod == null");
			}
		}
	}

}
