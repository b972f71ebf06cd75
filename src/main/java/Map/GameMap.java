/*
 * Represents one map piece of the dungeon as a scene entity: its jME scene node, an optional
 * physics body, a rotation in quarter turns, and its MapNodeGraph of location nodes. initialise
 * loads the saved graph for the map's name, or falls back to an empty graph, builds it, and merges
 * it into the GameManager master graph chosen by the matrix floor. Placement and rotation go to
 * the physics body when one is set, and the scene node also receives the rotation. Spot lookups
 * search the graph's location nodes by name or node set. The constructors differ in whether model
 * is created: the no-argument one leaves it null.
 */
package Map;

import Entity.Entity_2;

import Enum.MapEnum;

import Manager.GameManager;

import Tools.DataManager;

import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.light.PointLight;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.logging.Level;

public class GameMap extends Entity_2{

    private String picName;
    private MapNodeGraph mng;
    private int scaleLadder = 208;
    private Vector3f worldLocation;
    /**
     * The path is resolved from the working directory when the object is created.
     */
    private String ressourcesPath = System.getProperty("user.dir") + "/Ressources/Map/";
    private Node model;
    private boolean startMap;
    private boolean mainExit;
    private Quaternion rotation;
    /**
     * Number of quarter turns; rotate converts it to a yaw angle.
     */
    private int rotationCoef = 0;
    private RigidBodyControl landScape;
    private int stepId = -1, spotLvl;
    private boolean phyLoaded = false;
    private ArrayList<PointLight> lightList = new ArrayList<PointLight> ();
    private int matrixFloor;

    public GameMap() {
        super();
        // This graph is replaced by initialise; it only keeps mng non-null before then.
        mng = new MapNodeGraph(this);
    }

    public GameMap(String name) {
        this();
        this.name = name;
        // Only the name and copy constructors create a model node, which setLoc, rotate and
        // getWorldLocation rely on.
        model = new Node();
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

    public GameMap(GameMap gameMap) {
        this();
        this.gameId = gameMap.getGameId();
        this.name = gameMap.getName();
        model = new Node();
        this.scaleLadder = gameMap.getScaleLadder();
        // The Vector3f is assigned, not copied, so both maps share it; if the source had none,
        // this takes its model's current world translation.
        this.worldLocation = gameMap.getWorldLocation();
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

    public void initialise(boolean allDungeon) {

        tl("initialise() : building MapNodeGraph", Level.FINER);

        // The saved graph is looked up by map name; if it is missing, an empty graph bound to this
        // map is used so build and the merge still run.
        mng = DataManager.loadMng(name);
        if (mng == null) {
            tl("seekSceneFile() : MapNodeGraph NOT FOUND for map " + name, Level.WARNING);
            mng = new MapNodeGraph(this);
        } else {
            mng.setMap(this);
        }
        mng.build();

        // Only floors 0, 1 and 2 are merged, each into its own master graph; any other floor value
        // is not merged.
        switch (getMatrixFloor()) {
            case 0: {
                // On floor 0 the merge is skipped only when the instance id is 1000 and allDungeon
                // is false.
                if (allDungeon || !(getInstanceId() == 1000)) {
                    GameManager.masterMng_T1.mergeWith(mng);
                }
                break;
            }
            case 1: {
                GameManager.masterMng_T2.mergeWith(mng);
                break;
            }
            case 2: {
                GameManager.masterMng_T3.mergeWith(mng);
                break;
            }
        }

    }

    public void setLoc(Vector3f location) {
        // With a physics body the location goes to the body; the scene node is moved only when
        // there is none.
        if (landScape != null) {
            landScape.setPhysicsLocation(location);
        } else {
            model.setLocalTranslation(location);
        }
    }



    @Override
    public void rotate(int rotationCoef) {
        this.rotationCoef = rotationCoef;

        // The quaternion is built once and set again from each call's coefficient. For example,
        // coefficient 1 gives a yaw of -pi/2.
        if (rotation == null) {
            rotation = new Quaternion();
        }
        rotation.fromAngles(0, -rotationCoef * (float) FastMath.HALF_PI, 0);
        if (landScape != null) {

            // The physics body and the scene node get the same quaternion so collision and visuals
            // stay aligned.
            landScape.setPhysicsRotation(rotation);
        }
        model.setLocalRotation(rotation);
    }

    public void rotate() {
        // Applies the stored coefficient again, for example after the physics body has been
        // attached.
        rotate(rotationCoef);
    }

    public int getNodeGraphCount() {
        // Always 1.
        return 1;
    }

    /**
     * Returns the spot whose name contains "MainSpot".
     *
     * @return the main spot, or null if there is none
     */
    public SpotNode getMainSpot() {
    	// Returns the first match in the map's iteration order; the cast assumes the match is a
    	// SpotNode.
    	for (LocationNode spotNode : mng.getLocationNodeList().values()) {
            if (spotNode.getName().contains("MainSpot")) {
                return (SpotNode) spotNode;
            }
        }
        return null;
    }

    /**
     * Returns the spot whose node set contains "Start".
     *
     * @return the start spot, or null if there is none
     */
    public SpotNode getStartSpot() {
    	for (LocationNode spotNode : mng.getLocationNodeList().values()) {
            if (spotNode.getNodeSet().contains("Start")) {
                return (SpotNode) spotNode;
            }
        }
        return null;
    }

    public MapNode getSpot(String spotName) {
    	for (LocationNode spotNode : mng.getLocationNodeList().values()) {
            // Names are compared ignoring case, and a match is cast to SpotNode.
            if (spotNode.getName().equalsIgnoreCase(spotName)) {
                return (SpotNode) spotNode;
            }
        }
        return null;
    }

    public String getMapTitle() {
        // MapEnum.valueOf throws IllegalArgumentException when the name matches no constant.
        return MapEnum.valueOf(name).getMapTitle();
    }

    public String getPicName() {
        return picName;
    }

    public int getGameId() {
        return gameId;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getRessourcesPath() {
        return ressourcesPath;
    }

    public void setRessourcesPath(String ressourcesPath) {
        this.ressourcesPath = ressourcesPath;
    }

    @Override
    public String toString() {
        return name;
    }

    public MapNodeGraph getMng() {
        return mng;
    }

    public void setMng(MapNodeGraph mng) {
        this.mng = mng;
        // The graph is renamed to this map's name; a null argument throws.
        this.mng.setName(name);
    }

    public int getScaleLadder() {
        return scaleLadder;
    }

    public void setScaleLadder(int scaleLadder) {
        this.scaleLadder = scaleLadder;
    }

    public Vector3f getWorldLocation() {
        if (worldLocation == null) {
            // Without a set location, the model's current world translation is returned as it is.
            return this.model.getWorldTranslation();
        } else {
            return worldLocation;
        }
    }

    public void setWorldLocation(Vector3f worldLocation) {
        this.worldLocation = worldLocation;
    }

    public Node getModel() {
        return model;
    }

    public void setModel(Node model) {
        this.model = model;
    }

    public boolean isStartMap() {
        return startMap;
    }

    public void setStartMap(boolean startMap) {
        this.startMap = startMap;
    }

    public boolean isMainExit() {
        return mainExit;
    }

    public void setMainExit(boolean mainExit) {
        this.mainExit = mainExit;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public int getRotationCoef() {
        return rotationCoef;
    }

    public void setRotationCoef(int rotationCoef) {
        this.rotationCoef = rotationCoef;
    }

    public RigidBodyControl getLandScape() {
        return landScape;
    }

    public void setLandScape(RigidBodyControl landScape) {
        this.landScape = landScape;
    }

    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public void setPhyLoaded(boolean phyLoaded) {
        this.phyLoaded = phyLoaded;
    }

    public boolean isPhyLoaded() {
        return phyLoaded;
    }

    public int getSpotLvl() {
        return spotLvl;
    }

    public void setSpotLvl(int spotLvl) {
        this.spotLvl = spotLvl;
    }

    public ArrayList<PointLight> getLightList() {
        return lightList;
    }

    public void setLightList(ArrayList<PointLight> lightList) {
        this.lightList = lightList;
    }

    public int getMatrixFloor() {
        return matrixFloor;
    }

    public void setMatrixFloor(int matrixFloor) {
        this.matrixFloor = matrixFloor;
    }

}
