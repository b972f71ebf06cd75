package Entity;

import Controls.WorldObjectAnimationControl;

import CustomListener.CustomStateEvent;
import CustomListener.ObservableObject;

import Interaction.Interaction_2;

import Map.GameMap;

import com.jme3.asset.AssetManager;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.material.Material;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.logging.Level;

/**
 * Non living object of the world (chest, door, crystal, book, rack, bag, primus, bind crystal). The
 * loaded mesh hangs under the model node and is named with the object's id, so a click on it or on
 * its selection box gives back the object.
 */
public abstract class AbstractGameWorldObject extends Entity_2 implements Interaction_2.InteractionUser {

    /**
     * Class of the object; its ordinal travels as a byte in CreateGWObjectRequest.
     */
    public static enum ObjectClassId {
        /**
         * Ordinals are sent as bytes, so new classes go at the end and existing ones keep their
         * order.
         */
        CHEST,
        DOOR,
        CRYSTAL,
        BOOK,
        RACK,
        BIND_CRYSTAL,
        BAG,
        PRIMUS
    }

    protected byte objectClassId;
    protected Node model; // Parent node of the object : rotated and placed on the map
    protected Node meshModel; // Loaded mesh, named with the id, holds the selection box
    protected Geometry selectBox; // Invisible pick box, built by createCapsuleGeometry
    protected Material mat;
    protected float yOffSet = 0; // height of the selection box centre above the mesh origin
    protected WorldObjectAnimationControl customControl;
    protected Interaction_2 interaction;
    protected boolean shared = false; // its state is shared by all players through the server
    protected ObservableObject observable;
    protected boolean enabled = true;
    protected boolean interacted = false;
    protected int additionalInfo = -1; // QuestEnum ordinal, -1 for none
    protected GameMap map;
    protected Quaternion mapRotation;
    protected PhysicsSpace space;
    protected RigidBodyControl capsule;

    public AbstractGameWorldObject(String name, String modelPath, AssetManager assetManager) {
        this.name = name;
        model = new Node(name);
        // The model file must load as a Node; a model made of a single geometry makes this cast
        // fail.
        meshModel = (Node) assetManager.loadModel("Models/" + modelPath + ".mesh.j3o");
        // setId renames the node again, so picks resolve whatever id the object ends up with.
        meshModel.setName("" + getId());
        model.attachChild(meshModel);
        mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        customControl = new WorldObjectAnimationControl(this);
        meshModel.addControl(customControl);
        customControl.setupAnimationController();
    }

    /**
     * Builds selectBox (with mat) and sets yOffSet.
     */
    public abstract void createCapsuleGeometry();

    /**
     * Static physics from the mesh into the space given by setSpace, then the selection box under
     * the mesh.
     */
    public void createPhy() {
        // Mass 0 makes the body static. setSpace must have been called first, or space.add throws
        // a NullPointerException.
        capsule = new RigidBodyControl(CollisionShapeFactory.createMeshShape(meshModel), 0f);
        meshModel.addControl(capsule);
        space.add(capsule);

        // The collision shape is built before selectBox is attached, so the pick box adds no
        // collision.
        createCapsuleGeometry();
        // Must follow createCapsuleGeometry, which is what sets yOffSet.
        selectBox.setLocalTranslation(0, yOffSet, 0);
        // Never rendered, but it stays in the scene graph under the id-named mesh node, where
        // picking can reach it.
        selectBox.setCullHint(Spatial.CullHint.Always);
        meshModel.attachChild(selectBox);
        tl("createPhy() : " + getLogName() + " at " + getLoc(), Level.FINEST);
    }

    /**
     * Base handling of a character interaction : the interact animation and its sound.
     */
    @Override
    public void interactWith(GameCharacter character) {
        customControl.interact(true);
    }

    /**
     * Interaction with no character (server order, loading) : the interact animation, with its
     * sound if playFx.
     */
    public void forceInteract(boolean playFx) {
        customControl.interact(playFx);
    }

    public <T> void notifyEventObserver(CustomStateEvent<T> evt) {
        // With no observer set, the event is dropped without notice.
        if (observable != null) {
            observable.fire(evt);
        }
    }

    /**
     * The mesh node keeps the id as its name.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        meshModel.setName("" + id);
    }

    public void setSpace(PhysicsSpace space) {
        this.space = space;
    }

    public RigidBodyControl getCapsule() {
        return capsule;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Node getModel() {
        return model;
    }

    public Node getMeshModel() {
        return meshModel;
    }

    @Override
    public Vector3f getLoc() {
        return model.getWorldTranslation();
    }

    public void setLoc(Vector3f loc) {
        model.setLocalTranslation(loc);
    }

    public byte getObjectClassId() {
        return objectClassId;
    }

    public GameMap getMap() {
        return map;
    }

    public void setMap(GameMap map) {
        this.map = map;
    }

    public Quaternion getMapRotation() {
        return mapRotation;
    }

    public void setMapRotation(Quaternion mapRotation) {
        this.mapRotation = mapRotation;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isInteracted() {
        return interacted;
    }

    public void setInteracted(boolean interacted) {
        this.interacted = interacted;
    }

    public int getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(int additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public Interaction_2 getInteraction() {
        return interaction;
    }
}
