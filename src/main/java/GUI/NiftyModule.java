/*
 * Sets up the Nifty GUI layer of a jME application and keeps the GUI state that the rest of the
 * game reads through static fields. The constructor copies the viewport, input, asset and audio
 * services from the application and creates the default screen controller. It then runs
 * initialize, which builds the Nifty display, loads styles, controls and a click sound, and
 * attaches the display to the GUI viewport. Next it creates the in-game windows and registers them
 * by id, adds the info text, builds and registers the start screen, and optionally draws debug
 * axes and a grid. The static helpers that call nifty, such as getAbstractItemHudIco, need a
 * NiftyModule to have been constructed first, because nifty is only assigned in initialize.
 */
package GUI;

import com.jme3.scene.control.BillboardControl;

import Enum.ArmorMaterialEnum;
import Enum.TemplateEnum;

import Item.AbstractItem;
import Item.Armor;
import Item.ConsommableItem;
import Item.ModifierItem;
import Item.Stuff;
import Item.Weapon;

import Logger.LoggerManager;

import Main.Storage;

import Manager.ChestManager;
import Manager.TradeManager;

import ScreenController.AbstractCustomScreenController;
import ScreenController.DefaultScreenController;

import Serialization.SavableAccount;
import Serialization.SavableChest;
import Serialization.SavablePlayer;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioRenderer;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.input.InputManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.Grid;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Level;

public class NiftyModule {

    /**
     * Created in initialize and added to the GUI viewport as a processor, which is how Nifty gets
     * drawn.
     */
    public static NiftyJmeDisplay niftyJmeDisplay;
    public static Nifty nifty;
    AppSettings settings;
    BitmapFont guiFont;
    SimpleApplication app;
    AssetManager assetManager;
    InputManager inputManager;
    AudioRenderer audioRenderer;
    ViewPort guiViewPort;
    /**
     * Set by attachInfoText; displayMsg checks it for null, so messages sent before it exists are
     * dropped.
     */
    public BitmapText infoText; //TEMP : display messages at the bottom of the screen
    Screen defaultStartScreen;
    public static DefaultScreenController defaultController;
    /**
     * Screens registered in one pass by attachAllNiftyScreen; setScreenList swaps in a different
     * list reference.
     */
    ArrayList<Screen> screenList = new ArrayList<Screen>();
    /**
     * Reference screen resolution
     */
    public static final int REF_W = 1920;
    public static final int REF_H = 1080;
    /**
     * Textbox generic
     */
    public static final String TXTB_W = "234px";
    public static final String TXTB_H = "44px";
    /**
     * Main window basic size
     */
    public static final String WINDOW_MAIN_W = "1178px";
    public static final String WINDOW_MAIN_H = "720px";
    public static final String WINDOW_OFF_W = "1178px";
    public static final String WINDOW_OFF_H = "720px";
    /**
     * Gui basic elements
     */
    public static final String PANEL_COLOR = "#88A8";
    public static final String BUT_IMGOFF = "/Interface/Gui/GUI-button_off.png";
    public static final String BUT_IMGON = "/Interface/Gui/GUI-button_on.png";
    public static final String BUT_IMGPUSH = "/Interface/Gui/GUI-button_push.png";
    /**
     * Sizes are plain numbers without a px suffix, unlike the other size strings, and are handed
     * to NiftyButton as they stand.
     */
    public static final String BUT_W = "138";
    public static final String BUT_H = "50";
    public static final String BUT_SMALL_W = "103";
    public static final String BUT_SMALL_H = "34";
    /**
     * These prefixes end in an underscore and are not complete image paths on their own.
     */
    public static final String SB_IMG_PATH = "/Interface/Gui/LanneTia/GUI-lannetia_";
    public static final String BM_IMG_PATH = "/Interface/Gui/BlackMarket/GUI-blackmarket_";
    public static final String QL_IMG_PATH = "/Interface/Gui/QuestLog/GUI-questlog_";
    public static final String ST_IMG_PATH = "/Interface/Gui/General/GUI-scoreTab_";
    public static final String ST_PVPIMG_PATH = "/Interface/Gui/Pvp/GUI-scoreTab_";
    public static final String GT_IMG_PATH = "/Interface/Gui/Pvp/GUI-groupTab_";
    public static final String AC_IMG_PATH = "/Interface/Gui/Pvp/GUI-arcanist_";
    /**
     * Main window backgrounds
     */
    public static final String WINDOW_BATTLE_REPORT_IMG = "/Interface/Gui/ForTheRealms/GUI-BattleReport_frame.png";
    public static final String WINDOW_SCORETAB_IMG = "/Interface/Gui/General/GUI-scoreTab_frame.png";
    public static final String WINDOW_SCORETAB_PVP_IMG = "/Interface/Gui/Pvp/GUI-scoreTab_frame.png";
    public static final String WINDOW_GROUPTAB_IMG = "/Interface/Gui/Pvp/GUI-groupTab_frame.png";
    public static final String WINDOW_BLACKMARKET_IMG = "/Interface/Gui/BlackMarket/GUI-blackmarket_frame.png";
    public static final String WINDOW_QUEST_IMG = "/Interface/Gui/GUI-quest_frame.png";
    public static final String WINDOW_MAP_IMG = "/Interface/Gui/Map/GUI-map_frame.png";
    public static final String WINDOW_PVPMAP_IMG = "/Interface/Gui/Map/GUI-pvpMap_frame.png";
    public static final String WINDOW_QUESTLOG_IMG = "/Interface/Gui/QuestLog/GUI-questlog_frame.png";
    public static final String WINDOW_DIALOG_IMG = "/Interface/Gui/GUI-dialog_frame.png";
    public static final String WINDOW_TP_IMG = "/Interface/Gui/GUI-TP_frame.png";
    public static final String WINDOW_MAIN_IMG = "/Interface/Gui/GUI-window_main.jpg";
    public static final String WINDOW_OFF_IMG = "/Interface/Gui/GUI-window_main.jpg";
    public static final String WINDOW_CHAT_IMG = "/Interface/Gui/GUI-chat.png";
    public static final String WINDOW_TRADE_IMG = "/Interface/Gui/GUI-trade_frame.png";
    public static final String WINDOW_LANNETIA_IMG = "/Interface/Gui/LanneTia/GUI-lannetia_frame.png";
    public static final String ITEMSLOT_EMPTY_IMG = "/Interface/Hud/HUD-empty_slot.png";
    /**
     * Common text/images
     */
    public static final String TXTB_IMG = "Interface/Gui/GUI-textbox.png";
    /**
     * Colors
     */
    public static final String TXT_GOLDCOLOR = "#ffcc00";
    public static final String TXT_BLUECOLOR = "#0fef";
    /**
     * Platform line separator, read once when the class loads.
     */
    public static final String NEWLINE = System.getProperty("line.separator");
    /**
     * These Color objects are not final, so any code that reassigns them changes the color for
     * every user.
     */
    public static Color grayColor = new Color("#888f");
    public static Color goldColor = new Color("#ffcc00");
    public static Color redColor = new Color("#f00f");
    public static Color blueColor = new Color("#0fff");
    /**
     * Fonts
     */
    public static final String FONT_TITLE = "Interface/Fonts/ChaosTitle15.fnt";
    public static final String FONT_BUTTON = FONT_TITLE;
    public static final String FONT_DIALOG = "Interface/Fonts/ChaosDialog.fnt";
    public static final String FONT_DIALOG_BOLD = "Interface/Fonts/ChaosDialog_bold.fnt";
    public static final String FONT_SCORE = "Interface/Fonts/ChaosScore.fnt";
    public static final String FONT_QUEST = "Interface/Fonts/ChaosQuest.fnt";
    /**
     * Special Ingame Windows
     */
    public static NiftyMerchant merchant;
    public static NiftyQuest quest;
    public static NiftyQuestLog questLog;
    public static NiftyTeleporter teleporter;
    public static NiftyInventory inventory;
    public static NiftyChest chest;
    public static NiftyDialog dialog;
    public static NiftyTrade trade;
    public static NiftyBlackMarket blackMarket;
    public static NiftyLanneTia lanneTia;
    public static NiftyScoreTab scoreTab;
    public static NiftySuccess success;
    public static NiftyBattleReport battleReport;
    public static NiftyMap map;
    public static NiftyPvpGroup groupTab;
    public static NiftyArcanist reroll;
    public static NiftyHelper helper;
    ////////
    public static HashMap<String, NiftyWindow> igWindowList = new HashMap<String, NiftyWindow>();
    public static NiftyChatBox chat;
    ///////
    public static final int NB_CHEST_SLOT = 42;
    public static final int NB_CHEST_MIN_INDEX = 0;
    public static final int NB_CHEST_MAX_INDEX = NB_CHEST_SLOT - 1;
    public static final int NB_STUFF_SLOT = 10;
    public static final int NB_STUFF_MIN_INDEX = 0;
    public static final int NB_STUFF_MAX_INDEX = NB_STUFF_SLOT - 1;
    public static final int NB_INVENTORY_SLOT = 24;
    public static final int NB_INVENTORY_MIN_INDEX = NB_STUFF_SLOT;
    public static final int NB_INVENTORY_MAX_INDEX = NB_STUFF_SLOT + NB_INVENTORY_SLOT - 1;
    public static final int NB_TOTAL_INVENTORY_SLOT = NB_STUFF_SLOT + NB_INVENTORY_SLOT;
    /**
     * Both managers get a min and max index. The trade manager's bounds of 0 and 19 are written
     * literally here rather than derived from a slot count.
     */
    public static ChestManager chestManager = new ChestManager(NB_CHEST_MIN_INDEX, NB_CHEST_MAX_INDEX);
    public static TradeManager tradeManager = new TradeManager(0, 19);
    /**
     * Loaded once in initialize and reused wherever a slot must look empty.
     */
    public static NiftyImage emptySlot;
    /**
     * Interact modes
     */
    public static final int NORMALMODE = 0;
    public static final int SELLMODE = 1;
    public static final int DESTROYMODE = 2;
    public static int interactMode = NORMALMODE;
    /**
     * Storing Data Here
     */
    public static SavableAccount savableAccount;
    public static SavablePlayer savablePlayer;
    public static SavableChest savableChest;
    //TODO possible all storable data here for saving

    public NiftyModule(SimpleApplication app, boolean showDebugPanelColors, boolean showAxes, AppSettings settings, BitmapFont guiFont) {
        this.app = app;
        guiViewPort = app.getGuiViewPort();
        inputManager = app.getInputManager();
        assetManager = app.getAssetManager();
        audioRenderer = app.getAudioRenderer();
        defaultController = new DefaultScreenController(app);
        initialize(showDebugPanelColors, showAxes, settings, guiFont);
    }

    private void initialize(boolean showDebugPanelColors, boolean showAxes, AppSettings settings, BitmapFont guiFont) {
        // With drag-to-rotate on, the fly camera turns only while a mouse button is held, which
        // leaves the cursor free for the GUI.
        app.getFlyByCamera().setDragToRotate(true);
        app.getFlyByCamera().setMoveSpeed(30);

        niftyJmeDisplay = new NiftyJmeDisplay( // create Nifty-display
                assetManager,
                inputManager,
                audioRenderer,
                guiViewPort);
        this.settings = settings;
        this.guiFont = guiFont; // Main Font of this game

        // Load styles and controls
        nifty = niftyJmeDisplay.getNifty();
        nifty.loadStyleFile("nifty-Chaos-styles.xml");
        nifty.loadControlFile("nifty-default-controls.xml");
        nifty.registerSound("button_click", "Sounds/Gui/button_click.wav"); // must be loaded to be playable at run time with : nifty.getSoundSystem().playSound("button_click");

        /////////////////////////
        /**
         * Classic Multiple Windows
         */
        guiViewPort.addProcessor(niftyJmeDisplay); // attach the Nifty display to the gui view port

        /**
         * Storing Empty Slot image for dynamic use
         */
        emptySlot = nifty.createImage(null, ITEMSLOT_EMPTY_IMG, false);
        /**
         * Create or load ingame windows here
         */
        dialog = new NiftyDialog(); //default ingame dialog window
        /**
         * /!\ TEST
         */
        merchant = new NiftyMerchant("MERCHANT", "Aria's store", ""); //generate merchant
        inventory = new NiftyInventory(); // Create Inventory
        chest = new NiftyChest(); // Create Chest;
        trade = new NiftyTrade("TRADE", "Trading with Esaar", "");
        helper = new NiftyHelper();
        /**
         * Store them
         */
        igWindowList.put(dialog.getId(), dialog);
        igWindowList.put(merchant.getId(), merchant);
        igWindowList.put(inventory.getId(), inventory);
        igWindowList.put(chest.getId(), chest);
        igWindowList.put(trade.getId(), trade);
        igWindowList.put(helper.getId(), helper);
        /////////////////////////
        attachInfoText(settings, guiFont);// attach an info text to the Nifty gui
        /**
         * build default start screen for ingame
         */
        attachNiftyScreen(buildDefaultStartScreen()); // Define a start screen for your game in the builder to manage your backgrounds and transitions via custom
        /**
         * Debug Axes
         */
        if (showAxes) {
            attachAxes();             // show guides for x, y and z axis
            attachGrid(Vector3f.ZERO, 101, ColorRGBA.DarkGray); // show a squared grid to fit into
        }
        /**
         * Debug Nifty
         */
        nifty.setDebugOptionPanelColors(showDebugPanelColors); //toggle debug element color for debugging the different elements
    }

    /**
     * Creates the teleporter window and stores it with the ingame windows
     *
     * @param map
     */
    public static void addTeleporterNiftyWindow(TreeMap<Integer, String> map) {
        teleporter = new NiftyTeleporter(map);
        igWindowList.put(teleporter.id, teleporter);
    }

    /**
     * Draw a grid in the xz-plane
     *
     * @param location
     * @param size
     * @param color
     * @return
     */
    private Geometry attachGrid(Vector3f location, float size, ColorRGBA color) {
        // The float size is truncated to an int line count. With 101 lines spaced 1f apart, the
        // grid spans 100 units, and center() places it from -50 to 50 before it is moved to
        // location.
        Geometry g = new Geometry("wireframe grid", new Grid((int) size, (int) size, 1f));
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Wireframe rendering draws only the grid lines.
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);
        g.center().move(location);
        app.getRootNode().attachChild(g);
        return g;
    }

    // XYZ
    public void attachAxes() {
        // Each arrow is one unit long, starts at the origin, and has its own color and label.
        attachCoordinateAxes(Vector3f.ZERO, Vector3f.UNIT_X, "X", ColorRGBA.Red);
        attachCoordinateAxes(Vector3f.ZERO, Vector3f.UNIT_Y, "Y", ColorRGBA.Green);
        attachCoordinateAxes(Vector3f.ZERO, Vector3f.UNIT_Z, "Z", ColorRGBA.Blue);
    }

    /**
     * Attaches a labelled arrow for one axis.
     *
     * @param pos where to put the axis node.
     * @param origin the direction of the arrow
     * @param name the label text
     * @param color the color of the arrow
     */
    private void attachCoordinateAxes(Vector3f pos, Vector3f origin, String name, ColorRGBA color) {
        // The label and the arrow share this node, so setting the node's translation at the end
        // moves both together.
        Node axis = new Node();

        BillboardControl billboard = new BillboardControl();
        BitmapText numLabel = new BitmapText(guiFont);
        numLabel.setText(name);
        numLabel.setSize(.3f);
        axis.attachChild(numLabel);
        // Labels sit just past the arrow tip: UNIT_X puts the label at (1, 0.15, 0) and UNIT_Y at
        // (0, 1.3, 0). Any other direction leaves the label at the node origin.
        if (origin.equals(Vector3f.UNIT_X)) {
            numLabel.setLocalTranslation(origin.clone().addLocal(0f, .15f, 0f));
        } else if (origin.equals(Vector3f.UNIT_Y)) {
            numLabel.setLocalTranslation(origin.clone().addLocal(0f, .3f, 0f));
        } else if (origin.equals(Vector3f.UNIT_Z)) {
            numLabel.setLocalTranslation(origin.clone().addLocal(0f, .15f, 0f));
        }
        // The billboard control keeps the label turned toward the camera.
        numLabel.addControl(billboard);
        Arrow mesh = new Arrow(origin);
        mesh.setLineWidth(4);
        axis.attachChild(putShape(mesh, color));
        app.getRootNode().attachChild(axis);
        axis.setLocalTranslation(pos);

    }

    /**
     * Builds an unshaded wireframe geometry in the given color; the caller is responsible for
     * attaching it.
     */
    private Geometry putShape(Mesh shape, ColorRGBA color) {
        Geometry g = new Geometry("coordinate axis", shape);
        Material mat = new Material(assetManager,
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);
        return g;
    }

    public void attachInfoText(AppSettings settings, BitmapFont font) {
        // The label always uses Default.fnt loaded here. The settings argument only supplies the
        // screen width.
        BitmapFont guiFont = assetManager.loadFont("Interface/Fonts/Default.fnt");
        infoText = new BitmapText(guiFont, false);
        infoText.setSize(guiFont.getCharSet().getRenderedSize());
        infoText.setText("");
        // BitmapText is positioned by its top-left corner, so a y equal to one line height places
        // the line on the bottom edge. The x is a quarter of the width using integer division, so
        // a width of 1920 gives 480.
        infoText.setLocalTranslation(settings.getWidth() / 4, infoText.getLineHeight(), 0);
        app.getGuiNode().attachChild(infoText);
    }

    public Screen buildDefaultStartScreen() {
        // Built with anonymous builders. The second layer is a hidden opaque black mask used for
        // zone transitions, and mainLayer is left empty.
        defaultStartScreen = new ScreenBuilder("StartScreen") {
            {
                controller(defaultController); // Screen controller

                layer(new LayerBuilder("mainLayer") {
                    {
                        childLayoutVertical();
                    }
                });

                layer(new LayerBuilder("zonePortalMaskLayer") {
                    {
                        childLayoutVertical();

                        visible(false);
                        backgroundColor("#000f");

                        // The custom fade takes 1000 ms to go from transparent to opaque, then
                        // calls triggerZonePortal() by name on the screen's controller.
                        onCustomEffect(new EffectBuilder("fade") {
                            {
                                length(1000);
                                effectParameter("start", "#0");
                                effectParameter("end", "#f");
                                onEndEffectCallback("triggerZonePortal()");
                            }
                        });

                        // When the mask is shown, it waits 990 ms, fades from opaque to
                        // transparent, and then calls activateZonePortal(). neverStopRendering
                        // keeps the effect drawn after it ends.
                        onShowEffect(new EffectBuilder("fade") {
                            {
                                neverStopRendering(true);
                                effectParameter("start", "#f");
                                effectParameter("end", "#0");
                                effectParameter("startDelay", "990");
                                onEndEffectCallback("activateZonePortal()");
                            }
                        });
                    }
                });

            }
        }.build(nifty);
        return defaultStartScreen;
    }

    /**
     * The id must match the one given to ScreenBuilder in buildDefaultStartScreen.
     */
    public void start() {
        start("StartScreen");
    }

    /**
     * here, we set the user defined start screen
     *
     * @param startingScreenId
     */
    public void start(String startingScreenId) {
        // The screen id must already be registered with nifty through attachNiftyScreen.
        nifty.gotoScreen(startingScreenId); // start the screen
    }

    /**
     * display a simple technical text at the bottom of the screen.
     *
     * @param msg
     */
    public void displayMsg(Object msg) {
        // Concatenating with an empty string turns any object into text, so a null msg is
        // displayed as "null".
        if (infoText != null) {
            infoText.setText("" + msg);
        }
    }

    /**
     * Simple Cube for test goals
     */
    public void attachTestCube() {
        // Box extents are half-sizes, so this makes a 2-unit cube centered on the origin.
        Box boxMesh = new Box(Vector3f.ZERO, 1, 1, 1);
        Geometry boxGeo = new Geometry("A Textured Box", boxMesh);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Blue);
        boxGeo.setMaterial(mat);
        app.getRootNode().attachChild(boxGeo);
    }

    /**
     * Attach all Nifty Screen contains in screenList
     */
    public void attachAllNiftyScreen() {
        for (Screen screen : screenList) {
            attachNiftyScreen(screen);
        }
    }

    /**
     * To attach a Nifty Screen at runtime
     *
     */
    public void attachNiftyScreen(Screen niftyScreen) {
        // The screen's controller is cast to AbstractCustomScreenController and attached as an app
        // state, so any other controller type raises a ClassCastException here.
        nifty.addScreen(niftyScreen.getScreenId(), niftyScreen);
        app.getStateManager().attach((AbstractCustomScreenController) niftyScreen.getScreenController());
    }

    /**
     * Resets the Nifty mouse input events.
     */
    public void resetNiftyMouseInputEvents() {
        // Safe to call before nifty exists; in that case it does nothing.
        if (nifty != null) {
            nifty.resetMouseInputEvents();
        }
    }

    /**
     * /!\ TEST
     *
     * @param pItem
     * @return
     */
    public static NiftyImage getAbstractItemHudIco(AbstractItem pItem) {
        // Builds an icon path under /Interface/Hud/. For example, a non-unique weapon with rank
        // ordinal 2 and icon name Axe gives /Interface/Hud/Item/ICO-Axe2.png. icoIndex is a byte
        // and is appended to the path as a number.
        byte icoIndex = 1;
        String path = "/Interface/Hud/";

        // Calculate Path
        try {
            if (pItem instanceof Weapon) {
                // Rank ordinals 0 and 1 map to icon 1, 2 maps to 2, and 3 and 4 map to 3; any
                // other ordinal falls back to 1.
                switch (pItem.getRank().ordinal()) {
                    case 0:
                        icoIndex = 1;
                        break;
                    case 1:
                        icoIndex = 1;
                        break;
                    case 2:
                        icoIndex = 2;
                        break;
                    case 3:
                        icoIndex = 3;
                        break;

                    case 4:
                        icoIndex = 3;
                        break;
                    default:
                        icoIndex = 1;
                        break;
                }
            } else if (pItem instanceof Armor) {
                // The armor's own index is used unless the player exists and the armor is leather.
                // In that case an Executor gets icon 0 and a Priest gets icon 1.
                Stuff stuff = (Armor) pItem;

                icoIndex = stuff.getArmorIndice();

                if (Storage.getPlayer() != null) {
                    if (stuff.getMaterial().equals(ArmorMaterialEnum.LEATHER)) {

                        if (Storage.getPlayer().getTemplateEnum().equals(TemplateEnum.Executor)) {
                            icoIndex = 0;

                        } else if (Storage.getPlayer().getTemplateEnum().equals(TemplateEnum.Priest)) {
                            icoIndex = 1;
                        }
                    }
                }
            }

            // This check is separate from the chain above. Unique stuff drops the index from the
            // name, and an item that matches none of the three types leaves the path as the bare
            // directory.
            if (pItem instanceof Stuff) {
                if (pItem.isUniqueItem()) {
                    path += "Item/ICO-" + pItem.getFormatedIcoName() + ".png";
                } else {
                    path += "Item/ICO-" + pItem.getFormatedIcoName() + icoIndex + ".png";
                }
            } else if (pItem instanceof ModifierItem) {
                path += "Modifiers/" + pItem.getFormatedIcoName() + ".png";
            } else if (pItem instanceof ConsommableItem) {
                path += "Item/ICO-" + pItem.getFormatedIcoName() + ".png";

            }
            return nifty.createImage(path, false);
        } catch (Exception e) {
            // Any exception while building the path or loading the image is logged, and the method
            // falls back to a default icon. If loading the fallback also fails, that exception
            // reaches the caller.
            LoggerManager.tl("missing ico for " + pItem.printMe(), Level.WARNING);

            if (pItem instanceof ModifierItem) {
                return nifty.createImage("/Interface/Hud/ICO-MissingIco.png", false);
            } else {
                return nifty.createImage("/Interface/Hud/Item/ICO-" + pItem.getFormatedIcoName() + "1.png", false);
            }
        }

    }

    public Nifty getNifty() {
        return nifty;
    }

    public void setNifty(Nifty nifty) {
        // Replaces the static instance, which affects every user of NiftyModule.nifty, not just
        // this object.
        NiftyModule.nifty = nifty;
    }

    public DefaultScreenController getDefaultController() {
        return defaultController;
    }

    public void setDefaultController(DefaultScreenController defaultController) {
        NiftyModule.defaultController = defaultController;
    }

    public ArrayList<Screen> getScreenList() {
        return screenList;
    }

    public void setScreenList(ArrayList<Screen> screenList) {
        this.screenList = screenList;
    }

    /**
     * Prints straight to standard output rather than going through LoggerManager.
     */
    public static void tl(Object obj) {
        System.out.println(obj);
    }
}
