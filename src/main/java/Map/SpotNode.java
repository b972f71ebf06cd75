/*
 * Describes a spawn zone on a game map: a location with X and Z radii clamped to [minRadius,
 * maxRadius], a capacity maxElem, and the name of the NPC kind placed there. Four constructors
 * build it from another spot, from explicit values, from a scene Spatial's user data, or from a
 * key/value map whose keys match those SpotNodeInfo stores. Characters are registered with attach,
 * which moves them onto the spot, and removed with dettach or dettachAll, while isFull compares
 * the count with maxElem. setSpawnValueToAll and isIdleSoundEligible walk the same concurrent map
 * to toggle or test spawned, living NPCs.
 */
package Map;

import Entity.GameCharacter;

import Enum.NpcEnum;

import StateEnum.SpotType;

import Tools.Tools_2;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.awt.Color;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Un node generic lie à une zone physique sur la map.
 *
 */
public final class SpotNode extends LocationNode {

    
    /**
     * Only read and written through isLocked and setLocked here.
     */
    public boolean locked = false;
    
    /**
     * minRadius and maxRadius bound setRadiusX and setRadiusZ; constructors overwrite maxRadius
     * before clamping the radii.
     */
    public int radius = 0;
    public int minRadius = 0;
    public int maxRadius = 50;
    
    
    /**
     * Half-extent along X; getWide treats the footprint as (2*radiusX) by (2*radiusZ).
     */
    public int radiusX = 0;
    
    public int radiusZ = 0;
    
    /**
     * Defaults to the shared Vector3f.ZERO instance; only the map-data constructor assigns a new
     * vector.
     */
    public Vector3f localRotation = Vector3f.ZERO;
    
    /**
     * Use Random to set the location of this object at spawn
     */
    public boolean random = false;
    
    /**
     * Capacity of objectList; isFull tests size for equality with this value.
     */
    public int maxElem = 1;
    
    /**
     * Holds an NpcEnum constant name; the Spatial and map-data constructors build name as
     * objectName + "_spot".
     */
    public String objectName = "";
    
    /**
     * Keyed by character id and created with initial capacity maxElem by every constructor except
     * the no-arg one, which leaves it null until setObjectList is called.
     */
    private ConcurrentHashMap<Integer, GameCharacter> objectList;
    
    public SpotNode() {
    }

    /**
     * The location is copied into a new vector, and the spot type is set to MOB whatever the
     * source's type.
     */
    public SpotNode(SpotNode spot) {
        this();
        name = spot.getName();
        comments = spot.getComments();
        gameId = spot.getGameId();
        map = spot.getMap();
        loc = new Vector3f(spot.getLoc());
        maxElem = spot.getMaxElem();
        // Half the map's scale ladder, e.g. a ladder of 20 gives 10; the copied radii below are
        // assigned directly, without passing through the clamping setters.
        maxRadius = map.getScaleLadder() / 2;
        radiusX = spot.getRadiusX();
        radiusZ = spot.getRadiusZ();
        spotType = SpotType.MOB;
        random = spot.isRandom();
        objectName = spot.getObjectName();
        nodeSet = spot.getNodeSet();
        objectList = new ConcurrentHashMap<>(maxElem);
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }
    
    /**
     * Le node peut recevoir au maximum "maxElem" objets
     *
     * @param gx
     * @param gy
     * @param gz
     * @param x
     * @param z
     * @param maxElem
     * @param comments
     * @param type
     * @param map
     * @param objectName
     * @param set
     */
    public SpotNode(float gx, float gy, float gz, int x, int z, int maxElem, String comments, SpotType type, GameMap map, String objectName, String set) {
        this();
        
        this.map = map;
        // spotType is set to MOB here rather than taken from the type argument.
        spotType = SpotType.MOB;
        
        
        // Must be set before setRadiusX and setRadiusZ run so the clamp uses the map-derived
        // bound.
        maxRadius = map.getScaleLadder() / 2;

        this.comments = comments;
        this.maxElem = maxElem;

        color = Color.YELLOW;
        this.objectName = objectName;
        
        objectList = new ConcurrentHashMap<>(maxElem);
        nodeSet = set;
        
        setRadiusX(x);
        // A Z radius of 0 makes the footprint square, e.g. x=6, z=0 gives radii 6 and 6, both then
        // clamped.
        if(z==0){
            z=x;
        }
        setRadiusZ(z);
 

        setLoc(gx, gy, gz);

        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

  
    
    /**
     * @param map
     * @param spatial
     */
    public SpotNode(GameMap map, Spatial spatial){
        this();
        this.map = map;
        spotType = SpotType.MOB;
            
        if(spatial.getUserData("Section") != null){
            // Stores the spatial's rotation as text, followed by "#" and the Section value when
            // one is present.
            comments = spatial.getLocalRotation().toString()+"#"+
                    (String)spatial.getUserData("Section");
        }else{
            comments = spatial.getLocalRotation().toString();
        }
        if(spatial.getUserData("maxRadius") != null){
            // Read before the radii are clamped so a per-spatial bound takes effect.
            maxRadius = (int) spatial.getUserData("maxRadius");
        }
        if(spatial.getUserData("maxElem") != null){
            maxElem = (int) spatial.getUserData("maxElem");
        }else{
            // Without a maxElem entry, capacity is random between 2 and 5.
            maxElem = FastMath.nextRandomInt(2, 5);
        }
        if(spatial.getUserData("random") != null){
            random = (boolean) spatial.getUserData("random");
        }else{
            random = true;
        }
        if(spatial.getUserData("color") != null){
            color = (Color) spatial.getUserData("color");
        }
            
        if(spatial.getUserData("objectName") != null){
            objectName = (String) spatial.getUserData("objectName");
        }else{
            // Picks a random minion for the map's matrix floor plus one.
            objectName = NpcEnum.getRandomMinion(map.getMatrixFloor()+1).name();
        }
        
        name= objectName+"_spot";
        
        if(spatial.getUserData("nodeSet") != null){
            nodeSet = (String) spatial.getUserData("nodeSet");
        }
        
        if(spatial.getUserData("radiusX") != null){
            radiusX = (int) spatial.getUserData("radiusX");
        }else{
            // Default X radius of 4 when the spatial has no radiusX entry.
            radiusX = 4;
        }
        
        if(spatial.getUserData("radiusZ") != null){
            radiusZ = (int) spatial.getUserData("radiusZ");
        }
        
        
        objectList = new ConcurrentHashMap<>(maxElem);
        
        setRadiusX(radiusX);
        if(radiusZ==0){
            radiusZ=radiusX;
        }
        setRadiusZ(radiusZ);
                
        // Legerement au-dessus du spatial
        setLoc(spatial.getWorldTranslation().x, 
                spatial.getWorldTranslation().y+2,
                spatial.getWorldTranslation().z);

        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }
    
    /**
     * @param m
     * @param data
     */
    public SpotNode(GameMap m, HashMap<String, Object> data){
        this();
        map = m;
        spotType = SpotType.MOB;
        
        // X and Z are each a random float in [0,1) multiplied by (-1)^k with k of 1 or 2, so each
        // lies in (-1,1) with a random sign; Y stays 0.
        localRotation = new Vector3f(
                FastMath.pow(-1, FastMath.nextRandomInt(1, 2)) * FastMath.nextRandomFloat(), 
                0,
                FastMath.pow(-1, FastMath.nextRandomInt(1, 2)) * FastMath.nextRandomFloat());
            
        if(data.get("maxRadius") != null){
            maxRadius = (int) data.get("maxRadius");
        }
        
        // An explicit random=true gives a capacity of 2 to 4, false gives 1; with no entry random
        // becomes true and maxElem keeps its default of 1.
        if(data.get("random") != null){
            random = (boolean) data.get("random");
            if(random){
                maxElem = FastMath.nextRandomInt(2, 4);
            }else{
                maxElem = 1;
            }
        }else{
            random = true;
        }
        
        if(data.get("color") != null){
            color = (Color) data.get("color");
        }
        
        if(data.get("nodeSet") != null){
            nodeSet = (String) data.get("nodeSet");
        }
        
        // Scale components are truncated to int radii, e.g. scale (5.7, 1, 3.2) gives radiusX 5
        // and radiusZ 3, logged width 60.
        if(data.get("scale") != null){
            Vector3f scal = (Vector3f) data.get("scale");
            radiusX = (int) scal.x;
            radiusZ = (int) scal.z;
            tl("constructor() : check radius "+data.get("scale"));
            tl("constructor() : radiusX = "+radiusX);
            tl("constructor() : radiusZ = "+radiusZ);
            tl("constructor() : produit = "+getWide());
        }
        
        // When npcId is present, npcTypeId must be too; unboxing a missing value into int throws
        // NullPointerException.
        if(data.get("npcId") != null){
            
            int x = (int) data.get("npcId");
            int typeid = (int) data.get("npcTypeId");
            
            nodeType = (int) data.get("npcTypeId");
            
            // An npcId of 99 means a random NPC of the type for floor+1, any other id indexes
            // NpcEnum.values(). Types 1 to 4 force a single element, types 3 and 4 also disable
            // random placement, and 7 picks a random guard.
            switch(typeid){
                case 0 : // Minion
                    if(x==99){
                        objectName = NpcEnum.getRandomMinion(map.getMatrixFloor()+1).name();
                    }else{
                        objectName = NpcEnum.values()[x].name();
                    }
                    break;
                case 1 : // Champion
                    if(x==99){
                        objectName = NpcEnum.getRandomChampion(map.getMatrixFloor()+1).name();
                    }else{
                        objectName = NpcEnum.values()[x].name();
                    }
                    maxElem=1;
                    break;
                case 2 : // Named
                    if(x==99){
                        objectName = NpcEnum.getRandomNamed(map.getMatrixFloor()+1).name();
                    }else{
                        objectName = NpcEnum.values()[x].name();
                    }
                    maxElem=1;
                    break;
                case 4 : // Crystal
                    objectName = NpcEnum.Crystal.name();
                    maxElem=1;
                    random=false;
                    break;
                case 3 : // AoC
                    objectName = NpcEnum.Avatar_of_Chaos.name();
                    maxElem=1;
                    random=false;
                    break;
                case 7 : // Guard
                    objectName = NpcEnum.getRandomGuard().name();
                    break;
                default :
                    try{
                        // Looks up the NpcTypeEnum name at index typeid and then the NpcEnum
                        // constant of the same name; any failure, such as a bad index or no
                        // matching constant, falls back to a random minion.
                        objectName = NpcEnum.valueOf(NpcEnum.NpcTypeEnum.values()[typeid].name()).name();
                    }catch (Exception e){
                        objectName = NpcEnum.getRandomMinion(map.getMatrixFloor()+1).name();
                    } 
                    break;
            }
        }
        
        name = objectName+"_spot";
        
        
        objectList = new ConcurrentHashMap<>(maxElem);
        // Same square-footprint default as the other constructors, applied before clamping.
        if(radiusZ==0){
            radiusZ=radiusX;
        }
        setRadiusX(radiusX);
        setRadiusZ(radiusZ);
         
        // The stored loc is relative to the map, so it is offset by the map's world location; data
        // must contain "loc".
        setLoc(map.getWorldLocation().add((Vector3f) data.get("loc")));
        
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }
    
    /**
     * Surface en m²
     * @return 
     */
    public int getWide(){
        // Equals (2*radiusX)*(2*radiusZ); radii 4 and 3 give 48.
        return radiusX*4*radiusZ;
    }

    /**
     * Applique la valeur du spawn à tout les PNJ elligible
     * @param spawn 
     */
    public void setSpawnValueToAll(boolean spawn) {

        // The first human met while iterating ends the whole method, so entries visited after it
        // are left unchanged; iteration order of the concurrent map is not fixed.
        for(GameCharacter npc : objectList.values()){
            if(npc.isHuman()){
                return;
            }
            // Only living NPCs whose spawn flag differs are touched; spawning first moves the NPC
            // back to its spawn location, and despawning is skipped while the NPC is aggro.
            if(npc.isAlive() && (npc.isSpawn() != spawn)){
                if(spawn){
                    npc.setLoc(npc.getSpawnLoc());
                    npc.setSpawn(true);
                }else if(!npc.isAggro()){
                    npc.setSpawn(false);
                }
            }
        }
    }

    /**
     *  
     * @return true si il reste au moins un npc eligible
     */
    public boolean isIdleSoundEligible() {

        // Returns true at the first non-human NPC that is both alive and spawned.
        for(GameCharacter npc : objectList.values()){
            if(!npc.isHuman() && npc.isAlive() && npc.isSpawn()){
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void localRotation90(){
        // Rotates the location a quarter turn about Y, mapping (x, z) to (-z, x), e.g. (3, 5)
        // becomes (-5, 3); the radii are then swapped through the setters, which clamp them again.
        float tmp2 = -loc.z;
        float tmp1 = loc.x;
        loc.setX(tmp2);
        loc.setZ(tmp1);
        
        int tmp = getRadiusZ();
        int tmpX = getRadiusX();
        setRadiusX(tmp);
        setRadiusZ(tmpX);
    }

    
    /**
     * !! Ne modifie que loc, et pas MapLoc
     * 
     * @param x
     * @param y
     * @param z 
     */
    @Override
    public void setLoc(float x, float y, float z) {
        tl(x+", "+y+", "+z,Level.FINER);
        // Mutates the existing vector in place, so any holder of the same Vector3f reference sees
        // the change.
        loc.set(x, y, z);
    }

    /**
     * Décroche automatiquement tout les elements encore connectés
     */
    public void dettachAll() {
        // Unlike dettach, characters are removed without calling unSpawn.
        objectList.clear();
    }

    public void dettach(GameCharacter gc) {
        // The character is unspawned before its entry is removed by id.
        gc.unSpawn();
        objectList.remove(gc.getId());
    }

    public boolean attach(GameCharacter gc) {
        // A character with an id already present replaces the old entry; capacity is not checked
        // here, and the method returns true in every case.
        objectList.put(gc.getId(), gc);
        // set copies components, so the character's vectors stay separate from the spot's loc.
        gc.getSpawnLoc().set(loc);
        gc.getLoc().set(loc);

        tl("attached() : " + gc.getLogName() + " has been attached to " + this.getLogName() + " with new getId " + gc.getId(), Level.FINEST);
        return true;
    }

    /**
     *
     * @return
     */
    public Vector3f getRandomLoc() {
        // X and Z are drawn around the location truncated to int, e.g. loc.x 12.7 gives bounds 2
        // and 22; Y is kept.
        if (random) {
            float x = Tools_2.rand((int) (loc.x - 10), (int) (loc.x + 10));
            float y = loc.y;
            float z = Tools_2.rand((int) (loc.z - 10), (int) (loc.z + 10));
            
            return new Vector3f(x, y, z);
        }
        tl("getRandomLoc() : Cannot use this method. (change Random flag to True.", Level.WARNING);
        // Returns the spot's own loc vector rather than a copy.
        return loc;
    }

    /**
     * @return the full
     */
    public boolean isFull() {
        // Equality only, so a size pushed past maxElem through attach reports false.
        return objectList.size() == maxElem;
    }

    @Override
    public void reset() {
        super.reset();
    }
    
    @Override
    public String toString() {
        // Dereferences map, so the spot must have one assigned.
        return "SpotNode [id=" + instanceId + ", mapId=" + map.getId() + ", mapName=" + map.getLogName()
                + ",name=" + name + ", radius= ("+radiusX+", "+radiusZ+"), maxElem=" + maxElem + ", spotType=" + spotType + ", loc=" + loc + ", random=" + random + ", obj= "+objectName+", Set= "+nodeSet+"]";
    }
    
    public int getMaxElem() {
        return maxElem;
    }

    public void setMaxElem(int maxElem) {
        this.maxElem = maxElem;
    }
    
    public int getNbElem(){
        return objectList.size();
    }

    /**
     * @return the radiusX
     */
    public int getRadiusX() {
        return radiusX;
    }

    /**
     * @return the radiusZ
     */
    public int getRadiusZ() {
        return radiusZ;
    }

    /**
     * @param radiusX the radiusX to set
     */
    public final void setRadiusX(int radiusX) {
        // Clamps into [minRadius, maxRadius], e.g. with bounds 0 and 10, 15 becomes 10 and -3
        // becomes 0.
        if(radiusX < minRadius){
            radiusX = minRadius;
        }
        if(radiusX > maxRadius){
            radiusX = maxRadius;
        }
        this.radiusX = radiusX;
    }

    /**
     * @param radiusZ the radiusZ to set
     */
    public final void setRadiusZ(int radiusZ) {
        if(radiusZ < minRadius){
            radiusZ = minRadius;
        }
        if(radiusZ > maxRadius){
            radiusZ = maxRadius;
        }
        this.radiusZ = radiusZ;
    }

    /**
     * @return the locked
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * @param locked the locked to set
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @return the objectList
     */
    public ConcurrentHashMap<Integer, GameCharacter> getObjectList() {
        return objectList;
    }

    /**
     * @param objectList the objectList to set
     */
    public void setObjectList(ConcurrentHashMap<Integer, GameCharacter> objectList) {
        // Required for instances built with the no-arg constructor before attach, dettach or
        // isFull can be used.
        this.objectList = objectList;
    }

    /**
     * @return the random
     */
    public boolean isRandom() {
        return random;
    }

    /**
     * @param random the random to set
     */
    public void setRandom(boolean random) {
        this.random = random;
    }

    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * @return the localRotation
     */
    public Vector3f getLocalRotation() {
        return localRotation;
    }
    
    
}
