/*
 * Serializable account record that holds saved players keyed by name, a normal chest, a separate
 * perma-death chest, quest state and a random UUID. The player constructor adds one player and
 * fills only the chest that matches that player's perma-death flag, leaving the other null.
 * getChest and setChest use the same flag to choose between the two chests.
 */
package Serialization;

import Entity.Player;

import Manager.ChestManager;
import Manager.QuestManager;

import java.util.TreeMap;
import java.util.UUID;

public class SavableAccount extends SavableEntity{

    /**
     * Sorted by player name, and adding a player under an existing name replaces that entry.
     */
    private TreeMap<String,SavablePlayer> players=new TreeMap<String,SavablePlayer>();
    private SavableChest chest;
    private SavableChest pdm_chest;
    private SavableQuestManager quests;
  
    /**
     * A new random value on each construction, but as a serialized field it is restored on load,
     * so a loaded account keeps its saved id.
     */
    private UUID uuId = UUID.randomUUID();

    public SavableAccount() {
        super("players");
    }
    
    public SavableAccount(Player player, ChestManager chest, QuestManager quests) {
        this();
        this.players.put(player.getName(), new SavablePlayer(player));
        if(player.isPermaDeath()) this.pdm_chest = new SavableChest(chest);
        else this.chest = new SavableChest(chest);
        this.quests = new SavableQuestManager(quests);
    }

    public SavableQuestManager getQuests() {
        return quests;
    }
    
    public void addPlayer(SavablePlayer p) {
        this.players.put(p.getName(), p);
    }

    public TreeMap<String, SavablePlayer> getPlayers() {
        return players;
    }
    
    public void setPlayers(TreeMap<String, SavablePlayer> players) {
        this.players = players;
    }
    
    public SavableChest getChest(boolean isPermaDeath){
        if(isPermaDeath) return pdm_chest;
        else return chest; 
    }
    
    public void setQuests(SavableQuestManager quests) {
        this.quests = quests;
    }

    public void setChest(boolean isPermaDeath, SavableChest chest) {
        if(isPermaDeath) pdm_chest = chest;
        else this.chest = chest;
    }
    
    public String getUUID(){
        return uuId.toString();
    }

}
