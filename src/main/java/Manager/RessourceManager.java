/*
 * Tracks game keys in two FIFO queues, rare and ancient, reached through a map from key serial.
 * General resource counts are forwarded to each resource enum, whose observable is fired with the
 * new total after every change. Adding or consuming a key pushes both key counts to the inventory
 * GUI, when it exists, as strings of the form "rare#N" and "ancient#N".
 */
package Manager;

import Entity.GameKey;

import Enum.GeneralRessourceEnum;
import Enum.KeyTypeEnum;

import GUI.NiftyModule;

import Logger.LoggerManager;
import Logger.LoggerUser;

import de.lessvoid.nifty.tools.Color;

import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

public class RessourceManager implements LoggerUser {
    // List of all all the key acquired in the game

    private TreeMap<Integer, ConcurrentLinkedQueue<GameKey>> keyList = new TreeMap<Integer, ConcurrentLinkedQueue<GameKey>>();
    private ConcurrentLinkedQueue<GameKey> rareKeyList = new ConcurrentLinkedQueue<GameKey>();
    private ConcurrentLinkedQueue<GameKey> ancientKeyList = new ConcurrentLinkedQueue<GameKey>();

    /**
     * Serial 1 selects the rare queue and serial 2 the ancient queue; registerKey needs one of
     * these serials, because any other gives a null queue.
     */
    public RessourceManager() {
        this.keyList.put(1, rareKeyList);
        this.keyList.put(2, ancientKeyList);
    }

    public void loadKey(KeyTypeEnum keyType, int nbKey) {
        for(int i = 0; i < nbKey; i++) {
            this.registerKey(new GameKey(keyType));
        }
    }

    public void registerKey(GameKey gKey) {
        keyList.get(gKey.getKeySerial()).add(gKey);
        if (NiftyModule.inventory != null) {
            // Both counts are sent every time, so the GUI stays in step whichever queue changed.
            NiftyModule.inventory.update(null, "ancient#" + this.getAncientKeyCount());
            NiftyModule.inventory.update(null, "rare#" + this.getRareKeyCount()); 

        }
    }

    /**
     * An unmapped serial returns true without consuming anything, an empty queue returns false,
     * and otherwise the oldest key is removed; with no ancient keys, consumeKey(2) is false while
     * consumeKey(5) is true.
     */
    public boolean consumeKey(int key) {
        if (keyList.get(key) == null) {
            return true;
        }

        if (keyList.get(key).isEmpty()) {
            return false;
        }

        tl("You use a key !", Level.INFO, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
        keyList.get(key).remove();
        if (NiftyModule.inventory != null) {
            NiftyModule.inventory.update(null, "ancient#" + this.getAncientKeyCount());
            NiftyModule.inventory.update(null, "rare#" + this.getRareKeyCount());
        }
        return true;

    }

    /**
     * Clears the queues in place so the map still points at them; the inventory GUI is not
     * notified here.
     */
    public void reset() {
        rareKeyList.clear();
        ancientKeyList.clear();
    }

    public String printKeys() {
        return "Rare keys : " + getRareKeyCount()
                + ", Ancient keys : " + getAncientKeyCount();
    }

    //FIXME cette mecanique est chelou...
    public void setRessource(GeneralRessourceEnum ress, int nb) {
            ress.setCount(nb);
            // The observable is fired after the count changes, so listeners receive the updated
            // total.
            ress.getObservable().fire(ress.getCount());
    }

    public void removeRessource(GeneralRessourceEnum ress, int nb) {
            ress.remove(nb);
            ress.getObservable().fire(ress.getCount());
    }

    public void addRessource(GeneralRessourceEnum ress, int nb) {
            ress.add(nb);
            ress.getObservable().fire(ress.getCount());
    }

    public int getAncientKeyCount() {
        return this.ancientKeyList.size();
    }

    public int getRareKeyCount() {
        return this.rareKeyList.size();
    }
    
    private int getRessource(GeneralRessourceEnum ress) {
        return ress.getCount();
    }

    public int getIron() {
        return getRessource(GeneralRessourceEnum.IRON);
    }

    public int getSilver() {
        return getRessource(GeneralRessourceEnum.SILVER);
    }

    public int getCopper() {
        return getRessource(GeneralRessourceEnum.COPPER);
    }

    public int getPp() {
        return getRessource(GeneralRessourceEnum.VP);
    }
    
    
    // LOGGER
    @Override
    public void tl(Object o) {
        this.tl(o, Level.FINEST);
    }

    @Override
    public void tl(Object o, Level logLevel) {
        this.tl(o, logLevel, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    public void tl(Object o, Level logLevel, Color color) {
        LoggerManager.tl(o, logLevel, color);
    }
}
