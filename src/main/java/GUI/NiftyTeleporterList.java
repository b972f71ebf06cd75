/*
 * Lays out one teleporter button per map entry, stacked vertically and kept in ascending key order
 * by the TreeMap.
 */
package GUI;

import de.lessvoid.nifty.builder.PanelBuilder;

import java.util.Map;
import java.util.TreeMap;

final class NiftyTeleporterList extends PanelBuilder {

	TreeMap<Integer,String> list = new TreeMap<Integer,String>();

	public NiftyTeleporterList(TreeMap<Integer,String> list) {

		super("NiftyTeleporterList");
		width("90%");
		height("80%");

		childLayoutVertical();
                valignTop();
		alignCenter();
		
                this.list = list;
                
		// With a null map, the panel is created without any buttons.
		if(list != null)
			buildNiftyItemList();
                
	}

	

	public final void buildNiftyItemList() {

                  
                  for (Map.Entry<Integer, String> entry : list.entrySet()) {
                      
                    // For example, key 3 gives the button id "3" and the action
                    // "teleporterAction(3)", labelled with the map's value.
                    panel(new NiftyTeleporterButton(entry.getKey()+"","100%","14%","teleporterAction("+entry.getKey()+")",list.get(entry.getKey())));
                }

		
	}
	
	
	public TreeMap<Integer,String> getList(){
		return list;
	}
	
	/**
	 * Only replaces the map; buttons already built are not rebuilt.
	 */
	public void setList(TreeMap<Integer,String> tm){
		list = tm;
	}





}
