/*
 * Splits game characters into friends and enemies relative to one realm, each kept in a map keyed
 * by character id. addGameCharacter picks the side by comparing realms, and the query methods
 * derive fresh maps, counts or single picks from those two maps by filtering on alive-and-spawned
 * status, height or distance. Most public methods are synchronized on the Team instance, but the
 * getters and setters expose and replace the maps themselves, so changes made through them do not
 * take that lock.
 */
package Entity;

import Enum.RealmEnum;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class Team {

    /**
     * Keyed by getId(); a second character with an id already present is not stored again by
     * addGameCharacter, so the existing entry stays.
     */
    private ConcurrentHashMap<Integer, GameCharacter> friends = new ConcurrentHashMap<Integer, GameCharacter>();
    private ConcurrentHashMap<Integer, GameCharacter> ennemies = new ConcurrentHashMap<Integer, GameCharacter>();
    private final RealmEnum realm;
    private int currentNumber;

    public Team(RealmEnum realm) {
        this.realm = realm;
    }

    @Override
    public String toString() {
        String s = "";
        s += "Friends : " + friends + System.getProperty("line.separator");
        s += "Ennemies : " + ennemies;

        return s;
    }

    public GameCharacter getRandomEnnemy() {
        return getRandomObject(ennemies);
    }

    public GameCharacter getRandomFriend() {
        return getRandomObject(friends);
    }

    private GameCharacter getRandomObject(ArrayList<GameCharacter> list) {
        // nextRandomInt treats both bounds as inclusive, so with three entries the index is drawn
        // from 0, 1 or 2.
        return list.get(FastMath.nextRandomInt(0, list.size() - 1));
    }

    private GameCharacter getRandomObject(ConcurrentHashMap<Integer, GameCharacter> list) {
        // The map values are copied into a list so that a random position can be picked by index.
        ArrayList<GameCharacter> ggg = new ArrayList<GameCharacter>();
        ggg.addAll(list.values());
        return getRandomObject(ggg);
    }

    private synchronized void removeFriend(GameCharacter aF) {
        friends.remove(aF.getId());
    }

    private synchronized void removeEnnemy(GameCharacter aF) {
        ennemies.remove(aF.getId());
    }

    private synchronized void addFriend(GameCharacter aF) {
        friends.put(aF.getId(), aF);
    }

    private synchronized void addEnnemy(GameCharacter aF) {
        ennemies.put(aF.getId(), aF);
    }

    /**
     * ajoute le gamecharacter aux amis s'il est du meme royaume, sinon aux ennemis, s'il n'y est pas deja
     */
    public synchronized boolean addGameCharacter(GameCharacter gameCharacter) {
        // Returns true only when the character was newly inserted; adding the same id twice
        // returns true and then false.
        if (realm.equals(gameCharacter.getRealmEnum())) {
            if (!friends.containsKey(gameCharacter.getId())) {
                addFriend(gameCharacter);
                return true;
            }
        } else {
            if (!ennemies.containsKey(gameCharacter.getId())) {
                addEnnemy(gameCharacter);
                return true;
            }
        }
        return false;
    }

    public void removeGameCharacter(GameCharacter gameCharacter) {

        // The side is chosen from the character's realm at removal time, so the map searched is
        // the one matching that realm.
        if (realm.equals(gameCharacter.getRealmEnum())) {

            removeFriend(gameCharacter);

        } else {

            removeEnnemy(gameCharacter);

        }
    }

    public synchronized ConcurrentHashMap<Integer, GameCharacter> getLivingFriends() {
        return getLivingObject(friends);
    }

    public synchronized ConcurrentHashMap<Integer, GameCharacter> getLivingFriendsInDungeon() {
        // tmp is a fresh map from getLivingObject, so removing from it leaves friends untouched,
        // and ConcurrentHashMap allows removal while its values are iterated; only characters with
        // y at or below -100 remain.
        ConcurrentHashMap<Integer, GameCharacter> tmp = getLivingFriends();
        for (GameCharacter g : tmp.values()) {
            if (g.getLoc().y > -100) {
                tmp.remove(g.getId());
            }
        }
        return tmp;
    }

    public synchronized int getLivingFriendsCount() {
        return getLivingObjectCount(friends);
    }

    public synchronized GameCharacter getClosestFriend(Vector3f pos) {
        return getClosestObject(friends, pos, true);
    }

    public synchronized ConcurrentHashMap<Integer, GameCharacter> getLivingEnnemies() {
        return getLivingObject(ennemies);
    }

    public synchronized int getLivingEnnemiesCount() {
        return getLivingObjectCount(ennemies);
    }

    public synchronized GameCharacter getClosestEnnemie(Vector3f pos) {
        return getClosestObject(ennemies, pos, false);
    }

    public synchronized boolean isEnnemiesDead() {
        return isAllObjectDead(ennemies);
    }

    private synchronized ConcurrentHashMap<Integer, GameCharacter> getLivingObject(ConcurrentHashMap<Integer, GameCharacter> list) {

        ConcurrentHashMap<Integer, GameCharacter> livingList = new ConcurrentHashMap<Integer, GameCharacter>();
        for (GameCharacter gameCharacter : list.values()) {
            // A character counts as living only when it is both alive and spawned.
            if (gameCharacter.isAlive() && gameCharacter.isSpawn()) {
                livingList.put(gameCharacter.getId(), gameCharacter);
            }
        }
        return livingList;
    }

    private synchronized int getLivingObjectCount(ConcurrentHashMap<Integer, GameCharacter> list) {
        return getLivingObject(list).size();
    }

    private synchronized boolean isAllObjectDead(ConcurrentHashMap<Integer, GameCharacter> list) {
        return getLivingObject(list).isEmpty();
    }

    /**
     * Friends are searched with aliveOnly true and enemies with false, so the closest enemy may be
     * dead.
     */
    private synchronized GameCharacter getClosestObject(ConcurrentHashMap<Integer, GameCharacter> list, Vector3f pos, boolean aliveOnly) {
        float distMin = Float.MAX_VALUE;
        GameCharacter gameCharacterClosest = null;
        for (GameCharacter gameCharacter : list.values()) {
            if (aliveOnly && !gameCharacter.isAlive()) {
                continue;
            }
            float dis = gameCharacter.getLoc().distance(pos);
            // With <= a later entry at equal distance replaces the earlier one; the result is null
            // when the map is empty or every entry was skipped.
            if (dis <= distMin) {
                distMin = dis;
                gameCharacterClosest = gameCharacter;
            }
        }
        return gameCharacterClosest;
    }

    // <editor-fold defaultstate="collapsed" desc=" getters setters ">
    public ConcurrentHashMap<Integer, GameCharacter> getFriends() {
        return friends;
    }

    public void setFriends(ConcurrentHashMap<Integer, GameCharacter> friends) {
        this.friends = friends;
    }

    public ConcurrentHashMap<Integer, GameCharacter> getEnnemies() {
        return ennemies;
    }

    public void setEnnemies(ConcurrentHashMap<Integer, GameCharacter> ennemies) {
        this.ennemies = ennemies;
    }

    public RealmEnum getRealm() {
        return realm;
    }

    public int getCurrentNumber() {
        return currentNumber;
    }
    // </editor-fold>
}
