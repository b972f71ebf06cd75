/*
 * Finds the world point under the mouse cursor and shows a translucent green sphere there to mark
 * a skill's area. The constructor builds the sphere and takes the input manager, camera, root node
 * and Bullet physics space from the application. getCamCollision casts a ray from the cursor into
 * the root node, and updateGeoSpherePos moves the sphere to the hit. showColSphere and
 * hideColSphere attach and detach the sphere, colSphereShown holds the state that
 * toggleColSphereGeo flips, and updateSphereRadius rescales the sphere relative to its current
 * radius.
 */
package Skill;

import Logger.LoggerUser;

import com.jme3.app.SimpleApplication;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.InputManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Sphere;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class GhostCollisionHelper implements LoggerUser {

    private Ray ray = new Ray();
    private Vector3f rayDir = new Vector3f();
    private CollisionResults results = new CollisionResults();
    private Vector2f click2d;
    private Vector3f click3d;
    private Vector3f cursorWorldContact;
    private ArrayList<Integer> spatialIdList = new ArrayList<Integer>();

    private InputManager inputManager;
    private Camera cam;
    private Node sphere;
    private Node collisionWorldNode;
    /**
     * show sphere collision flag
     */
    private boolean colSphereShown;
    private float defaultRadius = 1;
    /**
     * Radius the sphere is currently scaled to; updateSphereRadius divides by it, so it must stay
     * non-zero.
     */
    private float actualRadius = defaultRadius;
    private boolean boundToObject = false;
    private Material matSphere;
    private PhysicsSpace space;
    private float skillRange;

    private int skillTemplateTabIndex;

    public GhostCollisionHelper(SimpleApplication app) {

        this.inputManager = app.getInputManager();
        this.cam = app.getCamera();
        this.collisionWorldNode = app.getRootNode();

        //build collisionSphere
        Sphere s = new Sphere(24, 24, defaultRadius);
        Geometry geo = new Geometry("CollisionSphere_FX", s);
        matSphere = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        matSphere.setColor("Color", ColorRGBA.Green.mult(0.5f));
        matSphere.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        geo.setMaterial(matSphere);
        geo.setQueueBucket(RenderQueue.Bucket.Transparent);

        sphere = new Node("sphere_FX");
        sphere.attachChild(geo);

        // A BulletAppState must already be attached to the state manager, otherwise getState
        // returns null and this line throws.
        space = app.getStateManager().getState(BulletAppState.class).getPhysicsSpace();
    }

    public void updateSphereRadius(float radius, float skillRange) {
        // Undoes the previous scale before applying the new one, because Node.scale multiplies:
        // going from radius 4 to 2 scales by 0.25 back to 1, then by 2.
        sphere.scale(1 / actualRadius);
        this.actualRadius = radius;
        sphere.scale(actualRadius);
        this.skillRange = skillRange;
    }

    public void updateGeoSpherePos() {

        // move the sphere to the current cursor contact point
        cursorWorldContact = getCamCollision();
        if (cursorWorldContact != null) {
            // When the ray hits nothing, the sphere keeps its last position.
            sphere.setLocalTranslation(cursorWorldContact);
        }
    }

    public void toggleColSphereGeo() {
        if (colSphereShown) {
            hideColSphere();
        } else {
            showColSphere(true);
        }

    }

    /**
     * Synchronized because the ray, direction, click and results fields are reused on every call.
     */
    public synchronized Vector3f getCamCollision() {
        click2d = inputManager.getCursorPosition();
        // Unprojects the cursor at depth 0 (near plane) and depth 1 (far plane); the difference
        // between the two points gives the ray direction through the cursor.
        click3d = cam.getWorldCoordinates(new Vector2f(click2d.x, click2d.y), 0f).clone();
        rayDir = cam.getWorldCoordinates(new Vector2f(click2d.x, click2d.y), 1f).subtractLocal(click3d);
        ray.setDirection(rayDir.normalize());
        ray.setOrigin(click3d);
        // Hits more than 50 world units along the ray are ignored.
        ray.setLimit(50);
        results.clear();
        collisionWorldNode.collideWith(ray, results);

        //get first avaiable collision result
        for (Iterator<CollisionResult> it = results.iterator(); it.hasNext();) {
            CollisionResult res = it.next();
            if (res.getGeometry().getParent().equals(sphere)) {
                continue;
            }
            // Skips geometry whose parent has a numeric name, such as MapTag nodes named like
            // 10001, or a name containing _FX, so markers and effects do not catch the cursor.
            if (isNumber(res.getGeometry().getParent().getName()) || res.getGeometry().getParent().getName().contains("_FX")) {
                continue;
            }
            return res.getContactPoint();
        }
        return null;
    }

    public static boolean isNumber(String text) {
        // Any parse failure, including a null string or a value outside the int range, counts as
        // not a number.
        try {
            Integer.valueOf(text);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void showColSphere(boolean locking) {
        // The flag takes the argument, so calling with false attaches the sphere while
        // toggleColSphereGeo still treats it as hidden.
        collisionWorldNode.attachChild(sphere);
        colSphereShown = locking;
    }

    public void hideColSphere() {
        collisionWorldNode.detachChild(sphere);
        colSphereShown = false;
    }

    public float getSkillRange() {
        return skillRange;
    }

    public void setSkillRange(float skillRange) {
        this.skillRange = skillRange;
    }

    public void setSphereLoc(Vector3f trans) {
        sphere.setLocalTranslation(trans);
    }

    public Vector3f getSphereLoc() {
        return sphere.getLocalTranslation();
    }

    public boolean isColSphereShown() {
        return colSphereShown;
    }

    public void setColSphereShown(boolean selected) {
        this.colSphereShown = selected;
    }

    public ArrayList<Integer> getSpatialIdList() {
        return spatialIdList;
    }

    public void setSpatialIdList(ArrayList<Integer> spatialIdList) {
        this.spatialIdList = spatialIdList;
    }

    /**
     * @return the sphere
     */
    public Node getSphere() {
        return sphere;
    }

    /**
     * @param sphere the sphere to set
     */
    public void setSphere(Node sphere) {
        this.sphere = sphere;
    }

    /**
     * @param boundToObject the boundToObject to set
     */
    public void setBoundToObject(boolean boundToObject) {
        this.boundToObject = boundToObject;
    }

    public boolean isBoundToObject() {
        return boundToObject;
    }

    /**
     * @return the matSphere
     */
    public Material getMatSphere() {
        return matSphere;
    }

    /**
     * @param matSphere the matSphere to set
     */
    public void setMatSphere(Material matSphere) {
        this.matSphere = matSphere;
    }

    @Override
    public void tl(Object s) {
        // Both logging overloads print to standard output; the level is ignored.
        System.out.println(s.toString());
    }

    @Override
    public void tl(Object s, Level lvl) {
        System.out.println(s.toString());
    }

    /**
     * @return the skillTemplateTabIndex
     */
    public int getSkillTemplateTabIndex() {
        return skillTemplateTabIndex;
    }

    /**
     * @param skillTemplateTabIndex the skillTemplateTabIndex to set
     */
    public void setSkillTemplateTabIndex(int skillTemplateTabIndex) {
        this.skillTemplateTabIndex = skillTemplateTabIndex;
    }
}
