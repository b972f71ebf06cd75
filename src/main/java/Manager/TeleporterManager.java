/*
 * Keeps zone portals by id in a TreeMap together with an insertion-ordered list of activated ids.
 * getActivatedTpListForRequest joins the active ids with '#': for example, [3, 7, 12] becomes
 * "3#7#12", and an empty list gives "".
 */
package Manager;

import Trigger.ZonePortal;

import java.util.ArrayList;
import java.util.TreeMap;

public class TeleporterManager {
	private TreeMap<Integer, ZonePortal>		tpList			= new TreeMap<Integer, ZonePortal>();
	private ArrayList<Integer>					activeTp = new ArrayList<Integer>();

	public void registerTp(Integer idTp, ZonePortal zonePortal) {
        tpList.put(idTp, zonePortal);
    }

	public void activateTp(int tpId) {
		// Activating an id twice has no effect, so each id appears in the list only once.
		if(!isActive(tpId)) {
			activeTp.add(tpId);
		}
	}

	public boolean isActive(int tpId){
		return activeTp.contains(tpId);
	}

	public String getActivatedTpListForRequest(){
		String list = "";
		for (Integer tpId : activeTp) {
			list += tpId + "#";
		}
		if (list.isEmpty()) {
			return list;
		}
		// Removes the trailing '#' that the loop adds after the last id.
		return list.substring(0, list.length() -1);
	}

	public TreeMap<Integer, ZonePortal> getTpList(){
		return tpList;
	}
	
	/**
	 * The map passed in replaces tpList itself; later registerTp calls write into that map.
	 */
	public void setTpList(TreeMap<Integer, ZonePortal> ztm){
		tpList = ztm;
	}
	
	
	public ArrayList<Integer> getActiveTp() {
		return activeTp;
	}

	public void setActivatedTp(ArrayList<Integer> activatedTeleporters) {
		this.activeTp = activatedTeleporters;
	}

	public ZonePortal getTp(Integer tpId) {
		return tpList.get(tpId);
	}
	
	
}
