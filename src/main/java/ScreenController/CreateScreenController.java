/*
 * Runs a character-creation screen. On start it prepares the scene, adds or removes a particle
 * effect on the GUI node according to the hardcore flag, clears the name field and loads the
 * Guardian template. loadTemplate fills screen elements, found by names prefixed with
 * "CreateScreen_", with the chosen template's class art, god, six skills, mark skill, allowed
 * weapons and armors, then swaps the preview model. createCharacter checks the typed name, builds
 * a player with gear for the template plus two potions and two runes, stores it in the shared
 * account, saves it and returns to the character screen. selectedTemplate links the two:
 * loadTemplate sets it and createCharacter reads it, so a template must be loaded before creation.
 */
package ScreenController;

import Enum.ArmorMaterialEnum;
import Enum.FactionEnum;
import Enum.NpcEnum;
import Enum.RaceEnum;
import Enum.SkillEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import GUI.NiftyModule;

import Item.ConsommableItem;
import Item.Potion;
import Item.Rune;

import Manager.GameManager;

import Serialization.SavablePlayer;

import Tools.DataManager;
import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import de.lessvoid.nifty.controls.TextField;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;

import java.util.logging.Level;

/**
 * Uses the superclass for app, screen, nifty, selectedTemplate and the tl, gotoScreen, loadModel,
 * removeModel and intialiseScene helpers, and overrides its screen start and end hooks.
 */
public class CreateScreenController extends CharacterScreenController {

    /**
     * Built once per controller and reused on every screen visit. onStartScreen attaches this
     * object, and both hooks detach it by the name "permaDeathEffect", so the name set in the
     * constructor must stay in step with those calls.
     */
    final ParticleEmitter guiNodePermaDeathEffect;

    public CreateScreenController(SimpleApplication app) {
        super(app);
        // Takes the child named "Emitter" from the loaded model. The casts throw
        // ClassCastException if the model root is not a Node or that child is not a
        // ParticleEmitter.
        guiNodePermaDeathEffect = (ParticleEmitter) ((Node) app.getAssetManager().loadModel("Models/FX/Lanterne_FX.j3o")).getChild("Emitter");
        // Anchors the emitter from the top-right corner of the GUI camera. For example, a 1280x720
        // view places it at x = 1280 - 435 = 845 and y = 720 - 73 = 647, with z = 1.
        guiNodePermaDeathEffect.setLocalTranslation(app.getGuiViewPort().getCamera().getWidth() - 435, app.getGuiViewPort().getCamera().getHeight() - 73, 1);
        guiNodePermaDeathEffect.setLocalScale(50);
        // Local-space particles follow the emitter's own transform, and the Gui bucket draws them
        // in screen pixels with the rest of the GUI, which is why the scale is 50.
        guiNodePermaDeathEffect.setInWorldSpace(false);
        guiNodePermaDeathEffect.setQueueBucket(RenderQueue.Bucket.Gui);
        guiNodePermaDeathEffect.setFaceNormal(Vector3f.UNIT_Z);
        guiNodePermaDeathEffect.setRotateSpeed(5);
        guiNodePermaDeathEffect.setEndSize(2);
        guiNodePermaDeathEffect.setParticlesPerSec(60);
        guiNodePermaDeathEffect.setName("permaDeathEffect");
    }

    /**
     * Update template values on screen (desc,stats,model etc).
     * @param chosenTemplateName
     */
    public void loadTemplate(String chosenTemplateName) {
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
        // onStartScreen passes "Guardian".
        selectedTemplate = TemplateEnum.valueOf(chosenTemplateName);
        String screenName = "CreateScreen";

        //chosen template
        Element sceneElem = screen.findElementByName(screenName + "_" + "template_name");
        // The image path is built from the lowercased constant name, for example Guardian gives
        // Interface/Gui/CreateScreen/GUI-class_guardian.png.
        NiftyImage image = nifty.createImage("Interface/Gui/CreateScreen/GUI-class_"+selectedTemplate.name().toLowerCase()+".png", false);
        ((ImageRenderer) sceneElem.getRenderer(ImageRenderer.class)).setImage(image);
        // The parent is laid out again after each content change so the new image or text takes
        // effect.
        sceneElem.getParent().layoutElements();

        //init template desc
        sceneElem = screen.findElementByName(screenName + "_" + "template_desc");
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setText(selectedTemplate.getGeneralDesc());
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setLineWrapping(true);
        sceneElem.getParent().layoutElements();

        //set god
        sceneElem = screen.findElementByName(screenName + "_" + "template_god");
        image = nifty.createImage("Interface/Gui/CreateScreen/GUI-"+selectedTemplate.getGod().toLowerCase()+"_info.png", false);
        ((ImageRenderer) sceneElem.getRenderer(ImageRenderer.class)).setImage(image);
        sceneElem.getParent().layoutElements();

        //set god desc
        sceneElem = screen.findElementByName(screenName + "_" + "template_god_desc");
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setText(selectedTemplate.getGodDesc());
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setLineWrapping(true);
        sceneElem.getParent().layoutElements();

        //starting template skills
        SkillEnum skill;
        // Reads exactly the first six entries of getSkills(). Fewer than six throws
        // ArrayIndexOutOfBoundsException, and any extra entries are not shown.
        for (int i = 0; i < 6; i++) {
            skill = selectedTemplate.getSkills()[i];
            sceneElem = screen.findElementByName(screenName + "_" + "skill_" + i);
            image = nifty.createImage("Interface/Skills/" + skill.name() + ".png", false);
            ((ImageRenderer) sceneElem.getRenderer(ImageRenderer.class)).setImage(image);
            sceneElem.getParent().layoutElements();

            sceneElem = screen.findElementByName(screenName + "_" + "skill_name_" + i);
            ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setText(skill.name());
            ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setLineWrapping(true);
            sceneElem.getParent().layoutElements();

            // These element ids have no underscore before the index, unlike skill_name_, so the
            // layout must use ids such as CreateScreen_skill_desc3.
            sceneElem = screen.findElementByName(screenName + "_" + "skill_desc" + i);
            ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setText(skill.getDesc());
            ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setLineWrapping(true);
            sceneElem.getParent().layoutElements();
        }

        //init mark
        sceneElem = screen.findElementByName(screenName + "_" + "skill_7");
        // The mark fills the elements with index 7, not the next loop index 6, and its title is
        // built from the god's name rather than the skill name.
        image = nifty.createImage("Interface/Skills/" + selectedTemplate.getMarkSkillEnum().name() + ".png", false);
        ((ImageRenderer) sceneElem.getRenderer(ImageRenderer.class)).setImage(image);
        sceneElem.getParent().layoutElements();

        //mark name
        sceneElem = screen.findElementByName(screenName + "_" + "skill_name_" + 7);
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setText("Mark of " + selectedTemplate.getGod());
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setLineWrapping(true);
        sceneElem.getParent().layoutElements();

        //mark desc
        sceneElem = screen.findElementByName(screenName + "_" + "skill_desc" + 7);
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setText(selectedTemplate.getMarkSkillEnum().getDesc());
        ((TextRenderer) sceneElem.getRenderer(TextRenderer.class)).setLineWrapping(true);
        sceneElem.getParent().layoutElements();

        //allowed stuffs
        for (int i = 0; i < 5; i++) {
            // Every slot is hidden first so that icons from the previous template do not remain.
            // Only slots filled below are shown again. Indexes 0 to 4 are reset here, so the
            // layout is expected to hold five of each.
            screen.findElementByName(screenName + "_" + "armor_" + i).setVisible(false);
            screen.findElementByName(screenName + "_" + "weapon_" + i).setVisible(false);
        }

        //weapons
        int j = 0;
        // j hands out weapon slots in enum order. An item takes one slot each time the selected
        // template appears in its template list, provided its slot is a weapon slot.
        for (StuffEnum stuff : StuffEnum.values()) {
            for (TemplateEnum temp : stuff.getTemplateList()) {
                if (stuff.getSlot().isWeapon() && temp.equals(selectedTemplate)) {
                    sceneElem = screen.findElementByName(screenName + "_" + "weapon_" + j);
                    // The item name is turned into an icon file name by replacing spaces with
                    // underscores, lowercasing it and adding a "1" suffix. For example, "Short
                    // Sword" gives ICO-short_sword1.png.
                    String stuffName = stuff.getName().replace(" ", "_");
                    image = nifty.createImage("Interface/Hud/Item/ICO-" + stuffName.toLowerCase() + "1.png", false);
                    ((ImageRenderer) sceneElem.getRenderer(ImageRenderer.class)).setImage(image);
                    sceneElem.setVisible(true);
                    sceneElem.getParent().layoutElements();
                    j++;
                }
            }
        }

        //armors
        int i = 0;
        // Armor slots use their own counter i, filled in ArmorMaterialEnum order in the same way
        // as the weapons.
        for (ArmorMaterialEnum armor : ArmorMaterialEnum.values()) {
            TemplateEnum[] templateList = armor.getTemplateList();
            for (TemplateEnum template : templateList) {
                if (template.equals(selectedTemplate)) {
                    //show icon of allowed armor
                    sceneElem = screen.findElementByName(screenName + "_" + "armor_" + i);
                    // Leather uses the variant-0 icon for every template except Priest. For
                    // example, Executor gets ICO-leather_armor0.png, while Priest and every other
                    // material get the _armor1 icon.
                    if (armor.equals(ArmorMaterialEnum.LEATHER) && !selectedTemplate.equals(TemplateEnum.Priest)) {
                        image = nifty.createImage("Interface/Hud/Item/ICO-" + armor.name().toLowerCase() + "_armor0.png", false);
                    } else {
                        image = nifty.createImage("Interface/Hud/Item/ICO-" + armor.name().toLowerCase() + "_armor1.png", false);
                    }
                    ((ImageRenderer) sceneElem.getRenderer(ImageRenderer.class)).setImage(image);
                    sceneElem.setVisible(true);
                    sceneElem.getParent().layoutElements();
                    i++;
                }
            }
        }

        //load new scene
        removeModel();
        // The previous preview model is removed first. NpcEnum.valueOf needs an NpcEnum constant
        // with exactly the template's name, otherwise it throws IllegalArgumentException.
        loadModel(selectedTemplate.genModelName(RaceEnum.Human), NpcEnum.valueOf(selectedTemplate.name()), false, false);
    }

    /**
     * Finds a TextField by id on the current screen and gives it input focus.
     */
    public void setFocusTo(String fieldName) {
        ((TextField) nifty.getCurrentScreen().findNiftyControl(fieldName, TextField.class)).setFocus();
    }

    /**
     * called on Create
     */
    public void createCharacter() {
        // Any exception during creation is logged and not rethrown, so the user stays on this
        // screen without navigating away.
        try {
            //vars
            String pName = ((TextField) nifty.getCurrentScreen().findNiftyControl("CreateScreen_textField", TextField.class)).getText();

            //security checks
            if (pName.equalsIgnoreCase("")) {
                // An empty name gets its own message. Names of one or two characters fall through
                // to the generic rejection below.
                tl("Choose a character name first !", Level.CONFIG);
                return;
            } else if (pName.length()<3){
                tl("Non authorized name, please try again", Level.CONFIG);
                return;
            }
            // Every character must pass Character.isLetter, so digits, spaces and punctuation are
            // rejected while letters from any script pass. For example, "Élise" is accepted and
            // "Bob2" is refused.
            char[] test = pName.toCharArray();
            for(Character c:test){
                if(!Character.isLetter(c)){
                    tl("Non authorized name, please try again", Level.CONFIG);
                    return;
                }
            }
            // Names are compared without regard to case, so "ARTHUR" is refused if "Arthur"
            // exists. The new entry is still stored under the name exactly as typed.
            for (String sp : NiftyModule.savableAccount.getPlayers().keySet()) {
                if (sp.equalsIgnoreCase(pName)) {
                    tl(pName + " already exists !", Level.CONFIG);
                    return;
                }
            }
            // Every new character is created with the Merals faction, the Human race and the
            // current value of GameManager.GAME_HARDCORE.
            SavablePlayer player = new SavablePlayer(pName, FactionEnum.Merals, RaceEnum.Human, selectedTemplate, 1, GameManager.GAME_HARDCORE);

            //add stuffs depending on template
            String template = selectedTemplate.getMainStat().getDisplayText();
            TemplateEnum customTemplate = selectedTemplate;
            ArmorMaterialEnum armorMat = null;
            // Each of the five listed templates gets four armor pieces of one material and one or
            // two weapons. Any other template gets no starting gear, and armorMat stays null.
            if (customTemplate.equals(TemplateEnum.Guardian)) {
                armorMat = ArmorMaterialEnum.PLATE;
                player.addArmorToInv(template, StuffEnum.ARMOR, armorMat);
                player.addArmorToInv(template, StuffEnum.HELM, armorMat);
                player.addArmorToInv(template, StuffEnum.BOOTS, armorMat);
                player.addArmorToInv(template, StuffEnum.GLOVES, armorMat);
                player.addWeaponToInv(template, StuffEnum.SWORD, 0);
                player.addWeaponToInv(template, StuffEnum.SHIELD, 0);
            } else if (customTemplate.equals(TemplateEnum.Warrior)) {
                armorMat = ArmorMaterialEnum.CHAIN;
                player.addArmorToInv(template, StuffEnum.ARMOR, armorMat);
                player.addArmorToInv(template, StuffEnum.HELM, armorMat);
                player.addArmorToInv(template, StuffEnum.BOOTS, armorMat);
                player.addArmorToInv(template, StuffEnum.GLOVES, armorMat);
                player.addWeaponToInv(template, StuffEnum.THAXE, 0);
            } else if (customTemplate.equals(TemplateEnum.Archmage)) {
                armorMat = ArmorMaterialEnum.CLOTH;
                player.addArmorToInv(template, StuffEnum.ARMOR, armorMat);
                player.addArmorToInv(template, StuffEnum.HELM, armorMat);
                player.addArmorToInv(template, StuffEnum.BOOTS, armorMat);
                player.addArmorToInv(template, StuffEnum.GLOVES, armorMat);
                player.addWeaponToInv(template, StuffEnum.STAFF, 0);
            } else if (customTemplate.equals(TemplateEnum.Priest)) {
                armorMat = ArmorMaterialEnum.LEATHER;
                player.addArmorToInv(template, StuffEnum.ARMOR, armorMat);
                player.addArmorToInv(template, StuffEnum.HELM, armorMat);
                player.addArmorToInv(template, StuffEnum.BOOTS, armorMat);
                player.addArmorToInv(template, StuffEnum.GLOVES, armorMat);
                player.addWeaponToInv(template, StuffEnum.HAMMER, 0);
            } else if (customTemplate.equals(TemplateEnum.Executor)) {
                armorMat = ArmorMaterialEnum.LEATHER;
                player.addArmorToInv(template, StuffEnum.ARMOR, armorMat);
                player.addArmorToInv(template, StuffEnum.HELM, armorMat);
                player.addArmorToInv(template, StuffEnum.BOOTS, armorMat);
                player.addArmorToInv(template, StuffEnum.GLOVES, armorMat);
                player.addWeaponToInv(template, StuffEnum.DAGGER, 0);
                // The Executor is the only template given two weapons, with the axe passed index 1
                // where every other weapon call passes 0.
                player.addWeaponToInv(template, StuffEnum.AXE, 1);
            }

            //adding stuffs
            Potion pot = new Potion(1, 3, 0, SkillEnum.Heal, 1f);
            // The two potions and two runes take consecutive inventory slot indexes 10 to 13, each
            // set before the item is added.
            pot.setSlotIndex(10);
            player.getInventory().addItem(pot.getSavableItem());

            pot = new Potion(1, 3, 1, SkillEnum.Energy, 1f);
            pot.setSlotIndex(11);
            player.getInventory().addItem(pot.getSavableItem());

            // The rune kind is passed as an enum ordinal, so reordering ConsommableEnum changes
            // which rune is given.
            Rune rune = new Rune(ConsommableItem.ConsommableEnum.Rune_Soul.ordinal(), 1);
            rune.setSlotIndex(12);
            player.getInventory().addItem(rune.getSavableItem());


            rune = new Rune(ConsommableItem.ConsommableEnum.Rune_Portal.ordinal(), 1);
            rune.setSlotIndex(13);
            player.getInventory().addItem(rune.getSavableItem());
            //adding stuffs end


            player.updateStats();

            //add player to savable account.
            NiftyModule.savableAccount.getPlayers().put(pName, player);
            //save to disk
            DataManager.saveAccount(NiftyModule.savableAccount);

            //refresh to select char screen
            tl("New Character successfully created !", Level.CONFIG);
            // Navigation happens only after the account has been saved. An exception earlier in
            // the method skips it.
            gotoScreen("CharacterScreen");

        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }

    }

    @Override
    public void onEndScreen() {
        // Removes the effect from the shared GUI node so it does not stay on screen after leaving,
        // then runs the superclass teardown.
        app.getGuiNode().detachChildNamed("permaDeathEffect");
        super.onEndScreen();
    }

    @Override
    public void onStartScreen() {
        // The scene is set up through the game module before the local scene initialisation, in
        // that order.
        GameManager.mod.initialiseScreenCharacterScene(this);
        intialiseScene();
        // The perma-death marker and the particle effect both follow the hardcore flag.
        screen.findElementByName("CreateScreen_permaDeath").setVisible(GameManager.GAME_HARDCORE);
        if (GameManager.GAME_HARDCORE) {
            app.getGuiNode().attachChild(guiNodePermaDeathEffect);
        } else {
            // Detaching by name also covers an effect left attached from an earlier visit.
            app.getGuiNode().detachChildNamed("permaDeathEffect"); //no need for FX
        }

        //clear name textfield
        ((TextField) screen.findNiftyControl("CreateScreen_textField", TextField.class)).setText("");

        // Loading a default template also sets selectedTemplate, so createCharacter has a template
        // even if the user never picks one.
        loadTemplate("Guardian");

        //hide the usable markers of all templates
        screen.findElementByName("usable_Guardian").hide();
        // Together with the Guardian marker above, all five template markers are hidden each time
        // the screen starts.
        screen.findElementByName("usable_Archmage").hide();
        screen.findElementByName("usable_Warrior").hide();
        screen.findElementByName("usable_Priest").hide();
        screen.findElementByName("usable_Executor").hide();
    }

    /**
     * Returns the same emitter instance that this controller attaches to the GUI node, typed as a
     * Spatial.
     */
    public Spatial getGuiNodePermaDeathEffect() {
        return guiNodePermaDeathEffect;
    }
}
