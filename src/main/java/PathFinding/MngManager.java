/*
 * Builds an interactive jME3 editor for laying out a map's pathfinding graph: navigation waypoints
 * joined by paths, plus NPC spot points. `initialize` sets up the camera, a cursor target box, a
 * movable transparent ground grid, GUI text lines, the key and mouse bindings, and attaches the
 * game, world and Bullet app states. Each frame, `update` casts a ray from the cursor onto the
 * ground grid and stores the result in `gridLocFromCam`, which every create, select, link and
 * delete action uses as its location. Each scene `WayPoint` is bound by an instance id to a
 * `NavNode` or `SpotNode` in `GameManager.masterMng_T1`, and `geomList` finds waypoints by the
 * string form of their location. A map must be loaded with F9 before the target follows the cursor
 * or most confirmations apply.
 */
package PathFinding;

import com.jme3.scene.control.BillboardControl;

import Entity.Npc;

import Enum.NpcEnum;
import Enum.NpcEnum.NpcTypeEnum;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;
import Manager.RequestManager;
import Manager.ServerSideGameManager;
import Manager.WorldManager;

import Map.GameMap;
import Map.LocationNode;
import Map.MapNodeGraph;
import Map.NavNode;
import Map.Path;
import Map.PathNode;
import Map.SpotNode;

import Server.ServerMain;

import Tools.DataManager;
import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.PhysicsCollisionGroupListener;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.light.AmbientLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Line;
import com.jme3.scene.shape.Sphere;
import com.jme3.system.AppSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the editor state shared by the anonymous input callbacks and the per-frame update. The
 * callbacks reach these fields through `MngManager.this`.
 */
public class MngManager implements PhysicsCollisionGroupListener{
   
    /**
     * Cursor position on the grid, recomputed each frame by `getPos`. It keeps its previous value
     * when the ray hits no ground, so actions then use the last valid spot.
     */
    private Vector3f gridLocFromCam = new Vector3f();
    private Geometry target;
    /**
     * Height that every picked position is forced to. E and R move it by `offSet` (2), and keys 1
     * and 2 move it by 12. The ground box is placed at `yLevel - 1`, and with its half-height of 1
     * its top face sits exactly at `yLevel`.
     */
    private float yLevel = 2;
    private Geometry ground;
    /**
     * Parent of all waypoints, index labels and path lines, so F4 can hide them together.
     */
    private Node geoNode = new Node();
    /**
     * Waypoints keyed by `loc.toString()`, so a lookup matches only exactly equal float
     * coordinates. Snapping in `getPos` makes repeated cursor positions produce identical keys. A
     * second waypoint at the same location replaces the first entry in the map.
     */
    private ConcurrentHashMap<String, WayPoint> geomList = new ConcurrentHashMap();
    /**
     * Path line geometries keyed by their generated name "path" + count. Entries are only ever
     * removed all at once.
     */
    private ConcurrentHashMap<String, Geometry> pathList = new ConcurrentHashMap();
    /**
     * Source waypoint for `createPath` and for auto-linking in `createWayPoint`. It is set by
     * `selectWayPoint` and `createWayPoint`, and cleared by `deleteWayPoint` and `clearGraph`.
     */
    private WayPoint selectedWayPoint;
    private SimpleApplication app;
    private OnActionManager am;
    private ServerSideGameManager gameManager;
    private RequestManager requestManager;
    private WorldManager worldManager;
    private BulletAppState bullet;
    /**
     * GUI lines keyed by the text they were created with. The map size at creation time also sets
     * each line's vertical slot.
     */
    private HashMap<String, BitmapText> infoLine = new HashMap();
    private AppSettings settings;
    private GameMap map;
    /**
     * Grid step used for snapping and for E/R level moves. With 2, a contact at x = 5.3 snaps to
     * round(2.65) * 2 = 6.
     */
    private float offSet = 2f;
    /**
     * Waypoint colours applied each frame by `updateNodeColor`. A partial alpha needs a blending
     * material to show as translucency.
     */
    public ColorRGBA COLOR_SELECT = new ColorRGBA(0f, 1f, 0f, .5f);
    public ColorRGBA COLOR_NORMAL = new ColorRGBA(0f, 0f, 1f, .25f);
    public ColorRGBA COLOR_EXPEND = new ColorRGBA(1f, 0f, 1f, .5f);
    public ColorRGBA COLOR_PATHLESS = new ColorRGBA(1f, 1f, 0f, 1f);
    public ColorRGBA COLOR_SPOT = new ColorRGBA(.5f, .5f, 1f, 1f);
    /**
     * When true, a newly created waypoint is linked to the currently selected one.
     */
    private boolean autoLink = true;
    /**
     * Set at the end of a successful `load` and cleared by `clearAll`. It gates cursor tracking in
     * `update` and the confirmation dialogs for load, save, clear and reset.
     */
    private boolean loaded = false;
    /**
     * When true, new spots get sphere radius 4 instead of 2 and are stored with `random` = true.
     */
    private boolean roamingSpot;
    private boolean snapToGrid = true;
    /**
     * Number of nodes flagged as expend nodes. `createWayPoint` raises it and `deleteWayPoint` and
     * `clearGraph` lower or reset it.
     */
    private int nbExpendNode;
    /**
     * Cap on expend nodes, parsed from the map name in `load`.
     */
    private int maxExpendNode;
    private Spatial mapJ3o;
    /**
     * Static, so the F6-created player survives across editor instances, and F7 spawns only once
     * it exists.
     */
    public static Npc player;
    //SpotPoint creation
    private boolean spotActivated;
    /**
     * Spot type codes are `NpcTypeEnum` ordinals. `SPOT_CODE` is the type given to new spots and
     * is cycled by keys 5 and 6.
     */
    private int SPOT_MINION = NpcTypeEnum.Minion.ordinal();
    private int SPOT_CHAMPION = NpcTypeEnum.Champion.ordinal();
    private int SPOT_BOSS = NpcTypeEnum.Boss.ordinal();
    private int SPOT_CODE = SPOT_MINION;
    //visibility
    private boolean showSpot = true, showPath = true;
    /**
     * Graph given at construction. `updateGraphic` draws it after a load, and `update` uses it for
     * node colours.
     */
    private final MapNodeGraph graph;

    /**
     * Only stores its arguments. `initialize` must run before `update` or any input, because it
     * creates `am`, `target`, `ground` and the GUI lines.
     */
    public MngManager(SimpleApplication app, MapNodeGraph graph, AppSettings settings) {
        this.app = app;
        this.settings = settings;
        this.graph = graph;
    }

    /**
     * Sets up global game state, the scene helpers and the app states in a fixed order. The GUI
     * lines are created before their texts are set, since `infoLine` is looked up by their initial
     * text. `registerInputs` needs `am`, which is created just before.
     */
    public void initialize() {
        Storage.app = app;
        LoggerManager.initialiseLogger(Level.WARNING, true);
        app.setPauseOnLostFocus(false);

        GameManager.GAME_MODE = GameManager.GAME_DEF;
        GameManager.loadMod();

        this.app.getFlyByCamera().setMoveSpeed(25f);
        this.app.getFlyByCamera().setDragToRotate(true);
        this.app.getCamera().setLocation(new Vector3f(0, 10, 0));
        this.am = new OnActionManager(this.app);
        this.app.getRootNode().attachChild(this.geoNode);
        this.app.getRootNode().addLight(new AmbientLight());
        this.buildGroundField();
        this.buildTarget();
        //debug line
        this.addGuiTextLine("nodeInfo");
        this.addGuiTextLine("spotInfo");
        this.addGuiTextLine("nodeColor");
        this.addGuiTextLine("spotColor");
        this.addGuiTextLine("keys");
        this.registerInputs();
        //display indicator on screen
        this.infoLine.get("nodeColor").setText("Node Color  : BLUE = NORMAL, GREEN = SELECTED, WHITE = BROKEN, PURPLE = EXPEND");
        String spotText = "Spot Color  : ";
        // Reverse lookup from colour value to the name of the matching public static `ColorRGBA`
        // constant, found by reflection with `f.get(null)`. It is used to label each spot colour
        // in the legend.
        HashMap map = new HashMap();
        ColorRGBA rgba;
        for (Field f : ColorRGBA.class.getFields()) {
            if (f.getType() == ColorRGBA.class) {
                rgba = null;
                try {
                    rgba = (ColorRGBA) f.get(null);
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(MngManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(MngManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                map.put(rgba, f.getName());
            }
        }
        // Appends one "TYPE => COLORNAME - " entry per NPC type. A type whose spot colour equals
        // no named constant shows "null".
        for (NpcTypeEnum type : NpcTypeEnum.values()) {
            spotText += type.name() + " => " + map.get(type.getSpotColor()) + " - ";
        }
        this.infoLine.get("spotColor").setText(spotText);
        this.infoLine.get("keys").setText(this.am.getMappingTrack());
        // Teams are loaded before the server-side game manager is created, and the server context
        // is set before its executor starts.
        GameManager.teamManager.loadTeam();
        this.gameManager = new ServerSideGameManager(this.app);
        ServerMain.serverContext = ServerMain.CONTEXT_DISPLAY;
        this.gameManager.startExecutor();
        this.worldManager = new WorldManager(this.app, false);
        // Bullet
        this.bullet = new BulletAppState();
        this.app.getStateManager().attach(this.gameManager);
        this.app.getStateManager().attach(this.worldManager);
        this.app.getStateManager().attach(this.bullet);
    }

    //******************************************* ACTION MANAGER *********************************************//
    
    //register Listener action.
    private void registerInputs() {
        // F2 applies the current flag and then flips it: while `showPath` is true, non-spot
        // waypoints and lines are set to `Never` (shown), then the flag becomes false so the next
        // press sets `Always`. The first press after start therefore shows rather than hides.
        this.am.registerAction("hide PATH [F2]", new KeyTrigger(KeyInput.KEY_F2), new Callable() {
            public Object call() throws Exception {
                for (WayPoint wp1 : MngManager.this.geomList.values()) {
                    if (!wp1.isSpot()) {
                        if (!MngManager.this.showPath) {
                            wp1.setCullHint(Spatial.CullHint.Always);
                        } else {
                            wp1.setCullHint(Spatial.CullHint.Never);
                        }
                    }
                }
                for (Geometry geo : MngManager.this.pathList.values()) {
                    if (!MngManager.this.showPath) {
                        geo.setCullHint(Spatial.CullHint.Always);
                    } else {
                        geo.setCullHint(Spatial.CullHint.Never);
                    }
                }
                MngManager.this.showPath = !MngManager.this.showPath;
                return null;
            }
        });
        // F3 applies the same apply-then-flip toggle to spot waypoints only.
        this.am.registerAction("hide SPOT [F3]", new KeyTrigger(KeyInput.KEY_F3), new Callable() {
            public Object call() throws Exception {
                for (WayPoint wp1 : MngManager.this.geomList.values()) {
                    if (wp1.isSpot()) {
                        if (!MngManager.this.showSpot) {
                            wp1.setCullHint(Spatial.CullHint.Always);
                        } else {
                            wp1.setCullHint(Spatial.CullHint.Never);
                        }
                    }
                }
                MngManager.this.showSpot = !MngManager.this.showSpot;
                return null;
            }
        });
        this.am.registerAction("hide ALL [F4]", new KeyTrigger(KeyInput.KEY_F4), new Callable() {
            public Object call() throws Exception {
                // F4 switches the whole `geoNode` to `Always` if it is `Never`; any other hint
                // becomes `Never`.
                if (MngManager.this.geoNode.getCullHint().equals(Spatial.CullHint.Never)) {
                    MngManager.this.geoNode.setCullHint(Spatial.CullHint.Always);
                } else {
                    MngManager.this.geoNode.setCullHint(Spatial.CullHint.Never);
                }
                return null;
            }
        });
        this.am.registerAction("move player [F6]", new KeyTrigger(KeyInput.KEY_F6), new Callable() {
            public Object call() throws Exception {
                // On the first press, F6 creates a Priest NPC at the cursor, binds it to the game,
                // gives it its material and spawns it. Later presses only move it to the cursor.
                if (MngManager.player == null) {
                    MngManager.player = new Npc(NpcEnum.Priest);
                    MngManager.this.gameManager.bindToGame(MngManager.player, true, true, true, true, MngManager.this.gridLocFromCam);
                    MngManager.player.initSkill();
                    MngManager.player.getModel().getChild(0).setMaterial(MngManager.this.app.getAssetManager().loadMaterial("Materials/Models/Players/Priest_Material.j3m"));
                    MngManager.this.app.getRootNode().attachChild(MngManager.player.getModel());
                    MngManager.player.setSpawn(true);
                } else {
                    MngManager.player.setLoc(MngManager.this.gridLocFromCam);
                }
                return null;
            }
        });
        this.am.registerAction("pop mob [F7]", new KeyTrigger(KeyInput.KEY_F7), new Callable() {
            public Object call() throws Exception {
                // F7 needs an existing player. It spawns a Dark_Priest targeting the player at a
                // random nav node: `nextRandomInt` is inclusive on both ends, so 0..count-1 covers
                // every index.
                if (MngManager.player != null) {
                    Npc npc = new Npc(NpcEnum.Dark_Priest);
                    // The location is cloned so the NPC does not share the nav node's vector.
                    MngManager.this.gameManager.bindToGame(npc, true, true, true, false, ((NavNode) GameManager.masterMng_T1.getNavNodeList().values().toArray()[FastMath.nextRandomInt(0, GameManager.masterMng_T1.getNbNavNode() - 1)]).getLoc().clone());
                    MngManager.this.app.getRootNode().attachChild(npc.getModel());
                    MngManager.this.bullet.getPhysicsSpace().add(npc.getModel());
                    npc.setSpawn(true);
                    npc.initSkill();
                    npc.setTarget(MngManager.player);
                }
                return null;
            }
        });
        this.am.registerAction("toggle shortCut [F8]", new KeyTrigger(KeyInput.KEY_F8), new Callable() {
            public Object call() throws Exception {
                // F8 uses the "keys" line's hint to toggle the three legend lines together.
                if (((BitmapText) MngManager.this.infoLine.get("keys")).getCullHint().equals(Spatial.CullHint.Never)) {
                    ((BitmapText) MngManager.this.infoLine.get("keys")).setCullHint(Spatial.CullHint.Always);
                    ((BitmapText) MngManager.this.infoLine.get("spotColor")).setCullHint(Spatial.CullHint.Always);
                    ((BitmapText) MngManager.this.infoLine.get("nodeColor")).setCullHint(Spatial.CullHint.Always);
                } else {
                    ((BitmapText) MngManager.this.infoLine.get("keys")).setCullHint(Spatial.CullHint.Never);
                    ((BitmapText) MngManager.this.infoLine.get("spotColor")).setCullHint(Spatial.CullHint.Never);
                    ((BitmapText) MngManager.this.infoLine.get("nodeColor")).setCullHint(Spatial.CullHint.Never);
                }
                return null;
            }
        });
        this.am.registerAction("load [F9]", new KeyTrigger(KeyInput.KEY_F9), new Callable() {
            public Object call() throws Exception {
                // Before any map is loaded, F9 loads without asking. Afterwards it needs the
                // dialog result to parse to 0.
                if (MngManager.this.loaded) {
                    if (Integer.valueOf(Tools_2.promptDialog("PathFinder Interface", "Load a new Map, please confirm.")) == 0) {
                        MngManager.this.load();
                    }
                } else {
                    MngManager.this.load();
                }
                return null;
            }
        });
        this.am.registerAction("save [F10]", new KeyTrigger(KeyInput.KEY_F10), new Callable() {
            public Object call() throws Exception {
                // F10, F11 and F12 do nothing until a map is loaded, and then need the dialog
                // result 0.
                if (MngManager.this.loaded) {
                    if (Integer.valueOf(Tools_2.promptDialog("PathFinder Interface", "Save the graph, please confirm.")) == 0) {
                        MngManager.this.save();
                    }
                } 
                return null;
            }
        });
        this.am.registerAction("clear graph [F11]", new KeyTrigger(KeyInput.KEY_F11), new Callable() {
            public Object call() throws Exception {
                if (MngManager.this.loaded) {
                    if (Integer.valueOf(Tools_2.promptDialog("PathFinder Interface", "Clear the graph, please confirm.")) == 0) {
                        MngManager.this.clearGraph();
                    }
                }               
                return null;
            }
        });
        this.am.registerAction("reset [F12]", new KeyTrigger(KeyInput.KEY_F12), new Callable() {
            public Object call() throws Exception {
                if (MngManager.this.loaded) {
                    if (Integer.valueOf(Tools_2.promptDialog("PathFinder Interface", "Reset Editor, please confirm.")) == 0) {
                        MngManager.this.reset();
                    }
                } 
                return null;
            }
        });
        this.am.registerAction("down Grid [E]", new KeyTrigger(KeyInput.KEY_E), new Callable() {
            public Object call() throws Exception {
                // Moving `yLevel` by 2 shifts both the ground box and every picked height by one
                // grid step.
                MngManager.this.yLevel -= MngManager.this.offSet;
                
                return null;
            }
        });
        this.am.registerAction("up Grid [R]", new KeyTrigger(KeyInput.KEY_R), new Callable() {
            public Object call() throws Exception {
                MngManager.this.yLevel += MngManager.this.offSet;
                
                return null;
            }
        });
        this.am.registerAction("donw Floor Grid [1]", new KeyTrigger(KeyInput.KEY_1), new Callable() {
            public Object call() throws Exception {
                // 12 units per floor, which is six grid steps of 2.
                MngManager.this.yLevel -= 12f;
                return null;
            }
        });
        this.am.registerAction("up Floor Grid [2]", new KeyTrigger(KeyInput.KEY_2), new Callable() {
            public Object call() throws Exception {
                MngManager.this.yLevel += 12f;
                return null;
            }
        });
        this.am.registerAction("cam floorView [3]", new KeyTrigger(KeyInput.KEY_3), new Callable() {
            public Object call() throws Exception {
                MngManager.this.app.getCamera().setLocation(new Vector3f(0, 10, 0));
                return null;
            }
        });
        this.am.registerAction("cam overView [4]", new KeyTrigger(KeyInput.KEY_4), new Callable() {
            public Object call() throws Exception {
                MngManager.this.app.getCamera().setLocation(new Vector3f(0, 300, 0));
                return null;
            }
        });
        this.am.registerAction("switch spot type - [5]", new KeyTrigger(KeyInput.KEY_5), new Callable() {
            public Object call() throws Exception {
                // Only works in spot mode. Stepping below 0 wraps to the last `NpcTypeEnum`
                // ordinal, and the target is recoloured to the new type.
                if (!MngManager.this.spotActivated) {
                    return null;
                }
                MngManager.this.SPOT_CODE -= 1;
                if (MngManager.this.SPOT_CODE < 0) {
                    MngManager.this.SPOT_CODE = NpcTypeEnum.values().length - 1;
                    
                }
                MngManager.this.target.getMaterial().setColor("Color", WayPoint.getSpotColor(MngManager.this.SPOT_CODE));
                return null;
            }
        });
        this.am.registerAction("switch spot type + [6]", new KeyTrigger(KeyInput.KEY_6), new Callable() {
            public Object call() throws Exception {
                if (!MngManager.this.spotActivated) {
                    return null;
                }
                MngManager.this.SPOT_CODE += 1;
                // Stepping past the last ordinal wraps to 0.
                if (MngManager.this.SPOT_CODE >= NpcTypeEnum.values().length) {
                    MngManager.this.SPOT_CODE = 0;
                    
                }
                MngManager.this.target.getMaterial().setColor("Color", WayPoint.getSpotColor(MngManager.this.SPOT_CODE));
                return null;
            }
        });
        this.am.registerAction("switch roaming Spot [7]", new KeyTrigger(KeyInput.KEY_7), new Callable() {
            public Object call() throws Exception {
                if (!MngManager.this.spotActivated) {
                    return null;
                }
                // Scaling is cumulative: ×2 and then ×0.5 returns the target to its original size.
                MngManager.this.roamingSpot = (!MngManager.this.roamingSpot);
                if (MngManager.this.roamingSpot) {
                    MngManager.this.target.scale(2f);
                } else {
                    MngManager.this.target.scale(.5f);
                }
                return null;
            }
        });
        this.am.registerAction("switch mode [8]", new KeyTrigger(KeyInput.KEY_8), new Callable() {
            public Object call() throws Exception {
                // Switches between spot and waypoint mode, and recolours the target to the spot
                // type colour or plain blue.
                MngManager.this.spotActivated = (!MngManager.this.spotActivated);
                if (MngManager.this.spotActivated) {
                    MngManager.this.target.getMaterial().setColor("Color", WayPoint.getSpotColor(MngManager.this.SPOT_CODE));
                } else {
                    MngManager.this.target.getMaterial().setColor("Color", new ColorRGBA(0f, 0f, 1f, 1f));
                }
                return null;
            }
        });
        this.am.registerAction("snap to grid [9]", new KeyTrigger(KeyInput.KEY_9), new Callable() {
            public Object call() throws Exception {
                MngManager.this.snapToGrid = (!MngManager.this.snapToGrid);
                
                return null;
            }
        });
        this.am.registerAction("create a Path [SPACE]", new KeyTrigger(KeyInput.KEY_SPACE), new Callable() {
            public Object call() throws Exception {
                MngManager.this.createPath();
                
                return null;
            }
        });
        this.am.registerAction("break a Path [B]", new KeyTrigger(KeyInput.KEY_B), new Callable() {
            public Object call() throws Exception {
                MngManager.this.deletePath();
                
                return null;
            }
        });
        this.am.registerAction("clear NavGraph [N]", new KeyTrigger(KeyInput.KEY_N), new Callable() {
            public Object call() throws Exception {
                 // N always asks for confirmation, whether or not a map is loaded.
                 if (Integer.valueOf(Tools_2.promptDialog("PathFinder Interface", "clear NavGraph, please confirm.")) == 0) {
                     MngManager.this.clearNavGraph();
                 }
                return null;
            }
        });
        this.am.registerAction("hide Map [M]", new KeyTrigger(KeyInput.KEY_M), new Callable() {
            public Object call() throws Exception {
                // M switches the map scene between `Always` and `Inherit`, so when shown it
                // follows its parents' visibility.
                if (MngManager.this.mapJ3o.getCullHint().equals(Spatial.CullHint.Always)) {
                    MngManager.this.mapJ3o.setCullHint(Spatial.CullHint.Inherit);
                } else {
                    MngManager.this.mapJ3o.setCullHint(Spatial.CullHint.Always);
                }                   
                return null;
            }
        });
        this.am.registerMouseAction("delete a Node [BUTTON_MIDDLE]", new MouseButtonTrigger(MouseInput.BUTTON_MIDDLE), new Callable() {
            public Object call() throws Exception {
                MngManager.this.deleteWayPoint();
                
                return null;
            }
        });
        this.am.registerAction("delete a Node [K]", new KeyTrigger(KeyInput.KEY_K), new Callable() {
            public Object call() throws Exception {
                MngManager.this.deleteWayPoint();
                
                return null;
            }
        });
        this.am.registerMouseAction("create a Node [BUTTON_RIGHT]", new MouseButtonTrigger(MouseInput.BUTTON_RIGHT), new Callable() {
            public Object call() throws Exception {
                // If the cursor is on an existing waypoint, right click only selects it, which
                // also switches the mode to match its kind. Otherwise it creates a waypoint or a
                // spot depending on the mode.
                if (!MngManager.this.selectWayPoint(MngManager.this.gridLocFromCam)) {
                    if (!MngManager.this.spotActivated) {
                        MngManager.this.createWayPoint();
                    } else {
                        MngManager.this.createSpotPoint(MngManager.this.gridLocFromCam);
                    }  
                } 
               
                return null;
            }
        });
        this.am.registerAction("test", new KeyTrigger(KeyInput.KEY_X), new Callable() {
            public Object call() throws Exception {
                // X lowers every nav and location node in the model by 24 units, which is two
                // 12-unit floors.
                for (NavNode nav : GameManager.masterMng_T1.getNavNodeList().values()) {
                    nav.setLoc(nav.getLoc().add(0, -24, 0));
                }
                for (LocationNode nav : GameManager.masterMng_T1.getLocationNodeList().values()) {
                    nav.setLoc(nav.getLoc().add(0, -24, 0));
                }
                
                return null;
            }
        });
    }

    /**
     * Stacks lines downward from the top of the screen: the new line's y is `height - lineHeight *
     * count * 2`. The first line sits at the top, and the third at `height - 4 * lineHeight`. A
     * repeated text replaces the map entry.
     */
    public void addGuiTextLine(String text) {
        BitmapText line = new BitmapText(this.app.getAssetManager().loadFont("Interface/Fonts/Default.fnt"), false);
        line.setSize(14);
        line.setText(text);
        line.setLocalTranslation(0, this.settings.getHeight() - line.getHeight() * this.infoLine.size() * 2, 0);
        this.app.getGuiNode().attachChild(line);
        this.infoLine.put(text, line);
    }

    /**
     * Attaches a billboard label named "textName_FX" that always faces the camera and uses its
     * parent's render bucket.
     */
    public void addBitmapText(Node node, String content) {
        BitmapText text = new BitmapText(this.app.getAssetManager().loadFont("Interface/Fonts/Default.fnt"));
        text.setQueueBucket(RenderQueue.Bucket.Inherit);
        text.setName("textName_FX");
        text.setText(content);
        text.addControl(new BillboardControl());
        node.attachChild(text);
    }

    /**
     * Meant to run once per frame. `getPos` runs first so the target and all actions see the
     * current cursor spot. Before a load, only the two status lines are refreshed.
     */
    public void update() {
        //if map loaded
        this.gridLocFromCam = getPos();
        if (this.loaded) {
            if (this.gridLocFromCam != null) {
                this.target.setLocalTranslation(this.gridLocFromCam);
            }
            // Re-centres the 208-wide ground under the camera on x/z, so the cursor ray can hit
            // the grid wherever the view goes.
            this.ground.setLocalTranslation(this.app.getCamera().getLocation().x, this.yLevel - 1, this.app.getCamera().getLocation().z);
            updateNodeColor(this.graph);
        }
        // "expendNode left" is `maxExpendNode - nbExpendNode`. For example, a cap of 2 with one
        // used shows 1.
        this.infoLine.get("nodeInfo").setText("Position = " + this.gridLocFromCam + ", expendNode left = " + (this.maxExpendNode - this.nbExpendNode) + " , " + GameManager.masterMng_T1.toString() + ", Level = " + this.yLevel);
        this.infoLine.get("spotInfo").setText("Spot count = " + GameManager.masterMng_T1.getNbLocationNode() + ", Spot Type = " + NpcTypeEnum.values()[this.SPOT_CODE].name() + ", Roaming = " + this.roamingSpot);
        
    }

    /**
     * Colours each non-spot waypoint by priority: expend first, then pathless when it has no
     * linked waypoints, else normal. Spots get their type colour scaled by 0.85. The selected
     * waypoint is painted green last so it overrides the others. Every non-spot waypoint must have
     * a nav node under its instance id in `graph2`.
     */
    public void updateNodeColor(MapNodeGraph graph2) {
        for (WayPoint wp : this.geomList.values()) {
            if (!wp.isSpot()) {
                if (graph2.getNavNodeList().get(wp.getMapNodeInstanceId()).isExpendNode()) {
                    wp.getMaterial().setColor("Color", this.COLOR_EXPEND);
                } else if (wp.getLinkedWayPoint().isEmpty()) {
                    wp.getMaterial().setColor("Color", this.COLOR_PATHLESS);
                } else {
                    wp.getMaterial().setColor("Color", this.COLOR_NORMAL);
                }
                // Refreshes the "id(linkCount)" label each frame, since links change without
                // relabelling.
                updateIndexText(wp);
            } else {
                wp.getMaterial().setColor("Color", WayPoint.getSpotColor(wp.getNpcEnumTypeId()).mult(0.85f));
            }
            if ((this.selectedWayPoint != null) && (this.selectedWayPoint.equals(wp))) {
                this.selectedWayPoint.getMaterial().setColor("Color", this.COLOR_SELECT);
            }
        }
    }

    /**
     * Draw a way Point and his linked line
     *
     * @param graph2
     */
    public void updateGraphic(MapNodeGraph graph2) {
        // Spots are registered first, with sphere radius 4 for random spots and 2 otherwise. Nav
        // nodes follow, and each nav node is renamed after its new waypoint.
        WayPoint nav;
        int nbx;
        for (int i : graph2.getLocationNodeList().keySet()) {
            SpotNode n = (SpotNode) graph2.getLocationNodeList().get((i));
            if (n.isRandom()) {
                nbx = 4;
            } else {
                nbx = 2;
            }
            nav = new WayPoint(this.app.getAssetManager(), n.getNodeType(), new Sphere(12, 12, nbx));
            nav.setMapNodeInstanceId(i);
            registerWpToWorld(nav, n.getLoc());
        }
        for (int i : graph2.getNavNodeList().keySet()) {
            NavNode n = (NavNode) graph2.getNavNodeList().get((i));

            nav = new WayPoint(this.app.getAssetManager());

            // The id is set before `registerWpToWorld` because that method writes the id into the
            // index label.
            nav.setMapNodeInstanceId(i);
            n.setName(nav.getName());
            registerWpToWorld(nav, n.getLoc());

        }
        // Draws each edge once. Once a node is processed it is added to `alreadyLinked`, so its
        // neighbours skip the edge back to it. For A–B, A draws the A-B line, and B later sees A
        // and skips it.
        List<NavNode> alreadyLinked = new ArrayList();
        for (NavNode nrb : graph2.getNavNodeList().values()) {
            for (NavNode nrbNext : nrb.getLinkedNode()) {
                if (!alreadyLinked.contains(nrbNext)) {
                    createPathLine(nrb.getLoc(), nrbNext.getLoc());
                    
                    // Waypoints are found by the same `loc.toString()` key `registerWpToWorld`
                    // used. If either is missing, only the line is drawn and a debug message is
                    // printed.
                    WayPoint w1 = this.geomList.get(nrb.getLoc().toString());
                    WayPoint w2 = this.geomList.get(nrbNext.getLoc().toString());
                    if ((w1 != null) && (w2 != null)) {
                        w1.linkTo(w2);
                    } else {
                        tl("plop");
                    }
                }
            }
            alreadyLinked.add(nrb);
        }
    }

    /**
     * Wireframe cube with half-extent 2, which is 4 units or two grid steps wide. It follows the
     * cursor and shows the spot type colour in spot mode.
     */
    private void buildTarget() {
        Box b = new Box(2f, 2f, 2f);
        this.target = new Geometry("target", b);
        Material mat;
        mat = new Material(this.app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Blue);
        mat.getAdditionalRenderState().setWireframe(true);
        this.target.setMaterial(mat);
        this.app.getRootNode().attachChild(this.target);
    }

    /**
     * Transparent 208×208 slab, a half-extent of 104 on x and z. Its "grid" user data marks it as
     * the only surface `getPos` accepts.
     */
    private void buildGroundField() {
        Box b = new Box(104f, 1f, 104f);

        this.ground = new Geometry("ground", b);
        Material mat = new Material(this.app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        mat.setColor("Color", new ColorRGBA(1f, 0f, 0f, 0.2f));
        this.ground.setMaterial(mat);
        this.ground.setQueueBucket(RenderQueue.Bucket.Transparent);
        this.app.getRootNode().attachChild(this.ground);
        this.ground.setLocalTranslation(0, -1, 0);
        this.ground.setUserData("grid", 1);
    }

    /**
     * Names come from the current `pathList` size. Lines are only ever removed all at once, so
     * names stay unique until the next clear.
     */
    private void createPathLine(Vector3f locA, Vector3f locB) {
        Line l = new Line(locA, locB);
        l.setLineWidth(8f);
        l.setMode(Mesh.Mode.Lines);
        Geometry line = new Geometry("path" + this.pathList.size(), l);
        line.setName("path" + this.pathList.size());
        Material mat = new Material(this.app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.White);
        line.setMaterial(mat);
        this.geoNode.attachChild(line);
        this.pathList.put(line.getName(), line);
    }

    /**
     * Links the selected waypoint to the one under the cursor. It returns early when nothing is
     * selected, the cursor is on no waypoint, both are the same waypoint, or they are already
     * linked.
     */
    public void createPath() {
        if (this.selectedWayPoint == null) {
            return;
        }
        if (this.getWayPoint(this.gridLocFromCam) == null) {
            return;
        }
        if (this.selectedWayPoint.equals(getWayPoint(this.gridLocFromCam))) {
            return;
        }
        if (this.selectedWayPoint.hasLinkTo(getWayPoint(this.gridLocFromCam))) {
            return;
        }
        WayPoint wp = getWayPoint(this.gridLocFromCam);
        
        // The same edge is recorded in three places: the waypoint links, a scene line, and a
        // two-way link between the model nav nodes.
        wp.linkTo(this.selectedWayPoint);

        createPathLine(this.selectedWayPoint.getLocalTranslation(), wp.getLocalTranslation());
        ((NavNode) GameManager.masterMng_T1.getNavNodeList().get(wp.getMapNodeInstanceId())).addLinkedNodeToEachOther((NavNode) GameManager.masterMng_T1.getNavNodeList().get(this.selectedWayPoint.getMapNodeInstanceId()));
        // Path objects are rebuilt from the links, so the new edge appears in the path list.
        GameManager.masterMng_T1.clearPath();
        GameManager.masterMng_T1.createNodePath();
    }

    // Casts a ray from the cursor and returns the hit point on the ground grid, or the last position when nothing is hit.
    private Vector3f getPos() {
        Vector3f posFromCam = this.gridLocFromCam;
        CollisionResults results = new CollisionResults();
        Vector2f click2d = this.app.getInputManager().getCursorPosition();
        // Unprojects the cursor at the near plane (0) and far plane (1). Their difference gives
        // the ray direction, limited to 1000 units.
        Vector3f click3dNear = this.app.getCamera().getWorldCoordinates(new Vector2f(click2d.x, click2d.y), 0.0F).clone();
        Vector3f click3dFar = this.app.getCamera().getWorldCoordinates(new Vector2f(click2d.x, click2d.y), 1.0F).subtractLocal(click3dNear);
        Ray ray = new Ray(click3dNear, click3dFar);
        ray.setLimit(1000f);
        try {
            // A failure during collision is ignored. The results then stay empty and the previous
            // position is returned.
            this.app.getRootNode().collideWith(ray, results);
        } catch (Exception localException) {
        }
        if (results.size() > 0) {
            for (Iterator localIterator = results.iterator(); localIterator.hasNext();) {
                CollisionResult collision = (CollisionResult) localIterator.next();
                // Hits on anything without the "grid" marker are skipped, including the target box
                // that sits at the cursor.
                if ((collision.getGeometry() != null) && (collision.getGeometry().getUserData("grid") != null)) {
                    Vector3f pos = collision.getContactPoint();
                    posFromCam = pos;
                    if (this.snapToGrid) {
                        // Snap mode rounds x and z to the nearest multiple of 2 and always
                        // replaces y with `yLevel`. For example, (3.1, 0.9, -4.9) becomes (4,
                        // yLevel, -4).
                        posFromCam.set(Math.round(posFromCam.x / this.offSet) * this.offSet, this.yLevel, Math.round(posFromCam.z / this.offSet) * this.offSet);
                    } else {
                        // Free mode truncates x and z toward zero to one decimal: 5.37 → 53 → 5.3,
                        // and -5.37 → -5.3.
                        int valueX = (int) (posFromCam.x * 10);
                        int valueY = (int) (posFromCam.y * 10);
                        int valueZ = (int) (posFromCam.z * 10);
                        posFromCam.set(valueX / 10f, this.yLevel, valueZ / 10f);
                    }
                    return posFromCam;
                }
            }
        }
        return posFromCam;
    }

    /**
     * Creates the scene sphere and a `SpotNode`. The node config holds the location, the roaming
     * flag, npcId 99 and the current type code. The node takes the first free id in the location
     * list, uses it as its game id, and the waypoint is bound to that id.
     */
    private void createSpotPoint(Vector3f loc) {
        int nbx;
        if (this.roamingSpot) {
            nbx = 4;
        } else {
            nbx = 2;
        }
        // Registration before the id is set is fine here, because spots get no index label.
        WayPoint wp = new WayPoint(this.app.getAssetManager(), this.SPOT_CODE, new Sphere(12, 12, nbx));
        wp.setRoamingSpot(this.roamingSpot);
        registerWpToWorld(wp, loc);
        HashMap<String, Object> nodeConfig = new HashMap();
        nodeConfig.put("loc", loc);
        nodeConfig.put("random", Boolean.valueOf(this.roamingSpot));
        nodeConfig.put("npcId", Integer.valueOf(99));
        nodeConfig.put("npcTypeId", Integer.valueOf(this.SPOT_CODE));
        SpotNode node = new SpotNode(this.map, nodeConfig);
        node.setId(GameManager.masterMng_T1.getFreeNodeId(GameManager.masterMng_T1.getLocationNodeList()));
        node.setGameId(node.getId());
        wp.setMapNodeInstanceId(node.getId());
        GameManager.masterMng_T1.getLocationNodeList().put(node.getId(), node);
    }

    /**
     * The label reads "id(linkCount)", for example "7(3)" for node 7 with three links. The
     * waypoint's id must exist in the nav list.
     */
    public void updateIndexText(WayPoint wp) {
        wp.getIndex().setText("" + wp.getMapNodeInstanceId() + "(" + ((NavNode) GameManager.masterMng_T1.getNavNodeList().get(Integer.valueOf(wp.getMapNodeInstanceId()))).getLinkedNode().size() + ")");
    }

    /**
     * Creates a `PathNode` under a free nav id and registers its waypoint. If auto-link is on and
     * something is selected, it links to the selection before the new waypoint becomes the
     * selection. Repeated right clicks therefore chain waypoints one after another.
     */
    private void createWayPoint(Vector3f loc) {
        if (loc == null) {
            return;
        }      

        WayPoint wp = new WayPoint(this.app.getAssetManager());

        PathNode rb = new PathNode(map, loc);
        rb.setGameId(GameManager.masterMng_T1.getFreeNodeId(GameManager.masterMng_T1.getNavNodeList()));
        wp.setMapNodeInstanceId(rb.getGameId());

        GameManager.masterMng_T1.getNavNodeList().put(rb.getGameId(), rb);

        registerWpToWorld(wp, loc);

        if (this.autoLink && this.selectedWayPoint != null) {
            wp.linkTo(this.selectedWayPoint);
            ((NavNode) GameManager.masterMng_T1.getNavNodeList().get(wp.getMapNodeInstanceId())).addLinkedNodeToEachOther(
                    (NavNode) GameManager.masterMng_T1.getNavNodeList().get(this.selectedWayPoint.getMapNodeInstanceId()));
            createPathLine(wp.getLocalTranslation(), this.selectedWayPoint.getLocalTranslation());
        }
        this.selectedWayPoint = wp;
        // On maps other than "Town", a waypoint with |x| or |z| ≥ 102 becomes an expend node while
        // the cap allows. With a cap of 2 and one used, a node at x = 104 is flagged and the count
        // becomes 2, so the next edge node is not flagged.
        if ((!map.getName().equals("Town"))
                && ((FastMath.abs(this.selectedWayPoint.getLocalTranslation().x) >= 102f) || (FastMath.abs(this.selectedWayPoint.getLocalTranslation().z) >= 102f)) && (this.nbExpendNode < this.maxExpendNode)) {
            ((NavNode) GameManager.masterMng_T1.getNavNodeList().get(wp.getMapNodeInstanceId())).setExpendNode(true);
            this.nbExpendNode += 1;
        }
        // Paths are rebuilt so any new link is included.
        GameManager.masterMng_T1.getPathList().clear();
        GameManager.masterMng_T1.createNodePath();
    }

    private void createWayPoint() {
        createWayPoint(this.gridLocFromCam);
    }

    /**
     * Removes only non-spot waypoints with their labels. Removing from a `ConcurrentHashMap` while
     * iterating its values does not throw. `geoNode` is never moved in this code, so a waypoint's
     * world translation equals its registration key.
     */
    public void clearNavGraph() {
        for (Spatial s : this.geomList.values()) {
            WayPoint b = (WayPoint) s;
            if (!b.isSpot()) {
                b.getIndex().removeFromParent();
                b.removeFromParent();
                this.geomList.remove(s.getWorldTranslation().toString());
                this.geomList.remove("index_" + b.getMapNodeInstanceId());
            }
        }
        for (Geometry g : this.pathList.values()) {
            g.removeFromParent();
        }
        this.pathList.clear();
        // All nav nodes and paths go. Location nodes and spots stay.
        GameManager.masterMng_T1.getNavNodeList().clear();
        GameManager.masterMng_T1.clearPath();
    }

    public void clearGraph() {
        clearNavGraph();
        // Only spot points are left in the lookup; they go with the location list.
        for (WayPoint b : this.geomList.values()) {
            b.removeFromParent();
        }
        this.geomList.clear();
        GameManager.masterMng_T1.getLocationNodeList().clear();
        this.selectedWayPoint = null;
        this.spotActivated = false;
        this.nbExpendNode = 0;
    }

    public void clearAll() {
        // The map scene and its physics are removed only if one was loaded, and only then is
        // `loaded` cleared. The graph is always cleared.
        if (this.mapJ3o != null) {
            this.app.getRootNode().detachChild(this.mapJ3o);
            this.bullet.getPhysicsSpace().removeAll(this.mapJ3o);
            this.loaded = false;
        }
        clearGraph();
    }

    /**
     * Removes every edge of the nav node under the cursor. Lines are not tracked per edge, so all
     * of them are discarded and redrawn from the rebuilt path list.
     */
    public void deletePath() {
        WayPoint wp1 = getWayPoint(this.gridLocFromCam);
        if (wp1 != null) {
            NavNode node = (NavNode) GameManager.masterMng_T1.getNavNodeList().get(wp1.getMapNodeInstanceId());
            for (Geometry g : this.pathList.values()) {
                g.removeFromParent();
            }
            this.pathList.clear();
           
            // For each neighbour, drops its back-reference and its waypoint link to this node,
            // then removes its paths that end at this node.
            for (NavNode n : node.getLinkedNode()) {
                n.getLinkedNode().remove(node);
                WayPoint wp2 = this.geomList.get(n.getLoc().toString());
                if (wp2 != null) {
                    wp2.removeLink(wp1);
                }
                for (int i = 0; i < n.getPathList().size(); i++) {
                    Path p = (Path) n.getPathList().get(i);
                    if ((p.getPathNode1().equals(node)) || (p.getPathNode2().equals(node))) {
                        n.removePath(p);
                    }
                }
            }
            // Cleared only after the loop, because the loop iterates this same list.
            node.getLinkedNode().clear();
            GameManager.masterMng_T1.getPathList().clear();
            GameManager.masterMng_T1.createNodePath();

            // One line per path in the rebuilt list.
            for (Path p : GameManager.masterMng_T1.getPathList()) {

                createPathLine(p.getPathNode1().getLoc(), p.getPathNode2().getLoc());
            }
        }
    }

    /**
     * For a nav waypoint, its edges are removed first so no neighbour still points at it. The
     * expend count is lowered if it was flagged, then its label and model node are removed. A spot
     * only loses its location node. The lookup entry is removed by the cursor key, the same key
     * `getWayPoint` matched. The selection is cleared even when nothing was hit.
     */
    public void deleteWayPoint() {
        WayPoint wp = getWayPoint(this.gridLocFromCam);
        if (wp != null) {
            if (!wp.isSpot()) {
                deletePath();
                if (((NavNode) GameManager.masterMng_T1.getNavNodeList().get(wp.getMapNodeInstanceId())).isExpendNode()) {
                    this.nbExpendNode -= 1;
                }
                wp.getIndex().removeFromParent();
                GameManager.masterMng_T1.getNavNodeList().remove(Integer.valueOf(wp.getMapNodeInstanceId()));
            } else {
                GameManager.masterMng_T1.getLocationNodeList().remove(Integer.valueOf(wp.getMapNodeInstanceId()));
            }

            wp.removeFromParent();
            this.geomList.remove(this.gridLocFromCam.toString());
        }
        this.selectedWayPoint = null;
    }

    /**
     * Saves the whole combined graph. Failures are logged, not thrown.
     */
    public void save() {
        try {
            DataManager.saveMng(GameManager.masterMng_T1);
        } catch (Exception ex) {
            Logger.getLogger(MngManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a second map scene to physics and merges its stored graph, or a new empty one, into the
     * combined graph. The map location is z = -208 × (nr + 1): -208 for nr 0 and -416 for nr 1. It
     * does not set `loaded` or draw waypoints.
     */
    public void loadMap(String name, int nr) {
        GameMap map = new GameMap(name);

        Node j3o = this.worldManager.createSceneForInstance(map, 1f);

        this.app.getRootNode().attachChild(j3o);
        this.bullet.getPhysicsSpace().add(j3o);
        map.setLoc(new Vector3f(0, 0, -208 * (nr + 1)));
        MapNodeGraph masterMng2 = DataManager.loadMng(map.getName());
        if (masterMng2 == null) {
            masterMng2 = new MapNodeGraph(map);
        }
        masterMng2.setMap(map);
        GameManager.masterMng_T1.mergeWith(masterMng2);
    }

    public void load() {
        try {
            // Returns early on an empty or null name. The literal's `equalsIgnoreCase` is
            // evaluated first and treats null as not equal, so a null name still reaches the null
            // check.
            String pathName = Tools_2.promptQuestion("PathFinder Interface", "Choose a J3o TD file (withOUT ext):");

            if ((!"".equalsIgnoreCase(pathName)) && (pathName != null)) {
                // The previous map and graph are cleared before the new scene is built and added
                // to the game, the scene graph and physics.
                clearAll();
                this.map = new GameMap(pathName);
                this.mapJ3o = this.worldManager.createSceneForInstance(this.map, 1f);
                this.gameManager.addMap(this.map);
                this.app.getRootNode().attachChild(this.mapJ3o);
                this.bullet.getPhysicsSpace().add(this.mapJ3o);

                try {
                    // The expend cap is the digit in the map name's second character, so a name
                    // whose second character is 3 gives 3. A shorter name or a non-digit falls
                    // back to 1.
                    this.maxExpendNode = Integer.parseInt("" + this.map.getName().subSequence(1, 2));
                } catch (Exception e) {
                    this.maxExpendNode = 1;
                    tl("loadMap() : unabled to read TD nb exit");
                }

                // Uses the stored graph for this map name, or a new empty one, links it with the
                // map both ways and merges it into the shared graph.
                MapNodeGraph masterMng2 = DataManager.loadMng(this.map.getName());

                if (masterMng2 == null) {
                    masterMng2 = new MapNodeGraph(this.map);
                }
                this.map.setMng(masterMng2);
                masterMng2.setMap(this.map);
                GameManager.masterMng_T1.mergeWith(masterMng2);
                GameManager.masterMng_T1.setName(this.map.getName());
                // Sets each node's game id to its map key, so ids used by waypoints match the keys
                // they are looked up by.
                for (int i : GameManager.masterMng_T1.getNavNodeList().keySet()) {
                    GameManager.masterMng_T1.getNavNodeList().get(i).setGameId(i);
                }
                
                for (int i : GameManager.masterMng_T1.getLocationNodeList().keySet()) {
                    GameManager.masterMng_T1.getLocationNodeList().get(i).setGameId(i);
                }

                GameManager.masterMng_T1.createNodePath();
               
                // `loaded` is set before drawing, so `update` starts tracking the cursor and
                // colouring nodes.
                this.loaded = true;
                updateGraphic(this.graph);
            } 
        } catch (Exception ex) {
            Logger.getLogger(MngManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Registers the waypoint in three places: the location-keyed lookup, the scene under
     * `geoNode`, and for nav waypoints a billboard label "id(0)" at the same spot. The id must be
     * set beforehand. The link count in the label is corrected each frame by `updateIndexText`.
     */
    private void registerWpToWorld(WayPoint wp, Vector3f loc) {
        //game
        this.geomList.put(loc.toString(), wp);
        //world
        this.geoNode.attachChild(wp);
        wp.setLocalTranslation(loc);
        //index
        if (!wp.isSpot()) {
            BitmapText index = new BitmapText(this.app.getAssetManager().loadFont("Interface/Fonts/Default.fnt"), false);
            index.setSize(2f);
            index.setText("" + wp.getMapNodeInstanceId() + "(0)");
            index.setName("index_" + wp.getMapNodeInstanceId());
            index.setLocalTranslation(loc);
            index.addControl(new BillboardControl());
            wp.setIndex(index);
            this.geoNode.attachChild(index);
        }
    }

    public void reset() {
        // Restores the level and floor-view camera before clearing the map and graph.
        this.yLevel = 2.0F;
        this.app.getCamera().setLocation(new Vector3f(0, 10, 0));
        clearAll();
    }

    /**
     * Selecting a spot turns spot mode on and selecting a nav waypoint turns it off, so the next
     * right click creates the same kind of point.
     */
    public boolean selectWayPoint(Vector3f loc) {
        if (getWayPoint(loc) != null) {
            this.selectedWayPoint = getWayPoint(loc);
            this.spotActivated = (this.selectedWayPoint.isSpot());
            return true;
        }
        return false;
    }

    /**
     * Prints debug output to standard output.
     */
    public void tl(Object o) {
        System.out.println(o);
    }

    /**
     * Accepts every collision pair; Bullet only skips pairs for which this returns false.
     */
    public boolean collide(PhysicsCollisionObject objA, PhysicsCollisionObject objB) {
        return true;
    }

    /**
     * Null-safe lookup by the exact location string. Only positions produced by `getPos` reliably
     * match registered keys.
     */
    public WayPoint getWayPoint(Vector3f loc) {
        if (loc == null) {
            return null;
        }
        return (WayPoint) this.geomList.get(loc.toString());
    }

    public Node getGeoNode() {
        return this.geoNode;
    }
}
