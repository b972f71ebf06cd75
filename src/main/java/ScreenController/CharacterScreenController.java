/*
 * Runs the character-selection screen. It lists the account's saved characters, shows a 3D preview
 * of the selected one under guiSceneNode, and handles create, delete, join and leave actions.
 * onStartScreen builds the scene, rebuilds the list and selects the first entry. onEndScreen and
 * continueLoading tear the scene down through cleanCharScreen. Scene-graph and model changes are
 * wrapped in app.enqueue, so they run later on the render thread. The selection fields, by
 * contrast, are written immediately on the calling thread. Deletion is staged as a Callable in
 * delayedAction, and a confirmation popup is shown.
 */
package ScreenController;

import Controls.FireControl;

import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.SlotEnum;
import Enum.TemplateEnum;

import GUI.NiftyCharacterList;
import GUI.NiftyModule;

import Main.Storage;

import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.NiftyManager;
import Manager.WorldManager;

import Serialization.SavableItem;
import Serialization.SavablePlayer;
import Serialization.SavableStuff;

import Tools.DataManager;
import Tools.Tools_2;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.LoopMode;
import com.jme3.app.SimpleApplication;
import com.jme3.light.Light;
import com.jme3.light.PointLight;
import com.jme3.light.SpotLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.concurrent.Callable;
import java.util.logging.Level;

public class CharacterScreenController extends AbstractCustomScreenController {

    /**
     * The player behind selectedItem. setSelectedItem sets it, and clearSelection and
     * cleanCharScreen null it. join refuses to log in while it is null.
     */
    public SavablePlayer selectedCharacter;
    /**
     * Key into characterList's map. supprChar uses only the text before the first '-' as the
     * account's player key.
     */
    public String selectedItem;
    public TemplateEnum selectedTemplate;
    public Spatial model;
    public NiftyCharacterList characterList;
    /**
     * Preview spot light. cleanCharScreen removes it, and the next intialiseScene adds it back to
     * guiSceneNode.
     */
    public SpotLight sl = new SpotLight();
    public PointLight fakeTorch = new PointLight();
    public ColorRGBA torchColor = new ColorRGBA(1.0f, 0.6f, 0.4f, 0.75f);
    public FireControl torchControl;
    public Node torchNode = new Node();
    /**
     * Environment node attached under guiSceneNode by intialiseScene. cleanCharScreen strips its
     * local lights.
     */
    public Node scene;
    /**
     * Name label cached by customBind and filled by setSelectedItem.
     */
    public Element charName;

    /**
     * The spot light is aimed from the camera's direction and location at construction time,
     * offset by (0, 2, 5). It spreads to an 89 degree outer cone and reaches 50 units.
     */
    public CharacterScreenController(SimpleApplication app) {
        super(app);
        sl.setDirection(app.getCamera().getDirection());
        sl.setPosition(app.getCamera().getLocation().add(0, 2, 5));
        sl.setSpotOuterAngle(89 * FastMath.DEG_TO_RAD);
        sl.setSpotRange(50);
        sl.setColor(ColorRGBA.LightGray);
    }

    public void createChar() {
        // Only an account holding exactly ten players gets the message. Any other count moves on
        // to the creation screen.
        if (NiftyModule.savableAccount.getPlayers().size() == 10) {
            tl("You cannot create more than 10 characters !", Level.CONFIG);
        } else {
            gotoScreen("CreateScreen");
        }
    }

    public void join() {
        // Clears any previous message before the checks below.
        tl("", Level.CONFIG);
        if (selectedCharacter != null) {
            // Checks run in a fixed order: the perma-death mode must match the server, then the
            // character must not be perma-killed. Only after both pass does login start.
            if (selectedCharacter.isPermaDeath() != GameManager.GAME_HARDCORE) {
                tl("This character does not match server's PermaDeath Mode !", Level.CONFIG);
                return;
            }
            if (selectedCharacter.isPermaKilled()) {
                tl("This character is dead !", Level.CONFIG);
                return;
            }
            SavablePlayer sp = selectedCharacter;
            Storage.getNetWorkManager().login(sp);
        } else {
            tl("Select a character first !", Level.CONFIG);
        }
    }

    public void continueLoading() {
        cleanCharScreen();
        NiftyManager.nMod.getNifty().getScreen("LoadScreen").findElementByName("loadingBarPanel").show();
        NiftyManager.nMod.getNifty().getScreen("LoadScreen").findElementByName("cancelPanel").hide();
        // frameId is set to -2 on the load screen's state before the screen switch, so that state
        // sees the value when LoadScreen starts.
        LoadScreenController loadScreenController = app.getStateManager().getState(LoadScreenController.class);
        loadScreenController.frameId = -2;
        NiftyManager.nMod.getNifty().gotoScreen("LoadScreen");
    }

    public void supprChar() {

        try {
            if (selectedItem == null) {
                tl("No character selected !", Level.CONFIG);
                return;
            }
            // For example, an item "Bob - 12" gives the account key "Bob". An item with no '-' is
            // used whole, trimmed.
            final String fileName = selectedItem.split("-")[0].trim();
            if (NiftyModule.savableAccount.getPlayers().get(fileName) != null) {
                // Runs only if the popup action executes it. It removes the player, saves the
                // account, then drops the preview and rebuilds the list. A first remaining
                // character is then reselected; if none is left, nothing is selected.
                delayedAction = new Callable() {

                    @Override
                    public Object call() throws Exception {
                        NiftyModule.savableAccount.getPlayers().remove(fileName);
                        DataManager.saveAccount(NiftyModule.savableAccount);
                        tl(fileName + " deleted !", Level.CONFIG);
                        removeModel();
                        clearSelection();
                        updateCharacterListFromAccount();
                        selectFirstCharOfList();
                        return null;
                    }
                };
                showPopup("Confirm deleting " + fileName + "?");
            } else {
                tl(fileName + " not found !", Level.CONFIG);
            }
        } catch (Exception ex) {
            // Any failure, including a missing player map, is logged and swallowed, so the screen
            // stays up.
            Tools_2.exceptionToLogger(ex);
        }
    }

    public void leaveServer() {
        // The network is closed before the screen changes back to StartScreen.
        getNetWorkManager().closeNetWork(false);
        gotoScreen("StartScreen");
    }

    public void updateCharacterListFromAccount() {
        Screen mainScreen = nifty.getScreen("CharacterScreen");
        Element niftyElement = mainScreen.findElementByName("NiftyList");
        if (niftyElement != null) {
            // The old "NiftyList" element is removed first, so the rebuilt list does not clash
            // with an element of the same id.
            nifty.removeElement(mainScreen, niftyElement);
        }
        Element niftyPopupListBox = mainScreen.findElementByName("winCharCENTER");
        // Without the "winCharCENTER" container no list is built and characterList keeps its
        // previous value.
        if (niftyPopupListBox != null) {
            characterList = new NiftyCharacterList("NiftyList", "100%", "100%", NiftyModule.savableAccount.getPlayers());
            characterList.buildNiftyItemList();
            characterList.build(nifty, mainScreen, niftyPopupListBox);
        }
    }

    public void removeModel() {
        // The detach runs later on the render thread. Callers such as setSelectedItem clear and
        // reassign fields right away, before this runs, and the check on model reads the field at
        // that later moment.
        app.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                if (model != null) {
                    guiSceneNode.detachChild(model);
                    model = null;
                }
                return null;
            }
        });
    }

    public void clearSelection() {
        selectedItem = null;
        selectedCharacter = null;
    }

    /**
     * Everything happens inside the enqueued task. selectedCharacter is therefore read when the
     * task runs, not when this method is called.
     */
    public void loadModel(final String assetFullPath, final NpcEnum npcEnum, final boolean permaKilled, final boolean loadStuff) {

        app.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                Node animatedModel;
                String matEnd = ".j3m";
                try {
                    // Low quality swaps ".j3m" for "_low.j3m" on every material path below. If the
                    // game manager throws, the default ".j3m" is kept.
                    matEnd = (Storage.getGameManager().isUseLowQuality()) ? "_low.j3m" : ".j3m";
                } catch (Exception e) {
                    Tools_2.exceptionToLogger(e);
                }

                // A perma-killed character is shown as the shadow mesh whatever assetFullPath
                // says.
                if (permaKilled) {
                    model = app.getAssetManager().loadModel("Models/Swarm/Shadow/Swarm_Shadow.mesh.j3o");
                    String dif = "Materials/Models/Mobs/Shadow_Material" + matEnd;
                    model.setMaterial(Storage.app.getAssetManager().loadMaterial(dif));
                    animatedModel = (Node) model;
                } else {
                    model = app.getAssetManager().loadModel(assetFullPath + ".j3o");
                    animatedModel = (Node) model;
                    // For example, a template named WARRIOR with low quality loads
                    // "Materials/Models/Players/WARRIOR_Material_low.j3m".
                    String dif = "Materials/Models/Players/" + npcEnum.getTemplate().name() + "_Material" + matEnd;
                    try {
                        animatedModel.getChild(0).setMaterial(Storage.app.getAssetManager().loadMaterial(dif));
                    } catch (Exception e) {
                        tl("build() : Cannot find material " + dif, Level.WARNING);
                        // Fallback when the template material cannot be loaded; it is applied to
                        // the whole model, not only the first child.
                        model.setMaterial(WorldManager.ligthMemoMaterial);
                    }
                    if (selectedCharacter != null && loadStuff) {
                        for (SavableItem zeItem : selectedCharacter.getInventory().getInventory()) {
                            if (zeItem instanceof SavableStuff) {
                                SavableStuff s = (SavableStuff) zeItem;
                                String path = null;
                                // Only items in the left or right hand slot get a weapon path. For
                                // example, stuff named "Sword" at rank 2 with no unique name maps
                                // to "Models/Weapons/sword/sword_2.j3o".
                                if (zeItem.getSlotIndex() == SlotEnum.LHAND.getId()[0] || zeItem.getSlotIndex() == SlotEnum.RHAND.getId()[0]) {
                                    if (s.getUniqueName() != null) {
                                        path = "Models/Weapons/unique/" + s.getUniqueName() + ".j3o";
                                    } else {
                                        path = "Models/Weapons/" + s.getStuffEnumName().toLowerCase() + "/" + s.getStuffEnumName().toLowerCase() + "_" + s.getRank() + ".j3o";
                                    }
                                }
                                if (zeItem.getSlotIndex() == SlotEnum.LHAND.getId()[0]) {
                                    Spatial weapon = app.getAssetManager().loadModel(path);
                                    // The model is expected to contain a node named "weapon_L";
                                    // the weapon becomes its child.
                                    Node bone = (Node) animatedModel.getChild("weapon_L");
                                    bone.attachChild(weapon);
                                } else if (zeItem.getSlotIndex() == SlotEnum.RHAND.getId()[0]) {
                                    Spatial weapon = app.getAssetManager().loadModel(path);
                                    Node bone = (Node) animatedModel.getChild("weapon_R");
                                    bone.attachChild(weapon);
                                }
                            }
                        }
                    }
                }

                AnimControl control = animatedModel.getControl(AnimControl.class);
                // A fresh channel loops "idle" on every load, since each call loads a new model.
                AnimChannel animationChannel = control.createChannel();
                animationChannel.setAnim("idle");
                animationChannel.setLoopMode(LoopMode.Loop);

                guiSceneNode.attachChild(animatedModel);
                animatedModel.center();
                // Set after center(), this places the model at y 0.5, the point intialiseScene
                // aims the camera at. It then turns the model toward +Z and applies the NPC's
                // scale.
                animatedModel.setLocalTranslation(0, 0.5f, 0);
                animatedModel.lookAt(new Vector3f(0, 0, 10), Vector3f.UNIT_Y);
                animatedModel.setLocalScale(npcEnum.getScale());
                return null;
            }
        });
    }

    public void cleanCharScreen() {
        // Detaching all children also drops the scene node and any preview model. The lights are
        // removed separately because lights are not children.
        guiSceneNode.detachAllChildren();
        guiSceneNode.removeLight(sl);
        torchNode.removeFromParent();
        guiSceneNode.removeLight(fakeTorch);
        selectedCharacter = null;
        selectedItem = null;
        model = null;
        // Viewport processors are cleared and the camera reset, so the next screen starts without
        // this screen's post-processing.
        app.getViewPort().clearProcessors();
        Storage.getClientSideGameManager().resetCam();
        // A second pass removes any lights still left on guiSceneNode beyond sl and fakeTorch.
        for (Light light : guiSceneNode.getLocalLightList()) {
            guiSceneNode.removeLight(light);
        }
        if (scene != null) {
            for (Light light : scene.getLocalLightList()) {
                scene.removeLight(light);
            }
        }
    }

    public SavablePlayer getSelectedCharacter() {
        return selectedCharacter;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        try {
            // The previous preview and selection are cleared before the new lookup.
            removeModel();
            clearSelection();
            // A missing key gives null here. The NullPointerException on the next lines is logged,
            // and selectedItem is still reset.
            SavablePlayer c = (SavablePlayer) characterList.getList().get(selectedItem);
            selectedCharacter = c;
            this.selectedItem = selectedItem;
            // Race and template are stored as numbers and used as ordinals into the enum values.
            // NpcEnum.valueOf needs a constant with the same name as the template.
            RaceEnum race = RaceEnum.values()[(int) selectedCharacter.getValue(ObjectStateEnum.RACE.name())];
            TemplateEnum template = TemplateEnum.values()[(int) selectedCharacter.getValue(ObjectStateEnum.TEMPLATE.name())];
            loadModel(template.genModelName(race), NpcEnum.valueOf(template.name()), selectedCharacter.isPermaKilled(), true);
            charName.getRenderer(TextRenderer.class).setText(c.getName());
            Storage.getSoundsManager().playSoundFromList("button_click");
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    public TemplateEnum getSelectedTemplate() {
        return selectedTemplate;
    }

    public void setSelectedTemplate(TemplateEnum selectedTemplate) {
        this.selectedTemplate = selectedTemplate;
    }

    public Spatial getModel() {
        return model;
    }

    public void setModel(Spatial model) {
        this.model = model;
    }

    public NiftyCharacterList getCharacterList() {
        return characterList;
    }

    public void setCharacterList(NiftyCharacterList characterList) {
        this.characterList = characterList;
    }

    public SpotLight getSl() {
        return sl;
    }

    public void setSl(SpotLight sl) {
        this.sl = sl;
    }

    public void onStartScreen() {

        // Busy-wait until the game manager has been created
        while (GameManager.mod == null) {
        }
        // The game manager prepares the character scene before the enqueued scene setup and the
        // list rebuild run.
        GameManager.mod.initialiseScreenCharacterScene(this);
        intialiseScene();
        updateCharacterListFromAccount();
        // This needs characterList to be non-null, so the "winCharCENTER" container must exist in
        // the first rebuild.
        selectFirstCharOfList();
    }

    public void intialiseScene() {
        app.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                NiftyManager.nMod.infoText.setText("");
                // The shared info text is moved onto the GUI node with empty text. onEndScreen
                // removes it again.
                app.getGuiNode().attachChild(NiftyManager.nMod.infoText);
                guiSceneNode.attachChild(scene);
                guiSceneNode.addLight(sl);
                app.getRootNode().attachChild(guiSceneNode);
                if (popupPanel.getElement().isVisible()) {
                    // A popup left open from an earlier visit is closed.
                    closePopup("1");
                }
                ((ClientSideGameManager) Storage.getGameManager()).setUpCamForGUI();
                // The camera sits at (0, 1, 8) looking at (0, 0.5, 0), where loadModel places the
                // preview.
                app.getCamera().setLocation(new Vector3f(0, 1, 8));
                app.getCamera().lookAt(new Vector3f(0, 0.5f, 0), Vector3f.UNIT_Y);
                return null;
            }
        });
    }

    public void selectFirstCharOfList() {
        // The first key in the map's iteration order is chosen. On an empty list nothing is
        // selected and no model is loaded.
        if (!characterList.getList().isEmpty()) {
            setSelectedItem((String) characterList.getList().keySet().iterator().next());
        }
    }

    public void onEndScreen() {
        app.enqueue(new Callable() {
            @Override
            public Object call() throws Exception {
                cleanCharScreen();
                // The template choice is reset along with the scene, so it does not carry over to
                // the next visit.
                selectedTemplate = null;
                // guiSceneNode leaves the root only after cleanCharScreen has emptied it on the
                // same render-thread task.
                app.getRootNode().detachChild(guiSceneNode);
                NiftyManager.nMod.infoText.removeFromParent();
                if (popupPanel.getElement().isVisible()) {
                    closePopup("1");
                }
                return null;
            }
        });
    }

    @Override
    public void updateInteractMode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        this.nifty = nifty;
        this.screen = screen;
        // The element name must match the screen layout. If it is absent, charName stays null and
        // setSelectedItem's label update fails into its catch block.
        charName = screen.findElementByName("txt_CharName");
    }
}
