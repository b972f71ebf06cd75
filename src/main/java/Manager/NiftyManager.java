/*
 * Builds every screen of the game's Nifty GUI with the Nifty builder API, and offers small helpers
 * that find elements on the shown screen and change their text or visibility. The constructor
 * first creates one controller per screen, then the shared NiftyModule held in the static nMod,
 * then builds and attaches the menu screens, so every build method can reach nMod.getNifty() and
 * hand its controller to the screen it describes. Each screen is written as nested anonymous
 * builder subclasses whose instance initializers run as they are created, and build(...) turns
 * that tree into a Screen at the end. The HUD screen is built on its own by buildNewHudScreen,
 * which reads the current player and the static GameManager.mod and fills niftySkillList; the
 * skill lookup and tooltip methods at the end read that map.
 */
package Manager;

import Entity.Player;

import Enum.SkillEnum;
import Enum.TemplateEnum;

import GUI.NiftyBackedItem;
import GUI.NiftyButton;
import GUI.NiftyCharacterList;
import GUI.NiftyChatBox;
import GUI.NiftyGameSettingsWindow;
import GUI.NiftyMiniGroupSlot;
import GUI.NiftyModule;
import GUI.NiftyScreenWindow;
import GUI.NiftySkill;
import GUI.NiftyTextBox;
import GUI.NiftyWindow;

import Interaction.Quest;

import Mod.ClassicMod;
import Mod.DefenseMod;
import Mod.PvpMod;

import ScreenController.CharacterScreenController;
import ScreenController.CreateScreenController;
import ScreenController.DefaultScreenController;
import ScreenController.HudScreenController;
import ScreenController.LoadScreenController;
import ScreenController.OptionScreenController;
import ScreenController.StartScreenController;

import Skill.AbstractSkill;

import Tools.DataManager;

import com.jme3.app.SimpleApplication;
import com.jme3.font.BitmapFont;
import com.jme3.system.AppSettings;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.controls.checkbox.builder.CheckboxBuilder;
import de.lessvoid.nifty.controls.slider.builder.SliderBuilder;
import de.lessvoid.nifty.controls.textfield.builder.TextFieldBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class aim is to manage all interaction with Gui.That's why it has to be
 * abstract to avoid having Gui in the code in other class
 */
public final class NiftyManager extends AbstractManager {

    /**
     * Screen size read while the screens are built. Positions such as width / 2 - 69 are turned
     * into fixed strings at that moment, so a later change of window size does not move elements
     * of screens that were already built; they only change when a screen is built again.
     */
    public AppSettings settings;
    /**
     * Windows by name
     */
    public HashMap<String, NiftyWindow> niftyWindowList = new HashMap<String, NiftyWindow>();
    /**
     * Static, so every instance shares one module, and each new NiftyManager replaces it. Every
     * build method and getElement call nMod.getNifty(), so the field must hold a module before the
     * first screen is built; the constructor assigns it before attaching any screen.
     */
    public static NiftyModule nMod;
    /**
     * ScreenControllers
     */
    public final StartScreenController startScreenController;
    /**
     * Controllers are final and set exactly once in the constructor, before any screen is built,
     * because each build method passes its controller to controller(...), and some also take its
     * popup panel or call bind on it once the screen exists.
     */
    public final CharacterScreenController characterScreenController;
    public final LoadScreenController loadScreenController;
    /**
     * Used only by buildNewHudScreen, which registers the three mini group slots through it, adds
     * its popup panel to the popup layer and binds it to the finished HUD screen.
     */
    public final HudScreenController hudScreenController;
    public final OptionScreenController optionScreenController;
    public final CreateScreenController createScreenController;
    /**
     * Array of skill (to update picture, cooldown...)
     */
    public final TreeMap<String, NiftySkill> niftySkillList = new TreeMap<String, NiftySkill>();

    /**
     * Builds the screen controllers and attaches the menu screens
     *
     * @param app current SimpleApplication
     * @param settings settings to give window Size
     * @param font font given to the Nifty module
     */
    public NiftyManager(final SimpleApplication app, AppSettings settings, BitmapFont font) {
        super(app);
        this.setEnabled(true);
        // Stored before any screen is built below, because buildCharScreen, buildCreateScreen and
        // the HUD read settings.getWidth() and settings.getHeight() to compute element positions;
        // built any earlier, those reads would have no settings to use.
        this.settings = settings;

        /**
         * ScreenController init
         */
        startScreenController = new StartScreenController(app);
        // All six controllers are created here, ahead of the module and the screens, since the
        // screen builders below only take references to them and call methods such as
        // getPopupPanel() while building.
        characterScreenController = new CharacterScreenController(app);
        loadScreenController = new LoadScreenController(app);
        optionScreenController = new OptionScreenController(app);
        hudScreenController = new HudScreenController(app);
        createScreenController = new CreateScreenController(app);

        /**
         * BUILD NIFTY MODULE CONTAINER
         */
        nMod = new NiftyModule(app, false, false, settings, font);

        /**
         * ATTACH EMPTY SCREENS
         */
        nMod.attachNiftyScreen(buildStartScreen());
        // Screens are attached after nMod is assigned, because each build call uses
        // nMod.getNifty() itself; placed before the module creation, these calls would have no
        // module to reach. The HUD screen is not built here, as it needs the player's skills and
        // the game mode.
        nMod.attachNiftyScreen(buildOptionScreen());
        nMod.attachNiftyScreen(buildCharScreen());
        nMod.attachNiftyScreen(buildConnectScreen());
        nMod.attachNiftyScreen(buildCreditsScreen());
        nMod.attachNiftyScreen(buildCreateScreen());
        nMod.attachNiftyScreen(buildLoadScreen());
        // LdScreen is attached last; unlike the others it creates its own DefaultScreenController
        // instead of using one of the final controller fields.
        nMod.attachNiftyScreen(buildLdScreen());
    }

    /**
     * Shows or hides the named element of the current screen
     */
    public void toggleWindow(String name) {
        System.out.println("toggleWindow() : " + name);
        // The lookup only searches the screen currently shown, so a name that exists only on
        // another screen is not found; callers must make sure the right screen is active first.
        Element niftyElement = getElement(name);
        // Visibility and the enabled state are switched together: a hidden window also stops
        // taking input, and a shown one accepts it again. Two calls in a row bring the element
        // back to its first state, so callers that want a fixed state must know the current one.
        if (niftyElement.isVisible()) {
            niftyElement.setVisible(false);
            niftyElement.disable();
        } else {
            niftyElement.setVisible(true);
            niftyElement.enable();
        }
    }

    /**
     * Every by-name lookup in this class goes through here, so it depends on which screen Nifty is
     * showing when called, not on which screen built the element. Names such as screenLine or
     * questFrame only resolve while the HUD is the current screen.
     */
    public Element getElement(String name) {
        return nMod.getNifty().getCurrentScreen().findElementByName(name);
    }

    /**
     * Only meaningful for text elements, those built with text(new TextBuilder(...)) such as
     * txt_CharName or screenLine; the element must also be on the current screen for getElement to
     * find it.
     */
    public TextRenderer getTextRenderer(String name) {
        return getElement(name).getRenderer(TextRenderer.class);
    }

    /**
     * Writes straight to an element the caller already holds, so it skips the by-name search and
     * works whichever screen is current.
     */
    public void setTextToRenderer(Element element, String string) {
        element.getRenderer(TextRenderer.class).setText(string);
    }

    /**
     * By-name form: resolves the element on the current screen through getTextRenderer, then
     * replaces its whole text with the given string.
     */
    public void setTextToRenderer(String element, String string) {
        getTextRenderer(element).setText(string);
    }

    /**
     * Updates the quest window for the player and toggles it
     */
    public void showQuestDialog(Quest quest, Player player) {
        // The quest window is filled with the quest and the player's name before the toggle, so it
        // already has the new content when it appears. If questFrame is already visible, the
        // toggle hides it even though its content was just updated.
        NiftyModule.quest.updateQuest(quest, player.getName());
        this.toggleWindow("questFrame");
    }

    /*****************************************************************
     *
     * ################### SCREEN BUILDER ###################
     *
     *****************************************************************
     */
    public Screen buildCharScreen() {
        //Number of character available in screen
        final TreeMap charList = new TreeMap();

        // The whole screen tree is declared inside the instance initializer of an anonymous
        // ScreenBuilder and turned into a Screen by build(...) at the end. charList, created just
        // above, is still empty here and is only handed to the character list builder.
        final Screen charscreen = new ScreenBuilder("CharacterScreen") {
            {
                // Methods named by this screen's buttons, such as createChar(), supprChar(),
                // leaveServer() and join(), are resolved on this controller.
                controller(characterScreenController);
                /*----------------------------------------------------------------------
                 *----------------------Background-----------------------------------
                 *----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        // Absolute layout, so every child is placed by its own x and y in pixels
                        // instead of being stacked.
                        childLayoutAbsolute();
                        // Fades the layer in over 300 ms when the screen starts, from alpha #0 to
                        // #f; the end effect below runs the same fade in reverse when the screen
                        // is left.
                        onStartScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#0");
                                effectParameter("end", "#f");
                            }
                        });
                        onEndScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#f");
                                effectParameter("end", "#0");
                            }
                        });

                        // The empty character frame sits at 40,20 and is added first; the
                        // full-size border image added next is drawn over it.
                        image(new ImageBuilder() {
                            {
                                x("40");
                                y("20");
                                filename("/Interface/Gui/SelectScreen/GUI-character_frame_empty.png");
                            }
                        });

                        // Stretched to 100% width and height of the layer, so the border frames
                        // the screen whatever the window size is.
                        image(new ImageBuilder() {
                            {
                                width("100%");
                                height("100%");
                                filename("/Interface/Gui/GUI-border_fade.png");
                            }
                        });
                    }
                });

                /*----------------------------------------------------------------------
                 *----------------------Character Display---------------------------------
                 *----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        // Second layer, drawn above the background, with the same 300 ms fade in
                        // and out so both layers appear and vanish together.
                        childLayoutAbsolute();
                        onStartScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#0");
                                effectParameter("end", "#f");
                            }
                        });
                        onEndScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#f");
                                effectParameter("end", "#0");
                            }
                        });

                        // Fixed 285 by 600 box at 60,100 that holds the character list. The
                        // centered child layout places the list in the middle, and
                        // visibleToMouse(false) keeps the box itself from catching mouse events
                        // meant for the list.
                        panel(new PanelBuilder("winCharCENTER") {
                            {
                                x("60");
                                y("100");
                                width("285");
                                height("600");
                                childLayoutCenter();
                                visibleToMouse(false);

                                // The controller keeps this list builder so it can work with it
                                // after the screen exists; the list is built to fill its box and
                                // starts from the still empty charList.
                                characterScreenController.setCharacterList(new NiftyCharacterList("NiftyList", "100%", "100%", charList));
                                // The builder added here is the same object just stored in the
                                // controller, so the screen and the controller refer to one list.
                                panel(characterScreenController.getCharacterList());
                            }
                        });
                        /******************************************************************************************************************
                         *------------------------------------CHARACTER MENU---------------------------------------------------------------
                         ******************************************************************************************************************
                         */
                        panel(new PanelBuilder() {
                            {
                                // Menu column at 135,715 with a fixed y, not derived from the
                                // window height, unlike the PLAY button and the name text below.
                                childLayoutAbsolute();
                                width("285");
                                height("*");
                                x("135");
                                y("715");

                                //Create character button
                                NiftyButton b = new NiftyButton("Create", "138", "50", "createChar()", 0);
                                // The button is added before x and y are set; this works because a
                                // builder only becomes an element when build(...) runs at the end
                                // of the screen, reading whatever values it holds then.
                                panel(b);
                                b.x("0");
                                b.y("0");

                                //Delete character button
                                NiftyButton bs = new NiftyButton("Delete", "138", "50", "supprChar()", 0);
                                // Buttons are 50 px high and placed every 60 px, giving y 0, 60
                                // and 120 with a 10 px gap between them.
                                panel(bs);
                                bs.x("0");
                                bs.y("60");

                                //Leave server button
                                NiftyButton bd = new NiftyButton("Back", "138", "50", "leaveServer()", 0);
                                panel(bd);
                                bd.x("0");
                                bd.y("120");

                            }
                        });

                        //100 is the bottom margin
                        //90 is the buttonMenu margin
                        NiftyButton button = new NiftyButton("PLAY", "138", "50", "join()", 0);
                        // Added first and positioned afterwards, in the same way as the menu
                        // buttons.
                        panel(button);
                        // Centers the 138 px button horizontally: x = width / 2 - 69, so a 1280
                        // wide window gives 640 - 69 = 571.
                        button.x(settings.getWidth() / 2 - Integer.parseInt("138") / 2 + "");
                        // y = height - 90, so a 720 high window puts the top of the 50 px button
                        // at 630 and its bottom at 680.
                        button.y((settings.getHeight() - 100 + 10) + "");

                        // Starts empty and is filled later through its id txt_CharName, for
                        // example by setTextToRenderer; anything that writes the chosen name must
                        // use this exact id.
                        text(new TextBuilder("txt_CharName") {
                            {
                                valignTop();
                                alignCenter();
                                color(Color.WHITE);
                                height("25");
                                width("100%");
                                text("");
                                font("Interface/Fonts/ChaosScore.fnt");
                                textHAlignCenter();
                                textVAlignCenter();
                                x("0");
                                // y = height - 125, for example 595 on a 720 high window; with its
                                // 25 px height the text ends at 620, 10 px above the PLAY button
                                // at 630.
                                y((settings.getHeight() - 200 + 75) + "");
                            }
                        });
                    }
                });

                /*------------------------
                 *------Pop up--------
                 *-------------------------
                 */
                layer(new LayerBuilder("layer2") {
                    {
                        // The popup layer is added last so it is drawn above both other layers;
                        // its centered layout puts the controller's popup panel in the middle of
                        // the screen.
                        childLayoutCenter();
                        panel(characterScreenController.getPopupPanel());
                    }
                });
            }
        }.build(nMod.getNifty());
        // Called after build(...) returns, because the controller needs the finished Screen, which
        // does not exist while the builder's initializer is still running.
        characterScreenController.bind(nMod.getNifty(), charscreen);
        return charscreen;
    }

    public Screen buildConnectScreen() {
        // Connect screen: a fixed 900 by 550 window with an address field and Connect and Back
        // buttons, run by the same controller as the start and credits screens.
        return new ScreenBuilder("ConnectScreen") {
            {
                controller(startScreenController);
                /*----------------------------------------------------------------------
                 *----------------------HUD Background
                 *
                 *.----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        childLayoutCenter();
                        panel(new PanelBuilder() {
                            {
                                // The window image is the background; backgroundColor #0000 adds
                                // nothing over it because its alpha is zero.
                                backgroundImage("/Interface/Gui/GUI-window_main.jpg");
                                backgroundColor("#0000");
                                height("550");
                                width("900");
                                childLayoutAbsolute();
                                image(new ImageBuilder() {
                                    {
                                        childLayoutCenter();
                                        filename("/Interface/Gui/GUI-main_frame_joinTxt.png");
                                        width("441");
                                        height("96");
                                        x("230");
                                        // y is a percentage of the 550 px window, so 48% puts the
                                        // image top near 264.
                                        y("48%");
                                    }
                                });
                                panel(new PanelBuilder() {
                                    {
                                        childLayoutAbsolute();
                                        x("0");
                                        // 64% of 550 is about 352, just under the join text image,
                                        // and height * lets the row take the remaining space.
                                        y("64%");
                                        width("100%");
                                        height("*");
                                        // The address field and the Connect button share this
                                        // absolute row; the text box is built with the strings IP
                                        // and localhost along with its position and size values.
                                        panel(new NiftyTextBox("IP", "", "localhost", "400", "0", "100", "50", Color.WHITE));
                                        // connect() is resolved on startScreenController, the
                                        // controller given to this screen.
                                        panel(new NiftyButton("Connect", "connect()", 1, "398", "70", "103", "34"));
                                    }
                                });
                                // Back sits at 15,493; with a height of 34 it ends at 527, inside
                                // the 550 px window. gotoScreen(StartScreen) returns to the menu.
                                panel(new NiftyButton("Back", "gotoScreen(StartScreen)", 1, "15", "493", "103", "34"));
                            }
                        });
                    }
                });
            }
        }.build(nMod.getNifty());
    }

    public Screen buildCreditsScreen() {
        // Credits screen: the same 900 by 550 window as the connect screen, holding one credits
        // image and a Back button.
        return new ScreenBuilder("CreditsScreen") {
            {
                controller(startScreenController);
                /*----------------------------------------------------------------------
                 *----------------------HUD Background
                 *
                 *.----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        childLayoutCenter();
                        panel(new PanelBuilder() {
                            {
                                backgroundImage("/Interface/Gui/GUI-window_main.jpg");
                                backgroundColor("#0000");
                                height("550");
                                width("900");
                                childLayoutAbsolute();
                                image(new ImageBuilder() {
                                    {
                                        childLayoutCenter();
                                        // The 880 px wide image at x 10 leaves 10 px on each side
                                        // of the 900 px window.
                                        filename("/Interface/Gui/GUI-Credits.png");
                                        width("880");
                                        height("224");
                                        x("10");
                                        y("235");
                                    }
                                });
                                // Same Back button and position as the connect screen, handled by
                                // startScreenController.
                                panel(new NiftyButton("Back", "gotoScreen(StartScreen)", 1, "15", "493", "103", "34"));
                            }
                        });
                    }
                });
            }
        }.build(nMod.getNifty());
    }

    /**
     * Builds one panel per option group, with a checkbox for each boolean
     * option and a slider for each float option
     */
    public Screen buildOptionScreen() {
        // Panels are generated from optionScreenController.getOptionList(), a map of group names
        // to maps of option names and values, so the layout follows whatever options the
        // controller holds at the moment the screen is built.
        return new ScreenBuilder("OptionScreen") {
            {
                // saveOption(...) and gotoScreen(...) from the two buttons below are resolved on
                // this controller.
                controller(optionScreenController);
                /*----------------------------------------------------------------------
                 *----------------------HUD Background
                 *
                 *.----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        childLayoutCenter();
                        // The window builder exposes top, main and bot parts; they are sized and
                        // filled below, and the whole window is added to the layer only at the
                        // end.
                        final NiftyScreenWindow w = new NiftyScreenWindow("winOption", "", "/Interface/Gui/GUI-window_main.jpg", "900px", "550px");

                        // top takes 45% of the window height, and bot is set to 0% further down,
                        // leaving the rest of the height to main.
                        w.top.height("45%");
                        // Counts the groups so the matching group name can be taken from keySet()
                        // by position.
                        int i = 0;
                        // Absolute layout in main, so each group panel and the two buttons are
                        // placed by explicit x and y.
                        w.main.childLayoutAbsolute();
                        //---------------------------------------------------------------------------------
                        for (final HashMap group : optionScreenController.getOptionList().values()) {
                            // toArray() is rebuilt on every pass; the key for pass i is the i-th
                            // entry of that array, converted to a String.
                            final String keyMain = optionScreenController.getOptionList().keySet().toArray()[i].toString();

                            w.main.panel(new PanelBuilder("option_" + keyMain) {
                                {

                                    // Every group panel starts 25 px below the top of main.
                                    y("25");

                                    // Groups whose name contains Graphic go in the left column at
                                    // x 90; every other group is placed at x 450.
                                    if (keyMain.contains("Graphic")) {
                                        x("90");
                                    } else {
                                        x("450");
                                    }

                                    // 38 px per option plus 30, so a group of 5 options is 5 * 38
                                    // + 30 = 220 px tall.
                                    height(38 * group.values().size() + 30 + "px");
                                    width("40%");
                                    childLayoutVertical();
                                    alignCenter();

                                    panel(new PanelBuilder() {
                                        {
                                            // The inner panel holds exactly one 38 px row per
                                            // option, so 5 options give 190 px, 30 less than its
                                            // parent.
                                            height(38 * group.values().size() + "px");
                                            width("100%");
                                            childLayoutVertical();
                                            // Plays the same role for options as i does for
                                            // groups: it picks the option name from group.keySet()
                                            // by position.
                                            int y = 0;
                                            //---------------------------------------------------------------------------------
                                            for (final Object value : group.values()) {
                                                // keyOff is the option name, used as the row label,
                                                // as the tooltip key and as part of the control id.
                                                final String keyOff = group.keySet().toArray()[y].toString();
                                                panel(new PanelBuilder("control_" + keyMain) {
                                                    {
                                                        // Each row is 38 px high, with the label and its
                                                        // control side by side in a horizontal layout.
                                                        height("38px");
                                                        width("100%");
                                                        childLayoutHorizontal();
                                                        alignCenter();
                                                        valignCenter();
                                                        // The label fills the left half of the row and shows
                                                        // the option name on a translucent background.
                                                        text(new TextBuilder() {
                                                            {
                                                                childLayoutCenter();
                                                                height("38px");
                                                                text(keyOff.toString());
                                                                color("#ffff");
                                                                width("50%");
                                                                backgroundColor("#0004");
                                                                font("Interface/Fonts/Default.fnt");
                                                                textHAlignCenter();
                                                                // Hover hints are added only to rows of groups whose
                                                                // name contains Graphic.
                                                                if (keyMain.contains("Graphic")) {
                                                                    onHoverEffect(new HoverEffectBuilder("hint") {
                                                                        {
                                                                            // Uses the option's own text from the static
                                                                            // toolTipList when it has one; otherwise every
                                                                            // Graphic option shows the same fallback hint.
                                                                            if (OptionScreenController.toolTipList.containsKey(keyOff)) {
                                                                                effectParameter("hintText", (String) OptionScreenController.toolTipList.get(keyOff));
                                                                            } else {
                                                                                effectParameter("hintText", "Reduce performance on slow configuration.");
                                                                            }
                                                                            // hintDelay 0 shows the hint at once, and offsetX
                                                                            // right places it to the right of the label.
                                                                            effectParameter("hintDelay", "0");
                                                                            effectParameter("offsetX", "right");
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });

                                                        // The control follows the runtime type of the stored
                                                        // value: a Boolean gives a checkbox ticked to that
                                                        // value, a Float gives a slider, and any other type
                                                        // gets only the label.
                                                        if (value instanceof Boolean) {
                                                            // Id check_<group>_<option>, so each checkbox name
                                                            // is distinct for each pair of group and option.
                                                            control(new CheckboxBuilder("check_" + keyMain + "_" + keyOff) {
                                                                {
                                                                    childLayoutCenter();
                                                                    height("38px");
                                                                    valignCenter();
                                                                    checked((Boolean) value);
                                                                }
                                                            });
                                                        } else if (value instanceof Float) {
                                                            // 210 by 55 wrapper that centers the 180 px slider
                                                            // inside the row.
                                                            panel(new PanelBuilder() {
                                                                {
                                                                    childLayoutCenter();
                                                                    height("55");
                                                                    width("210");
                                                                    alignCenter();

                                                                    // Id slider_<group>_<option>; the false argument
                                                                    // makes the slider horizontal rather than vertical.
                                                                    control(new SliderBuilder("slider_" + keyMain + "_" + keyOff, false) {
                                                                        {
                                                                            childLayoutHorizontal();
                                                                            height("38px");
                                                                            alignCenter();
                                                                            // Range 0 to 100; the slider's buttons move it by 10
                                                                            // while dragging moves it by 1.
                                                                            min(0);
                                                                            max(100);
                                                                            width("180");
                                                                            valignCenter();
                                                                            buttonStepSize(10);
                                                                            // Options whose name contains OffGame or Ambient
                                                                            // start at 50; every other slider starts at the
                                                                            // value given in the last branch.
                                                                            if (keyOff.contains("OffGame")) {
                                                                                initial(50);
                                                                            } else if (keyOff.contains("Ambient")) {
                                                                                initial(50);
                                                                            } else {
                                                                                initial(15.000001F);
                                                                            }
                                                                            stepSize(1);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                                // Advanced at the end of each pass so the next
                                                // keySet() lookup matches the next value.
                                                y++;
                                            }
                                        }
                                    });
                                }
                            });
                            // Advanced once per group so i stays in step with the outer loop.
                            i++;
                        }

                        // Ok at x 747 and Back at x 50, both at y 247 of main. Ok sends
                        // saveOption(gotoStartScreen), while Back only changes screen.
                        w.main.panel(new NiftyButton("Ok", "saveOption(gotoStartScreen)", 1, "747", "247", "103", "34"));
                        w.main.panel(new NiftyButton("Back", "gotoScreen(StartScreen)", 1, "50", "247", "103", "34"));

                        // bot gets no height, so the window consists of top and main only.
                        w.bot.height("0%");

                        // The finished window is added to the centered layer in one piece.
                        panel(w);
                    }
                });
            }
        }.build(nMod.getNifty());
    }

    public Screen buildLoadScreen() {
        return new ScreenBuilder("LoadScreen") {
            {
                // The layer is vertical: 60% for the logo, then 20% for the bar and message, then
                // 20% for the cancel panel.
                controller(loadScreenController);
                layer(new LayerBuilder() {
                    {
                        // Vertical layout stacks the three panels in the order added; the opaque
                        // black background covers whatever is behind the screen while loading.
                        childLayoutVertical();
                        backgroundColor("#000F");

                        valignBottom();

                        // Only an end effect is given, so the screen appears at once and fades out
                        // over 500 ms when it is left.
                        onEndScreenEffect(new EffectBuilder("fade") {
                            {
                                length(500);
                                effectParameter("start", "#F");
                                effectParameter("end", "#0");
                            }
                        });

                        // Logo panel, centered both ways in its 60% share of the height.
                        panel(new PanelBuilder("loadingBackGround") {
                            {
                                childLayoutCenter();
                                height("60%");
                                width("100%");
                                alignCenter();
                                valignCenter();
                                image(new ImageBuilder("backgroundImage") {
                                    {
                                        alignCenter();
                                        valignCenter();
                                        filename("Interface/Gui/CHAOS-logo-NextGen.jpg");
                                    }
                                });
                            }
                        });


                        // Bar and message share this 70% wide panel, split vertically into two
                        // halves.
                        panel(new PanelBuilder("loadingBarPanel") {
                            {
                                childLayoutVertical();

                                height("20%");
                                width("70%");
                                alignCenter();
                                valignTop();
                                backgroundColor("#0000");

                                panel(new PanelBuilder() {
                                    {
                                        childLayoutAbsolute();
                                        // Upper half of the bar panel; absolute layout lets both
                                        // images sit at 0,0 on top of each other.
                                        height("50%");
                                        // The inner bar has no width of its own here; resize mode
                                        // stretches the image to whatever width the element gets
                                        // while keeping the edge slices given in the mode string.
                                        image(new ImageBuilder("progressBar") {
                                            {
                                                x("0px");
                                                y("0px");
                                                childLayoutAbsolute();
                                                filename("Interface/Gui/GUI-loading_inner.png");
                                                imageMode("resize:20,2,20,20,20,2,20,2,20,2,20,20");
                                            }
                                        });
                                        // Added after the inner bar at the same origin, so the
                                        // border is drawn over it across the full width.
                                        image(new ImageBuilder("progressBorder") {
                                            {
                                                x("0px");
                                                y("0px");
                                                width("100%");
                                                childLayoutAbsolute();
                                                filename("Interface/Gui/GUI-loading_border.png");
                                            }
                                        });
                                    }
                                });

                                // Message under the bar, wrapped and top aligned, starting with a
                                // default wait text; the id loadMessage allows it to be found by
                                // name.
                                text(new TextBuilder("loadMessage") {
                                    {
                                        textVAlignTop();
                                        textHAlignCenter();

                                        height("50%");
                                        wrap(true);
                                        text("Now loading, please wait...");
                                        font("Interface/Fonts/Default.fnt");
                                        width("100%");
                                    }
                                });
                            }
                        });

                        // Bottom 20% of the screen, holding only the cancel button.
                        panel(new PanelBuilder("cancelPanel") {
                            {
                                childLayoutVertical();
                                height("20%");
                                width("70%");
                                alignCenter();
                                valignBottom();
                                // The cancelNetWork() call is routed to the load screen
                                // controller set above.
                                panel(new NiftyButton("CANCEL", "138", "50", "cancelNetWork()", 0));
                            }
                        });
                    }
                });
            }
        }.build(nMod.getNifty());
    }

    /**
     * Build Start Screen
     *
     * @return Start Screen
     */
    public Screen buildStartScreen() {
        // Start menu: a 900 by 550 window with the menu buttons, a short text, and two address
        // texts, all handled by startScreenController.
        return new ScreenBuilder("StartScreen") {
            {
                controller(startScreenController);
                /*----------------------------------------------------------------------
                 *----------------------HUD Background
                 *
                 *.----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        childLayoutCenter();
                        // 300 ms fade in on start and out on end, matching the character and
                        // create screens.
                        onStartScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#0");
                                effectParameter("end", "#f");
                            }
                        });
                        onEndScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#f");
                                effectParameter("end", "#0");
                            }
                        });
                        // Absolute layout inside, so each text and the button column are placed by
                        // x and y relative to this window.
                        panel(new PanelBuilder() {
                            {
                                height("550px");
                                width("900px");
                                backgroundImage("/Interface/Gui/GUI-window_main.jpg");
                                childLayoutAbsolute();

                                text(new TextBuilder() {
                                    {
                                        // Small text near the bottom-left corner of the window at
                                        // 12,518.
                                        x("12");
                                        y("518");
                                        font("Interface/Fonts/ChaosDialog.fnt");
                                        text("v3.2");
                                        width("100%");
                                        textHAlignLeft();
                                        textVAlignCenter();
                                    }
                                });

                                panel(new PanelBuilder() {
                                    {
                                        x("0");
                                        y("270");
                                        width("100%");
                                        // Vertical layout stacks the five buttons downward in the
                                        // order added, starting at y 270.
                                        childLayoutVertical();

                                        // Each button names its action: gotoScreen(...) switches
                                        // to the named screen, while webSite() and quit() go to
                                        // this screen's controller.
                                        panel(new NiftyButton("Join", "gotoScreen(ConnectScreen)", 1, "0", "0", "103", "34"));
                                        panel(new NiftyButton("Options", "gotoScreen(OptionScreen)", 1, "0", "0", "103", "34"));
                                        panel(new NiftyButton("WebSite", "webSite()", 1, "0", "0", "103", "34"));
                                        panel(new NiftyButton("Credits", "gotoScreen(CreditsScreen)", 1, "0", "0", "103", "34"));
                                        panel(new NiftyButton("Quit", "quit()", 1, "0", "0", "103", "34"));
                                    }
                                });

                                //ip adress for server players info
                                text(new TextBuilder() {
                                    {
                                        // Label right-aligned at 795, just above the two address
                                        // lines at 800.
                                        x("795");
                                        y("484");
                                        font("Interface/Fonts/ChaosDialog.fnt");
                                        text("Your ip Adress");
                                        textHAlignRight();
                                        textVAlignCenter();
                                    }
                                });

                                text(new TextBuilder() {
                                    {
                                        x("800");
                                        y("504");
                                        font("Interface/Fonts/ChaosDialog.fnt");
                                        try {
                                            // The local host's address as text, read once when the
                                            // screen is built; UnknownHostException shows N/A
                                            // instead.
                                            text(InetAddress.getLocalHost().getHostAddress());
                                        } catch (UnknownHostException e) {
                                            text("N/A");
                                        }
                                        textHAlignRight();
                                        textVAlignCenter();
                                        color("#0fef");
                                    }
                                });

                                text(new TextBuilder() {
                                    {
                                        x("800");
                                        y("519");
                                        font("Interface/Fonts/ChaosDialog.fnt");
                                        // Starts empty and is replaced by the DataManager result
                                        // or by the error text.
                                        String netIpAdress = "";
                                        try {
                                            // Called while the screen is built, so it runs inside
                                            // the NiftyManager constructor, and any delay it has
                                            // delays the constructor.
                                            netIpAdress = DataManager.getNetIpAdress();
                                        } catch (Exception ex) {
                                            // Any exception shows the word error and is logged at
                                            // SEVERE with no message of its own, only the
                                            // exception.
                                            netIpAdress = "error";
                                            Logger.getLogger(NiftyManager.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                        text(netIpAdress);
                                        textHAlignLeft();
                                        textHAlignCenter();
                                        color("#0fef");
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }.build(nMod.getNifty());
    }

    /**
     * Build character creation screen
     *
     * @return Create Screen
     */
    public Screen buildCreateScreen() {
        // Character creation screen: template icons across the top, the chosen template's picture,
        // text, skills and gear slots below them, and a name field with a Create button near the
        // bottom. The controller is bound to the screen after build.
        final Screen createScreen = new ScreenBuilder("CreateScreen") {
            {
                controller(createScreenController);
                /*----------------------------------------------------------------------
                 *----------------------HUD Background
                 *
                 *.----------------------------------------------------------------------
                 */
                layer(new LayerBuilder() {
                    {
                        // Absolute layout; most positions below are either fixed pixels or derived
                        // from the window size in settings.
                        childLayoutAbsolute();
                        onStartScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#0");
                                effectParameter("end", "#f");
                            }
                        });
                        onEndScreenEffect(new EffectBuilder("fade") {
                            {
                                length(300);
                                effectParameter("start", "#f");
                                effectParameter("end", "#0");
                            }
                        });

                        // The whole layer takes mouse input, so a click or hover anywhere sends
                        // setFocusTo with the text field id, keeping keyboard input on the name
                        // field.
                        visibleToMouse(true);
                        interactOnClick("setFocusTo(CreateScreen_textField)");
                        interactOnMouseOver("setFocusTo(CreateScreen_textField)");

                        /**
                         * CHAOS LOGO
                         */
                        image(new ImageBuilder() {
                            {
                                // Logo anchored to the right edge: x = width - 300, so 980 on a
                                // 1280 wide window, leaving 50 px after its 250 px width.
                                x(settings.getWidth() - 300 + "");
                                y("0");
                                filename("Interface/Gui/CreateScreen/GUI-Chaos_logo.png");
                                imageMode("Resize");
                                width("250");
                                height("130");
                            }
                        });
                        /**
                         * PERMADEATH ICON
                         */
                        image(new ImageBuilder("CreateScreen_permaDeath") {
                            {
                                // x = width - 510, for example 770 at 1280; the 150 px icon then
                                // ends at 920, left of the logo at 980.
                                x(settings.getWidth() - 510 + "");
                                y("0");
                                filename("Interface/Gui/CreateScreen/GUI-permadeath_icon.png");
                                imageMode("Normal");
                                width("150");
                                height("150");
                            }
                        });

                        /**
                         * Template icons background
                         */
                        image(new ImageBuilder() {
                            {
                                // Background strip for the template icons, 655 by 81 at the
                                // top-left corner.
                                x("0");
                                y("0");
                                filename("Interface/Gui/CreateScreen/GUI-class_bg.png");
                                imageMode("Normal");
                                width("655");
                                height("81");
                            }
                        });

                        /**
                         * Template subscreen
                         */
                        int i = 0;
                        // One pass per template value; i counts every value, playable or not.
                        for (final TemplateEnum te : TemplateEnum.values()) {
                            // Only playable templates get an icon, but i still advances, so a
                            // non-playable value leaves an empty 70 px gap in the row.
                            if (te.isPlayable()) {
                                // Image paths are built from the lower-cased enum name plus
                                // _on.png and _off.png, so each playable template needs both image
                                // files under that name.
                                String img = "/Interface/Gui/CreateScreen/GUI-icon_" + te.name().toLowerCase();
                                // Clicking sends loadTemplate(<name>) with the enum name exactly
                                // as declared, not lower-cased.
                                final NiftyBackedItem ni = new NiftyBackedItem(te.name(), "62px", "62px", img + "_on.png", img + "_off.png", te, "loadTemplate(" + te.name() + ")");
                                // x = 20 + i * 70 gives a 62 px icon plus an 8 px gap: 20, 90, 160
                                // and so on.
                                ni.x(20 + i * 70 + "");
                                ni.y("22");
                                panel(ni);
                            }
                            i++;
                        }

                        /**
                         * This part is change by controller
                         */
                        image(new ImageBuilder("CreateScreen_template_name") {
                            {
                                // Found by its id CreateScreen_template_name; it starts with the
                                // guardian picture.
                                x("0");
                                y("85");
                                filename("Interface/Gui/CreateScreen/GUI-class_guardian.png");
                                imageMode("Normal");
                                width("550");
                                height("150");
                            }
                        });

                        // Starts with TemplateEnum.Guardian's general description, matching the
                        // default picture above, wrapped in a 450 by 170 box.
                        text(new TextBuilder("CreateScreen_template_desc") {
                            {
                                x("20");
                                y("205");
                                font("Interface/Fonts/ChaosDialog_bold.fnt");
                                color(Color.WHITE);
                                text(TemplateEnum.Guardian.getGeneralDesc());
                                textVAlignCenter();
                                textHAlignLeft();
                                height("170");
                                width("450");
                                wrap(true);
                            }
                        });

                        /**
                         * Stuff Panel : - Authorized skill - Weapon - Armor
                         */
                        panel(new PanelBuilder() {
                            {
                                // Gear panel at 20,315 that holds the extra skill row, the weapon
                                // row at y 95 and the armor row at y 180.
                                childLayoutAbsolute();
                                x("20");
                                y("315");

                                /**
                                 * AUTHORIZED SKILL
                                 */
                                final PanelBuilder rp = new PanelBuilder() {
                                    {
                                        // 500 by 80 row: the icon at the left, with name and
                                        // description to its right at x 60.
                                        width("500");
                                        height("80");
                                        childLayoutAbsolute();

                                        // Numbered 7, apart from the six rows numbered 0 to 5 on
                                        // the right side of the screen.
                                        image(new ImageBuilder("CreateScreen_skill_7") {
                                            {
                                                x("0");
                                                y("0");
                                                valignCenter();
                                                alignCenter();
                                                imageMode("Normal");
                                                filename("/Interface/Hud/HUD-empty_slot.png");
                                            }
                                        });

                                        text(new TextBuilder("CreateScreen_skill_name_7") {
                                            {
                                                x("60");
                                                y("0");
                                                font("Interface/Fonts/ChaosTitle15.fnt");
                                                color(NiftyModule.goldColor);
                                                // Name and description both start with AegisOfThorns
                                                // values.
                                                text(SkillEnum.AegisOfThorns.name());
                                                textVAlignCenter();
                                                textHAlignLeft();
                                                width("425");
                                                height("20");
                                                wrap(true);
                                            }
                                        });

                                        // The id is CreateScreen_skill_desc7, with no underscore
                                        // before the number, unlike the name id; lookups must use
                                        // this exact form.
                                        text(new TextBuilder("CreateScreen_skill_desc7") {
                                            {
                                                x("60");
                                                y("20");
                                                font("Interface/Fonts/ChaosDialog.fnt");
                                                color(Color.WHITE);
                                                text(SkillEnum.AegisOfThorns.getDesc());
                                                textVAlignCenter();
                                                textHAlignLeft();
                                                width("425");
                                                height("60");
                                                wrap(true);
                                            }
                                        });
                                    }
                                };

                                // The row is added and then placed at 0,0 of the gear panel.
                                panel(rp);
                                rp.y("0");
                                rp.x("0");

                                /**
                                 * AUTHORIZED weapon
                                 */
                                text(new TextBuilder() {
                                    {
                                        // Header at y 70, 25 px above the weapon slots at y 95.
                                        x("0");
                                        y("70");
                                        font("Interface/Fonts/ChaosTitle15.fnt");
                                        color(NiftyModule.goldColor);
                                        text("Authorized Weapons");
                                        textVAlignCenter();
                                        textHAlignLeft();
                                        height("20");
                                        width("100");
                                        wrap(true);
                                    }
                                });

                                // Five weapon slots with ids CreateScreen_weapon_0 to
                                // CreateScreen_weapon_4.
                                for (int i = 0; i < 5; i++) {
                                    // A final copy of the counter, since the anonymous builder can
                                    // only read a final local and not i, which keeps changing.
                                    final int y = i;
                                    image(new ImageBuilder("CreateScreen_weapon_" + y) {
                                        {
                                            // Slots 58 px apart: x 0, 58, 116, 174 and 232.
                                            x(y * 58 + "");
                                            y("95");
                                            valignCenter();
                                            alignCenter();
                                            imageMode("Normal");
                                            // Each slot starts with the empty slot image.
                                            filename("/Interface/Hud/HUD-empty_slot.png");
                                        }
                                    });
                                }

                                /**
                                 * AUTHORIZED ARMOR
                                 */

                                text(new TextBuilder() {
                                    {
                                        x("0");
                                        // Armor header at y 155, 25 px above the armor slots.
                                        y("155");
                                        font("Interface/Fonts/ChaosTitle15.fnt");
                                        color(NiftyModule.goldColor);
                                        text("Authorized Armors");
                                        textVAlignCenter();
                                        textHAlignLeft();
                                        height("20");
                                        width("100");
                                        wrap(true);
                                    }
                                });

                                // The same five-slot row for armors, ids CreateScreen_armor_0 to
                                // CreateScreen_armor_4, at y 180.
                                for (int i = 0; i < 5; i++) {
                                    final int y = i;
                                    image(new ImageBuilder("CreateScreen_armor_" + y) {
                                        {
                                            x(y * 58 + "");
                                            y("180");
                                            valignCenter();
                                            alignCenter();
                                            imageMode("Normal");
                                            filename("/Interface/Hud/HUD-empty_slot.png");
                                        }
                                    });
                                }
                            }
                        });

                        /**
                         * GOD INFO
                         */
                        image(new ImageBuilder("CreateScreen_template_god") {
                            {
                                // Large god image at y 568, with its text laid over it at 180,652.
                                x("0");
                                y("568");
                                filename("Interface/Gui/CreateScreen/GUI-nerhacte_info.png");
                                imageMode("Normal");
                                width("394");
                                height("283");
                            }
                        });
                        text(new TextBuilder("CreateScreen_template_god_desc") {
                            {
                                x("180");
                                y("652");
                                font("Interface/Fonts/ChaosDialog.fnt");
                                color(Color.WHITE);
                                // The text starts as the same string as its own id.
                                text("CreateScreen_template_god_desc");
                                textVAlignCenter();
                                textHAlignLeft();
                                width("248");
                                height("175");
                                wrap(true);
                            }
                        });

                        /**
                         * BACK BUTTON
                         */
                        final NiftyButton button = new NiftyButton("Back", "103", "34", "gotoScreen(CharacterScreen)", 1);
                        // Added before positioning, like the buttons on the character screen; the
                        // values are read at build time.
                        panel(button);
                        button.x("20");
                        // y = height - 34 - 10 keeps the 34 px button 10 px above the bottom edge:
                        // 676 on a 720 high window.
                        button.y((settings.getHeight() - Integer.parseInt("34") - 10) + "");

                        //create character label
                        image(new ImageBuilder() {
                            {
                                // x = width / 2 - 115 about centers the 233 px label, and y =
                                // height - 150 puts it at 570 on a 720 high window.
                                x(settings.getWidth() / 2 - 115 + "");
                                y(settings.getHeight() - 150 + "");
                                filename("Interface/Gui/CreateScreen/GUI-name_choice.png");
                                imageMode("Normal");
                                width("233");
                                height("61");
                                // The label also forwards clicks and hovers to the name field,
                                // like the layer itself.
                                visibleToMouse(true);
                                interactOnClick("setFocusTo(CreateScreen_textField)");
                                interactOnMouseOver("setFocusTo(CreateScreen_textField)");
                            }
                        });

                        //name character panel
                        panel(new PanelBuilder() {
                            {
                                childLayoutCenter();
                                alignLeft();
                                valignCenter();

                                width("200");
                                height("20");
                                // x = width / 2 - 100 centers the 200 px field; y = height - 120
                                // puts it at 600 on 720, just below the label at 570.
                                x(settings.getWidth() / 2 - 100 + "");
                                y((settings.getHeight() - 120) + "");

                                // The id CreateScreen_textField is the target of every
                                // setFocusTo(...) call on this screen.
                                control(new TextFieldBuilder("CreateScreen_textField", "") {

                                    {
                                        alignCenter();
                                        valignCenter();

                                        // The field itself stops input after 20 characters.
                                        maxLength(20);
                                        focusable(true);
                                        color(Color.WHITE);
                                    }
                                });
                            }
                        });

                        //Create button
                        panel(new PanelBuilder() {
                            {
                                // x = width / 2 - 69 centers the 138 px Create button; y = height
                                // - 70 puts it at 650 on a 720 high window.
                                x(settings.getWidth() / 2 - 69 + "");
                                y((settings.getHeight() - 70) + "");
                                childLayoutCenter();
                                alignCenter();
                                valignCenter();
                                // createCharacter() is resolved on createScreenController.
                                panel(new NiftyButton("Create", "138", "50", "createCharacter()", 0));
                            }
                        });



                        /**
                         * SKILL
                         */
                        image(new ImageBuilder("CreateScreen_skill_title") {
                            {
                                // Skills header at width - 425, y 135, above the six skill rows
                                // that start at y 195.
                                x(settings.getWidth() - 425 + "");
                                y("135");
                                filename("Interface/Gui/CreateScreen/GUI-skills.png");
                                imageMode("Normal");
                                width("400");
                                height("70");
                            }
                        });

                        int margin = 240;
                        // interval = (height - 240) / 6 + 5 in whole numbers, so a 720 high window
                        // gives (720 - 240) / 6 + 5 = 85 px between row tops.
                        int interval = (int) ((settings.getHeight() - margin) / 6) + 5;

                        // Six skill rows, numbered 0 to 5.
                        for (int j = 0; j < 6; j++) {
                            // Final copy of j so the anonymous builders below can use it in their
                            // ids.
                            final int x = j;
                            final PanelBuilder pb = new PanelBuilder() {
                                {
                                    width("500");
                                    height("80");
                                    childLayoutAbsolute();

                                    // Ids CreateScreen_skill_<n>, CreateScreen_skill_name_<n> and
                                    // CreateScreen_skill_desc<n> follow the same pattern as row 7.
                                    image(new ImageBuilder("CreateScreen_skill_" + x) {
                                        {
                                            x("0");
                                            y("0");
                                            valignCenter();
                                            alignCenter();
                                            imageMode("Normal");
                                            filename("/Interface/Hud/HUD-empty_slot.png");
                                        }
                                    });

                                    text(new TextBuilder("CreateScreen_skill_name_" + x) {
                                        {
                                            x("60");
                                            y("0");
                                            font("Interface/Fonts/ChaosTitle15.fnt");
                                            color(NiftyModule.goldColor);
                                            text(SkillEnum.AegisOfThorns.name());
                                            textVAlignCenter();
                                            textHAlignLeft();
                                            width("425");
                                            height("20");
                                            wrap(true);
                                        }
                                    });

                                    text(new TextBuilder("CreateScreen_skill_desc" + x) {
                                        {
                                            x("60");
                                            y("20");
                                            font("Interface/Fonts/ChaosDialog.fnt");
                                            color(Color.WHITE);
                                            text(SkillEnum.AegisOfThorns.getDesc());
                                            textVAlignCenter();
                                            textHAlignLeft();
                                            width("425");
                                            height("60");
                                            wrap(true);
                                        }
                                    });
                                }
                            };
                            // y = 195 + j * interval: on 720 the rows start at 195, 280, 365, 450,
                            // 535 and 620, the last ending at 700 with its 80 px height.
                            pb.y((195 + j * interval) + "");
                            // All rows share x = width - 485, which is 795 on a 1280 wide window.
                            pb.x((settings.getWidth() - 485) + "");
                            panel(pb);
                        }

                    }
                });

                /*------------------------
                 *------Pop up--------
                 *-------------------------
                 */
                layer(new LayerBuilder("layer2") {
                    {
                        // Popup layer last, so the controller's popup panel is drawn above the
                        // creation layer.
                        childLayoutCenter();
                        panel(createScreenController.getPopupPanel());
                    }
                });
            }
        }.build(nMod.getNifty());

        // Bound only after build(...) has produced the screen.
        createScreenController.bind(nMod.getNifty(), createScreen);
        return createScreen;
    }

    public Screen buildLdScreen() {
        // Shows one full-screen picture with a Back button; a new DefaultScreenController is
        // created on every call and not kept in a field.
        return new ScreenBuilder("LdScreen") {
            {
                controller(new DefaultScreenController(app));
                /*----------------------------------------------------------------------
                 *----------------------HUD Background
                 *
                 *.----------------------------------------------------------------------
                 */
                layer(new LayerBuilder("baseLayer") {
                    {
                        // Vertical layout: the 90% picture panel first, the Back button below it.
                        childLayoutVertical();
                        height("100%");
                        width("100%");
                        backgroundColor("#0000");
                        alignCenter();
                        valignCenter();

                        panel(new PanelBuilder() {
                            {
                                childLayoutCenter();
                                valignCenter();
                                alignCenter();
                                height("90%");
                                width("90%");
                                // Solid colour behind the picture, seen wherever the image does
                                // not cover the panel.
                                backgroundColor("#335f");
                                image(new ImageBuilder() {
                                    {
                                        filename("Interface/LD.jpg");
                                        valignCenter();
                                        alignCenter();
                                        height("100%");
                                        width("100%");
                                    }
                                });
                            }
                        });

                        // gotoScreen(StartScreen) goes through the DefaultScreenController given
                        // to this screen.
                        panel(new NiftyButton("BACK", "gotoScreen(StartScreen)", 0));
                    }
                });
            }
        }.build(nMod.getNifty());
    }

    /**
     * Builds the in-game HUD screen. Returns null if building fails.
     */
    public Screen buildNewHudScreen() {
        // Stays null if anything in the try block throws; that null is then the result.
        Screen hudScreen = null;
        // Building and binding are inside one try, so an exception, for example from getPlayer()
        // or a skill lookup, stops the whole HUD: the stack trace is printed and null is returned.
        // Callers must check for null.
        try {
            hudScreen = new ScreenBuilder("HudScreen") {
                {
                    // Click methods named below, such as inventory(), map(), buyMercenary(...) and
                    // the merco commands, are resolved on this controller.
                    controller(hudScreenController);
                    layer(new LayerBuilder("layer1") {
                        {
                            // Vertical layout: the top panel first, then the bottom userPanel.
                            childLayoutVertical();
                            // The HUD fades in over one second; no end effect is given.
                            onStartScreenEffect(new EffectBuilder("fade") {
                                {
                                    length(1000);
                                    effectParameter("start", "#0");
                                    effectParameter("end", "#f");
                                }
                            });

                            // Absolute container for everything placed at the top: group slots,
                            // buff rows, the menu and the panels that depend on the game mode.
                            panel(new PanelBuilder("top panel") {
                                {
                                    childLayoutAbsolute();

                                    /**
                                     * Mini group Frame
                                     */
                                    panel(new PanelBuilder("miniGroupPanel") {
                                        {
                                            // 240 px tall, room for three 80 px slots.
                                            childLayoutAbsolute();
                                            alignLeft();
                                            valignTop();
                                            height("240");
                                            width("200");
                                            // Three slots named Statham0 to Statham2.
                                            for (int i = 0; i < 3; i++) {
                                                final NiftyMiniGroupSlot ngs = new NiftyMiniGroupSlot("Statham" + i);
                                                // Each slot is registered with the controller, and
                                                // the builder it returns is what gets added to this
                                                // panel.
                                                panel(hudScreenController.registerMiniGroupSlot(ngs));
                                                ngs.x("0");

                                                // Slots stack every 80 px: y 0, 80 and 160.
                                                ngs.y(80 * i + "");

                                            }
                                        }
                                    });

                                    /**
                                     * Buff Frame
                                     */
                                    panel(new PanelBuilder("buffPanel") {
                                        {
                                            // Starts empty; its horizontal layout lines up its
                                            // children from the left at x 300, y 0.
                                            childLayoutHorizontal();
                                            valignTop();
                                            alignLeft();
                                            height("60");
                                            width("50%");
                                            y("0");
                                            x("300");
                                        }
                                    });
                                    /**
                                     * Debuff Frame
                                     */
                                    panel(new PanelBuilder("debuffPanel") {
                                        {
                                            // Same shape as the buff row, at y 70, so the two 60
                                            // px rows keep a 10 px gap.
                                            childLayoutHorizontal();
                                            valignTop();
                                            alignLeft();
                                            height("60");
                                            width("50%");
                                            y("70");
                                            x("300");
                                        }
                                    });
                                    /**
                                     * OPTION PANEL : contains : - Inventory -
                                     * Skill book - Pvp group or Quest book -
                                     * Report - Map - Trade - Settings
                                     */
                                    panel(new PanelBuilder("optionPanel") {
                                        {
                                            childLayoutAbsolute();
                                            // Right-aligned: x = width - 340 for a 340 px panel,
                                            // so 940 on a 1280 wide window.
                                            x(settings.getWidth() - 340 + "");
                                            y("0");

                                            width("340px");
                                            height("56px");
                                            backgroundImage("/Interface/Gui/GUI-menu.png");
                                            // The menu frame itself does not catch the mouse; only
                                            // the inner button panel does. Mouse over calls
                                            // resetFocusAndEvents() on the controller.
                                            visibleToMouse(false);
                                            interactOnMouseOver("resetFocusAndEvents()");

                                            panel(new PanelBuilder() {
                                                {
                                                    x("22px"); // take the size of black bar on left to set up elements;
                                                    y("5px");

                                                    visibleToMouse(true);
                                                    // Buttons are laid left to right in the order added,
                                                    // so a button present only in one game mode moves
                                                    // every button after it.
                                                    childLayoutHorizontal();
                                                    image(new ImageBuilder() {
                                                        {
                                                            imageMode("Normal");
                                                            filename("/Interface/Gui/GUI-button_inventory.png");
                                                            // A click sends inventory(); the hint appears at
                                                            // once, to the right.
                                                            interactOnClick("inventory()");
                                                            visibleToMouse(true);
                                                            childLayoutCenter();
                                                            onHoverEffect(new HoverEffectBuilder("hint") {
                                                                {
                                                                    effectParameter("hintText", "Inventory");
                                                                    effectParameter("hintDelay", "0");
                                                                    effectParameter("offsetX", "right");
                                                                }
                                                            });
                                                        }
                                                    });
                                                    image(new ImageBuilder() {
                                                        {
                                                            imageMode("Normal");
                                                            filename("/Interface/Gui/GUI-button_lannetia.png");
                                                            interactOnClick("lanneTia()");
                                                            visibleToMouse(true);
                                                            childLayoutCenter();
                                                            onHoverEffect(new HoverEffectBuilder("hint") {
                                                                {
                                                                    effectParameter("hintText", "Skill book");
                                                                    effectParameter("hintDelay", "0");
                                                                    effectParameter("offsetX", "right");
                                                                }
                                                            });
                                                        }
                                                    });
                                                    // GameManager.mod is checked once while the HUD is
                                                    // built; only a PvpMod gets the group button, so a
                                                    // mode change after that needs a new HUD.
                                                    if (GameManager.mod instanceof PvpMod) {
                                                        image(new ImageBuilder() {
                                                            {
                                                                imageMode("Normal");
                                                                filename("/Interface/Gui/GUI-button_groups.png");
                                                                interactOnClick("pvpGroupTab()");
                                                                visibleToMouse(true);
                                                                childLayoutCenter();
                                                                onHoverEffect(new HoverEffectBuilder("hint") {
                                                                    {
                                                                        effectParameter("hintText", "Pvp Group");
                                                                        effectParameter("hintDelay", "0");
                                                                        effectParameter("offsetX", "right");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                    // Only a ClassicMod gets the quest book button.
                                                    if (GameManager.mod instanceof ClassicMod) {
                                                        image(new ImageBuilder() {
                                                            {
                                                                imageMode("Normal");
                                                                filename("/Interface/Gui/GUI-button_questbook.png");
                                                                interactOnClick("questLog()");
                                                                visibleToMouse(true);
                                                                childLayoutCenter();
                                                                onHoverEffect(new HoverEffectBuilder("hint") {
                                                                    {
                                                                        effectParameter("hintText", "Quest book");
                                                                        effectParameter("hintDelay", "0");
                                                                        effectParameter("offsetX", "right");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                    // Report, map and trade buttons are added in every
                                                    // game mode.
                                                    image(new ImageBuilder() {
                                                        {
                                                            imageMode("Normal");
                                                            filename("/Interface/Gui/GUI-button_report.png");
                                                            interactOnClick("scoreTab()");
                                                            visibleToMouse(true);
                                                            childLayoutCenter();
                                                            onHoverEffect(new HoverEffectBuilder("hint") {
                                                                {
                                                                    effectParameter("hintText", "Report");
                                                                    effectParameter("hintDelay", "0");
                                                                    effectParameter("offsetX", "right");
                                                                }
                                                            });
                                                        }
                                                    });
                                                    image(new ImageBuilder() {
                                                        {
                                                            imageMode("Normal");
                                                            filename("/Interface/Gui/GUI-button_map.png");
                                                            interactOnClick("map()");
                                                            visibleToMouse(true);
                                                            childLayoutCenter();
                                                            onHoverEffect(new HoverEffectBuilder("hint") {
                                                                {
                                                                    effectParameter("hintText", "Map");
                                                                    effectParameter("hintDelay", "0");
                                                                    effectParameter("offsetX", "right");
                                                                }
                                                            });
                                                        }
                                                    });


                                                    image(new ImageBuilder() {
                                                        {
                                                            imageMode("Normal");
                                                            filename("/Interface/Gui/GUI-button_trade.png");
                                                            interactOnClick("trade()");
                                                            visibleToMouse(true);
                                                            childLayoutCenter();
                                                            onHoverEffect(new HoverEffectBuilder("hint") {
                                                                {
                                                                    effectParameter("hintText", "Trade");
                                                                    effectParameter("hintDelay", "0");
                                                                    effectParameter("offsetX", "right");
                                                                }
                                                            });
                                                        }
                                                    });
                                                    //System button in its own panel to fit
                                                    panel(new PanelBuilder() {
                                                        {
                                                            // 30 by 43 wrapper that centers the smaller settings
                                                            // button in the row.
                                                            width("30px");
                                                            height("43px");
                                                            childLayoutCenter();
                                                            visibleToMouse(false);
                                                            image(new ImageBuilder() {
                                                                {
                                                                    imageMode("Normal");
                                                                    filename("/Interface/Gui/GUI-system_button.png");
                                                                    // settings() on the controller.
                                                                    interactOnClick("settings()");
                                                                    visibleToMouse(true);
                                                                    onHoverEffect(new HoverEffectBuilder("hint") {
                                                                        {
                                                                            effectParameter("hintText", "Option");
                                                                            effectParameter("hintDelay", "0");
                                                                            effectParameter("offsetX", "right");
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });

                                    /**
                                     * ASSAULT TIMER
                                     */
                                    if ((GameManager.mod instanceof DefenseMod) || GameManager.mod instanceof PvpMod) {
                                        /**
                                         * This is challenge timer
                                         */
                                        panel(new PanelBuilder() {
                                            {
                                                // Timer frame of 115 by 141, built only in
                                                // DefenseMod and PvpMod.
                                                final int widthdata = 115;
                                                final int heightdata = 141;

                                                final int margin = 55;
                                                // x = width - width / 2 - 55 places the 115 px frame
                                                // about the center: 1280 gives 1280 - 640 - 55 =
                                                // 585. With an odd width, width / 2 rounds down, so
                                                // 1281 gives 586.
                                                x(settings.getWidth() - (settings.getWidth() / 2) - margin + "");
                                                y("0");
                                                height(heightdata + "");
                                                width(widthdata + "");

                                                imageMode("Normal");
                                                backgroundImage("/Interface/Gui/ForTheRealms/GUI-timer_background.png");
                                                visibleToMouse(true);
                                                childLayoutAbsolute();

                                                /**
                                                 * Assault text panel
                                                 */
                                                text(new TextBuilder("TimePanel_Assault") {
                                                    {
                                                        x("0");
                                                        y("0");
                                                        width("115");
                                                        wrap(false);
                                                        // Starts as Assault 00; the id TimePanel_Assault
                                                        // lets it be found by name.
                                                        text("Assault 00");
                                                        font("Interface/Fonts/ChaosTitle15.fnt");
                                                        color(NiftyModule.goldColor);
                                                        alignCenter();
                                                        textHAlignCenter();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });
                                                /**
                                                 * Timer
                                                 */
                                                image(new ImageBuilder("TimePanel_Image") {
                                                    {
                                                        // Timer image at 22,22 inside the frame, with its
                                                        // number text nested in it at 10,40.
                                                        x("22");
                                                        y("22");
                                                        imageMode("Normal");
                                                        filename("/Interface/Gui/ForTheRealms/GUI-timer_red.png");
                                                        visibleToMouse(true);
                                                        childLayoutAbsolute();

                                                        /**
                                                         * Timer Text Panel
                                                         */
                                                        text(new TextBuilder("TimePanel_Timing") {
                                                            {
                                                                x("10");
                                                                y("40");
                                                                width("50");
                                                                wrap(false);
                                                                // Starts showing 999, in black on the timer image.
                                                                text("999");
                                                                font("Interface/Fonts/ChaosScore.fnt");
                                                                color(Color.BLACK);
                                                                alignCenter();
                                                                textHAlignCenter();
                                                                textVAlignCenter();
                                                                visibleToMouse(false);
                                                                onHoverEffect(new HoverEffectBuilder("hint") {
                                                                    {
                                                                        effectParameter("hintText", "");
                                                                        effectParameter("hintDelay", "0");
                                                                        effectParameter("offsetX", "right");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        /**
                                                         * Blink effect
                                                         */
                                                        onCustomEffect(new EffectBuilder("changeImage") {
                                                            {
                                                                // Custom effect, running only when started from
                                                                // code: it switches the image between the green
                                                                // active and red inactive timer pictures, and length
                                                                // infinite keeps it going until stopped.
                                                                effectParameter("active", "/Interface/Gui/ForTheRealms/GUI-timer_green.png");
                                                                effectParameter("inactive", "/Interface/Gui/ForTheRealms/GUI-timer_red.png");
                                                                neverStopRendering(false);
                                                                effectParameter("length", "infinite");
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    /**
                                     * DEFENSE : FLAG SELECTION
                                     */
                                    if ((GameManager.mod instanceof DefenseMod)) {
                                        // Defense only: flag panel at width - 300, y 70, 278 by
                                        // 324.
                                        panel(new PanelBuilder("FlagSelectionPanel") {
                                            {
                                                childLayoutAbsolute();
                                                x(settings.getWidth() - 300 + "");
                                                y("70");
                                                width("278");
                                                height("324");
                                                backgroundImage("/Interface/Gui/ForTheRealms/GUI-Banners_frame.png");
                                                visibleToMouse(false);
                                                // The frame does not catch the mouse itself; mouse
                                                // over calls resetFocusAndEvents().
                                                interactOnMouseOver("resetFocusAndEvents()");
                                                //Aim left
                                                text(new TextBuilder("FlagSelectionPanel_aimLeft") {
                                                    {
                                                        x("32");
                                                        y("62");
                                                        width("50");
                                                        wrap(true);
                                                        // Starts showing 12.
                                                        text("12");
                                                        font("Interface/Fonts/ChaosScore.fnt");
                                                        color(NiftyModule.goldColor);
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });
                                                //flags
                                                for (int i = 0; i < 5; i++) {
                                                    // Final copy of i for the builders; five flags with
                                                    // ids ending in 0 to 4.
                                                    final int y = i;
                                                    image(new ImageBuilder("FlagSelectionPanel_aim_" + y) {
                                                        {
                                                            x("60");
                                                            // Flag icons every 40 px: y 96, 136, 176, 216 and
                                                            // 256.
                                                            y(96 + y * 40 + "");
                                                            filename("/Interface/Gui/LanneTia/GUI-lannetia_rune_full.png");

                                                            // The same kind of custom image swap as the timer,
                                                            // between the cant and full rune pictures.
                                                            onCustomEffect(new EffectBuilder("changeImage") {
                                                                {
                                                                    effectParameter("active", "/Interface/Gui/LanneTia/GUI-lannetia_rune_cant.png");
                                                                    effectParameter("inactive", "/Interface/Gui/LanneTia/GUI-lannetia_rune_full.png");
                                                                    neverStopRendering(false);
                                                                    effectParameter("length", "infinite");
                                                                }
                                                            });
                                                        }
                                                    });

                                                    // Fixed at 100 here, so every bar starts 100 px
                                                    // wide.
                                                    final int score = 100;

                                                    panel(new PanelBuilder("FlagSelectionPanel_aim_hpBar_" + y) {
                                                        {
                                                            childLayoutCenter();
                                                            x("102");
                                                            // Each bar sits 20 px below its flag's top: 116,
                                                            // 156, 196, 236 and 276.
                                                            y(116 + y * 40 + "");
                                                            backgroundColor(NiftyModule.goldColor);
                                                            width(score + "");
                                                            height("10");
                                                        }
                                                    });

                                                    text(new TextBuilder("FlagSelectionPanel_aim_hpText_" + y) {
                                                        {
                                                            x("212");
                                                            // Value text at x 212, y = 112 + 40 * y, 4 px above
                                                            // its bar's top.
                                                            y(112 + y * 40 + "");
                                                            width("50");
                                                            wrap(true);
                                                            text("100");
                                                            font("Interface/Fonts/ChaosDialog.fnt");
                                                            color(Color.WHITE);
                                                            alignCenter();
                                                            textHAlignLeft();
                                                            textVAlignCenter();
                                                            visibleToMouse(false);
                                                        }
                                                    });
                                                }


                                                text(new TextBuilder("FlagSelectionPanel_pointPerSecond") {
                                                    {
                                                        x("128");
                                                        y("299");
                                                        width("50");
                                                        wrap(true);
                                                        // The concatenation gives the text +50/s.
                                                        text("+" + 50 + "/s");
                                                        font("Interface/Fonts/ChaosDialog.fnt");
                                                        color("#0fef");
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    /**
                                     * DEFENSE : MERCENARY SHOP
                                     */
                                    if ((GameManager.mod instanceof DefenseMod)) {
                                        // Defense only: mercenary panel below the flag panel, at y
                                        // 410 and 294 tall, so it ends at 704.
                                        panel(new PanelBuilder("DataPanel") {
                                            {
                                                childLayoutAbsolute();
                                                x(settings.getWidth() - 300 + "");
                                                y("410");
                                                width("278");
                                                height("294");
                                                backgroundImage("/Interface/Gui/ForTheRealms/GUI-Guards_frame.png");
                                                visibleToMouse(false);
                                                interactOnMouseOver("resetFocusAndEvents()");

                                                text(new TextBuilder("DataPanel_GuardLeft") {
                                                    {
                                                        x("10");
                                                        y("62");
                                                        width("50");
                                                        wrap(false);
                                                        // "" + 12 gives the text 12.
                                                        text("" + 12);
                                                        font("Interface/Fonts/ChaosScore.fnt");
                                                        color(NiftyModule.goldColor);
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                // Guard icon, 48 by 48 at 78,58; the overlay panel
                                                // inside it takes the click.
                                                image(new ImageBuilder() {
                                                    {
                                                        y("58");
                                                        x("78");
                                                        width("48");
                                                        height("48");
                                                        imageMode("Resize");
                                                        filename("/Interface/Skills/MarkOfNerhacte.png");
                                                        childLayoutOverlay();

                                                        panel(new PanelBuilder() {
                                                            {
                                                                valignCenter();
                                                                alignCenter();
                                                                // buyMercenary gets the ordinal of
                                                                // MeralsGuardEnum.guard, so reordering that enum
                                                                // changes the number each button sends, and the
                                                                // handler must read it the same way.
                                                                interactOnClick("buyMercenary(" + DefenseMod.MeralsGuardEnum.guard.ordinal() + ")");
                                                                backgroundColor("#0000");
                                                                childLayoutOverlay();
                                                                visibleToMouse(true);

                                                                // Hover start pulses the overlay from #0000 to #fff3
                                                                // over 500 ms, once, since cycle is false; hover end
                                                                // runs the same pulse back.
                                                                onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#0000");
                                                                        effectParameter("endColor", "#fff3");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                                onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#fff3");
                                                                        effectParameter("endColor", "#0000");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                                image(new ImageBuilder() {
                                                    {
                                                        // Mage icon 50 px below the guard icon.
                                                        y("108");
                                                        x("78");
                                                        width("48");
                                                        height("48");
                                                        imageMode("Resize");
                                                        filename("/Interface/Skills/MarkOfStabia.png");

                                                        childLayoutOverlay();

                                                        panel(new PanelBuilder() {
                                                            {
                                                                valignCenter();
                                                                alignCenter();
                                                                backgroundColor("#0000");
                                                                childLayoutOverlay();
                                                                // Sends the ordinal of MeralsGuardEnum.mage.
                                                                interactOnClick("buyMercenary(" + DefenseMod.MeralsGuardEnum.mage.ordinal() + ")");
                                                                visibleToMouse(true);

                                                                onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#0000");
                                                                        effectParameter("endColor", "#fff3");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                                onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#fff3");
                                                                        effectParameter("endColor", "#0000");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                                image(new ImageBuilder() {
                                                    {
                                                        // Priest icon another 50 px down, at 158.
                                                        y("158");
                                                        x("78");
                                                        width("48");
                                                        height("48");
                                                        imageMode("Resize");
                                                        filename("/Interface/Skills/MarkOfYshante.png");

                                                        childLayoutOverlay();

                                                        panel(new PanelBuilder() {
                                                            {
                                                                valignCenter();
                                                                alignCenter();
                                                                // Sends the ordinal of MeralsGuardEnum.priest.
                                                                interactOnClick("buyMercenary(" + DefenseMod.MeralsGuardEnum.priest.ordinal() + ")");
                                                                visibleToMouse(true);
                                                                backgroundColor("#0000");
                                                                childLayoutOverlay();

                                                                onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#0000");
                                                                        effectParameter("endColor", "#fff3");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                                onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#fff3");
                                                                        effectParameter("endColor", "#0000");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                                image(new ImageBuilder() {
                                                    {
                                                        // Upgrade button at 77,222 in normal image mode with
                                                        // no set size; a click calls upMercenary().
                                                        x("77");
                                                        y("222");
                                                        imageMode("Normal");
                                                        filename("/Interface/Skills/Renew.png");

                                                        childLayoutOverlay();

                                                        panel(new PanelBuilder() {
                                                            {
                                                                valignCenter();
                                                                alignCenter();
                                                                interactOnClick("upMercenary()");
                                                                visibleToMouse(true);

                                                                backgroundColor("#0000");
                                                                childLayoutOverlay();

                                                                onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#0000");
                                                                        effectParameter("endColor", "#fff3");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                                onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                    {
                                                                        effectParameter("period", "500");
                                                                        effectParameter("startColor", "#fff3");
                                                                        effectParameter("endColor", "#0000");
                                                                        effectParameter("cycle", "false");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });



                                                /**
                                                 * Count
                                                 */
                                                text(new TextBuilder("DataPanel_GuardCount") {
                                                    {
                                                        // Count texts line up at x 211 beside the icons, at
                                                        // y 70, 119, 167 and 235, each starting as 12.
                                                        x("211");
                                                        y("70");
                                                        width("50");
                                                        wrap(true);
                                                        text("" + 12);
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.WHITE);
                                                        alignCenter();
                                                        textHAlignCenter();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * Mage
                                                 */
                                                text(new TextBuilder("DataPanel_MageCount") {
                                                    {
                                                        x("211");
                                                        y("119");
                                                        width("50");
                                                        wrap(true);
                                                        text("" + 12);
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.WHITE);
                                                        alignCenter();
                                                        textHAlignCenter();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * priest
                                                 */
                                                text(new TextBuilder("DataPanel_PriestCount") {
                                                    {
                                                        x("211");
                                                        y("167");
                                                        width("50");
                                                        wrap(true);
                                                        text("" + 12);
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.WHITE);
                                                        alignCenter();
                                                        textHAlignCenter();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * upgrade
                                                 */
                                                text(new TextBuilder("DataPanel_UpGradeCount") {
                                                    {
                                                        x("211");
                                                        y("235");
                                                        width("50");
                                                        wrap(true);
                                                        text("" + 12);
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.WHITE);
                                                        alignCenter();
                                                        textHAlignCenter();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * price
                                                 */
                                                text(new TextBuilder("DataPanel_GuardPrice") {
                                                    {
                                                        x("135");
                                                        y("81");
                                                        width("50");
                                                        wrap(true);
                                                        // Prices start as 150, 300, 500 and 500, in black at
                                                        // x 135 (134 for the upgrade).
                                                        text("150");
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.BLACK);
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * mage
                                                 */
                                                text(new TextBuilder("DataPanel_MagePrice") {
                                                    {
                                                        x("135");
                                                        y("128");
                                                        width("50");
                                                        wrap(true);
                                                        text("300");
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.BLACK);
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * priest
                                                 */
                                                text(new TextBuilder("DataPanel_PriestPrice") {
                                                    {
                                                        x("135");
                                                        y("176");
                                                        width("50");
                                                        wrap(true);
                                                        text("500");
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.BLACK);
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });

                                                /**
                                                 * upgrade
                                                 */
                                                text(new TextBuilder("DataPanel_UpgradePrice") {
                                                    {
                                                        x("134");
                                                        y("246");
                                                        width("50");
                                                        wrap(true);
                                                        text("500");
                                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                                        color(Color.BLACK);
                                                        alignCenter();
                                                        textHAlignLeft();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    if ((GameManager.mod instanceof DefenseMod)) {
                                        panel(new PanelBuilder("RessourcePanel") {//Ressource panel
                                            {
                                                // Defense only: resource panel at width - 220, y
                                                // 710.
                                                x(settings.getWidth() - 220 + "");
                                                y("710");
                                                childLayoutAbsolute();

                                                imageMode("Normal");
                                                width("147");
                                                height("47");
                                                backgroundImage("/Interface/Gui/ForTheRealms/GUI-InfluencePoints.png");
                                                visibleToMouse(true);
                                                text(new TextBuilder("RessourcePanel_MeralsRessource") {
                                                    {
                                                        x("70");
                                                        y("14");
                                                        width("50");
                                                        wrap(true);
                                                        // Starts showing 99999.
                                                        text("" + 99999);
                                                        font("Interface/Fonts/ChaosDialog.fnt");
                                                        color("#0fef");
                                                        alignCenter();
                                                        textHAlignCenter();
                                                        textVAlignCenter();
                                                        visibleToMouse(false);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    /**
                                     * CONTROL BUTTON
                                     */
                                    if ((GameManager.mod instanceof DefenseMod)) {
                                        panel(new PanelBuilder("MercenaryCommandPanel") {
                                            {
                                                childLayoutAbsolute();

                                                // x = width - width / 2 - 113 centers the 226 px
                                                // panel, so 527 on 1280; y = height - 150 puts it
                                                // 150 px above the bottom.
                                                x(settings.getWidth() - (settings.getWidth() / 2) - 113 + "");
                                                y(settings.getHeight() - 150 + "");
                                                width("226");
                                                height("83");
                                                backgroundImage("/Interface/Gui/ForTheRealms/GUI-GuardsHUD.png");
                                                visibleToMouse(false);
                                                interactOnMouseOver("resetFocusAndEvents()");
                                                /**
                                                 * Actual Control button
                                                 */
                                                panel(new PanelBuilder() {
                                                    {
                                                        x("10px");
                                                        y("22px");

                                                        visibleToMouse(false);
                                                        // Four command buttons from left to right: attack,
                                                        // protect, stay and follow.
                                                        childLayoutHorizontal();
                                                        image(new ImageBuilder() {
                                                            {
                                                                imageMode("Normal");
                                                                filename("/Interface/Skills/ClearingThreat.png");
                                                                visibleToMouse(false);
                                                                childLayoutCenter();

                                                                // The icon ignores the mouse; this overlay panel
                                                                // catches the click, plays the sound named
                                                                // button_click and calls mercoAttackCommand().
                                                                panel(new PanelBuilder() {
                                                                    {
                                                                        valignCenter();
                                                                        alignCenter();
                                                                        visibleToMouse(true);
                                                                        interactOnClick("mercoAttackCommand()");
                                                                        backgroundColor("#0000");
                                                                        childLayoutOverlay();

                                                                        onHoverEffect(new HoverEffectBuilder("hint") {
                                                                            {
                                                                                effectParameter("hintText", "Attack");
                                                                                effectParameter("hintDelay", "0");
                                                                                effectParameter("offsetX", "right");
                                                                            }
                                                                        });
                                                                        onClickEffect(new EffectBuilder("playSound") {
                                                                            {
                                                                                effectParameter("sound", "button_click");
                                                                            }
                                                                        });
                                                                        onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#0000");
                                                                                effectParameter("endColor", "#fff3");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#fff3");
                                                                                effectParameter("endColor", "#0000");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        image(new ImageBuilder() {
                                                            {
                                                                imageMode("Normal");
                                                                filename("/Interface/Skills/Protection.png");
                                                                visibleToMouse(false);
                                                                childLayoutCenter();
                                                                panel(new PanelBuilder() {
                                                                    {
                                                                        valignCenter();
                                                                        alignCenter();
                                                                        visibleToMouse(true);
                                                                        backgroundColor("#0000");
                                                                        childLayoutOverlay();
                                                                        // Same setup, calling mercoProtectCommand().
                                                                        interactOnClick("mercoProtectCommand()");

                                                                        onHoverEffect(new HoverEffectBuilder("hint") {
                                                                            {
                                                                                effectParameter("hintText", "Defend");
                                                                                effectParameter("hintDelay", "0");
                                                                                effectParameter("offsetX", "right");
                                                                            }
                                                                        });
                                                                        onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#0000");
                                                                                effectParameter("endColor", "#fff3");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#fff3");
                                                                                effectParameter("endColor", "#0000");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onClickEffect(new EffectBuilder("playSound") {
                                                                            {
                                                                                effectParameter("sound", "button_click");
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        image(new ImageBuilder() {
                                                            {
                                                                imageMode("Normal");
                                                                filename("/Interface/Skills/Sanctuary.png");
                                                                visibleToMouse(false);
                                                                childLayoutCenter();
                                                                panel(new PanelBuilder() {
                                                                    {
                                                                        valignCenter();
                                                                        alignCenter();
                                                                        backgroundColor("#0000");
                                                                        childLayoutOverlay();
                                                                        visibleToMouse(true);
                                                                        // Same setup, calling mercoStayCommand().
                                                                        interactOnClick("mercoStayCommand()");
                                                                        onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#0000");
                                                                                effectParameter("endColor", "#fff3");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#fff3");
                                                                                effectParameter("endColor", "#0000");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onHoverEffect(new HoverEffectBuilder("hint") {
                                                                            {
                                                                                effectParameter("hintText", "Stay");
                                                                                effectParameter("hintDelay", "0");
                                                                                effectParameter("offsetX", "right");
                                                                            }
                                                                        });
                                                                        onClickEffect(new EffectBuilder("playSound") {
                                                                            {
                                                                                effectParameter("sound", "button_click");
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        image(new ImageBuilder() {
                                                            {
                                                                imageMode("Normal");
                                                                filename("/Interface/Skills/ChargeOfBromhar.png");
                                                                visibleToMouse(false);
                                                                childLayoutCenter();
                                                                panel(new PanelBuilder() {
                                                                    {
                                                                        valignCenter();
                                                                        alignCenter();
                                                                        backgroundColor("#0000");
                                                                        childLayoutOverlay();
                                                                        // Same setup, calling mercoFollowCommand().
                                                                        interactOnClick("mercoFollowCommand()");

                                                                        visibleToMouse(true);

                                                                        onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#0000");
                                                                                effectParameter("endColor", "#fff3");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                                                            {
                                                                                effectParameter("period", "500");
                                                                                effectParameter("startColor", "#fff3");
                                                                                effectParameter("endColor", "#0000");
                                                                                effectParameter("cycle", "false");
                                                                            }
                                                                        });
                                                                        onHoverEffect(new HoverEffectBuilder("hint") {
                                                                            {
                                                                                effectParameter("hintText", "Follow");
                                                                                effectParameter("hintDelay", "0");
                                                                                effectParameter("offsetX", "right");
                                                                            }
                                                                        });
                                                                        onClickEffect(new EffectBuilder("playSound") {
                                                                            {
                                                                                effectParameter("sound", "button_click");
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            });

                            /**
                             * Bottom half
                             */
                            panel(new PanelBuilder("userPanel") {
                                {
                                    // Bottom half, 170 px tall and aligned to the bottom; the
                                    // panel does not catch the mouse itself.
                                    childLayoutAbsolute();
                                    height("170px");
                                    x("0");
                                    y("0");
                                    valignBottom();
                                    visibleToMouse(false);

                                    /**
                                     * chat panel
                                     */
                                    NiftyModule.chat = new NiftyChatBox("ChatBox", "305", "170", "0", "0");
                                    // NiftyModule.chat is replaced with a new chat box each time
                                    // the HUD is built, so code reading that static field sees the
                                    // box of the latest HUD.
                                    panel(NiftyModule.chat);

                                    /**
                                     * CAPACITY And XP information is set here
                                     */
                                    panel(new PanelBuilder() {
                                        {
                                            // Overlay layout draws children over each other in the
                                            // order added: the bar background, then the texts,
                                            // bars and slots, then the top image.
                                            childLayoutOverlay();
                                            width("625px");
                                            height("100px");
                                            valignBottom();
                                            backgroundImage("Interface/Hud/HUD-bot.png");
                                            // x = width / 2 - 312 centers the 625 px bar, giving
                                            // 328 on 1280.
                                            x(settings.getWidth() / 2 - 312 + "");

                                            y("68");

                                            panel(new PanelBuilder() {
                                                {
                                                    childLayoutAbsolute();
                                                    x("0");
                                                    y("0");
                                                    text(new TextBuilder("text_Hud_LVL") {
                                                        {
                                                            // Level and potion texts all start as 99.
                                                            text("99");//LEVEL
                                                            y("39");
                                                            x("53");
                                                            textHAlignCenter();
                                                            textVAlignCenter();
                                                            font("Interface/Fonts/ChaosScore.fnt");
                                                            wrap(true);
                                                            color("#000f");
                                                            height("23px");
                                                            width("30px");
                                                        }
                                                    });

                                                    text(new TextBuilder("text_Hud_Hption") {
                                                        {
                                                            text("99");//POTION
                                                            y("36");
                                                            x("196");
                                                            textHAlignCenter();
                                                            textVAlignCenter();
                                                            font("Interface/Fonts/ChaosDialog.fnt");
                                                            wrap(true);
                                                            color("#ffff");
                                                            height("23px");
                                                            width("30px");
                                                        }
                                                    });

                                                    text(new TextBuilder("text_Hud_Mption") {
                                                        {
                                                            text("99");//POTION
                                                            y("61");
                                                            x("196");
                                                            textHAlignCenter();
                                                            textVAlignCenter();
                                                            font("Interface/Fonts/ChaosDialog.fnt");
                                                            wrap(true);
                                                            color("#ffff");
                                                            height("23px");
                                                            width("30px");
                                                        }
                                                    });

                                                    /*------------------------------------------------------------------
                                                     ------------PLAYER BAR--------------------------------------------
                                                     ------------------------------------------------------------------
                                                     */
                                                    //HPbar
                                                    image(new ImageBuilder("image_Hud_HP") {
                                                        {
                                                            // HP and MP bars start 100 by 15 at x 97, y 39 and
                                                            // 64; resize mode stretches the image to the
                                                            // element's width.
                                                            imageMode("Resize");
                                                            height("15");
                                                            width("100");
                                                            y("39");
                                                            x("97");
                                                            filename("Interface/Hud/HUD-hpBar.png");
                                                            valignCenter();
                                                            alignLeft();
                                                        }
                                                    });
                                                    image(new ImageBuilder("image_Hud_MP") {
                                                        {
                                                            imageMode("Resize");
                                                            height("15");
                                                            width("100");
                                                            y("64");
                                                            x("97");
                                                            filename("Interface/Hud/HUD-mpBar.png");
                                                            valignCenter();
                                                            alignLeft();
                                                        }
                                                    });

                                                    /*------------------------------------------------------------------
                                                     -----------------------SKILL BAR----------------------------------
                                                     ------------------------------------------------------------------
                                                     */

                                                    /**
                                                     * Basic attack skill is separate
                                                     * from skill bar.
                                                     */

                                                    for (int i = 1; i < 7; i++) {
                                                        // Final copy of the index for the slot.
                                                        final int z = i;
                                                        // Skills 1 to 6 fill the bar. If a lookup gives
                                                        // null, s.getName() throws, the outer try catches
                                                        // it, and no HUD is returned.
                                                        final AbstractSkill s = getPlayer().getSkillByIndex(z, false);
                                                        final NiftySkill slot = new NiftySkill(s, z);
                                                        // Slots are keyed by skill name; two skills with the
                                                        // same name keep only the later slot in the map,
                                                        // though both are drawn.
                                                        niftySkillList.put(s.getName(), slot);
                                                        // x = 190 + 49 * z gives 239, 288, 337, 386, 435 and
                                                        // 484.
                                                        slot.x(190 + 49 * z + "");
                                                        slot.y("33");
                                                        image(slot);
                                                    }
                                                    //BasicAttack
                                                    final AbstractSkill s = getPlayer().getSkillByIndex(-4, false);
                                                    final NiftySkill first = new NiftySkill(s, -4);
                                                    niftySkillList.put(s.getName(), first);
                                                    first.x(533 + "");
                                                    first.y(33 + "");
                                                    image(first);

                                                    // XP bar of 543 by 8 at 40,88 along the bottom of
                                                    // the bar.
                                                    image(new ImageBuilder("image_Hud_XP") {
                                                        {
                                                            x("40");
                                                            y("88");
                                                            imageMode("resize");
                                                            width("543px");
                                                            height("8px");
                                                            filename("Interface/Hud/HUD-xpBar.png");
                                                        }
                                                    });
                                                }
                                            });

                                            /**
                                             * Top image of the bar, drawn over the slots
                                             */
                                            image(new ImageBuilder("image_HudTop") {
                                                {
                                                    filename("Interface/Hud/HUD-top.png");
                                                }
                                            });
                                        }
                                    });

                                }
                            });
                        }
                    });

                    /*----------------------------------------------------------------------
                     *----------------------OPENED WINDOWS 
                     *
                     *.----------------------------------------------------------------------
                     */
                    layer(new LayerBuilder("test") {
                        {
                            // Layer for windows that open during play, split into left and right
                            // halves below a 100 px spacer.
                            childLayoutVertical();
                            onStartScreenEffect(new EffectBuilder("fade") {
                                {
                                    length(1000);
                                    effectParameter("start", "#0");
                                    effectParameter("end", "#f");
                                }
                            });

                            panel(new PanelBuilder() {
                                {
                                    height("100");
                                    alignCenter();
                                    valignCenter();
                                    childLayoutAbsolute();
                                }
                            });

                            // 700 px tall row with the two halves side by side.
                            panel(new PanelBuilder() {
                                {
                                    height("700");
                                    width("100%");
                                    alignCenter();
                                    valignCenter();
                                    childLayoutHorizontal();

                                    //Left part 
                                    panel(new PanelBuilder() {
                                        {
                                            width("50%");
                                            height("100%");
                                            alignCenter();
                                            valignBottom();
                                            alignCenter();
                                            childLayoutAbsolute();
                                            // Window builders come from NiftyModule's static
                                            // fields; inventory and lanneTia are added in every
                                            // mode.
                                            panel(NiftyModule.inventory);
                                            panel(NiftyModule.lanneTia);
                                            // Quest log only in ClassicMod; black market and map
                                            // in every mode except DefenseMod.
                                            if (GameManager.mod instanceof ClassicMod) {
                                                panel(NiftyModule.questLog);
                                            }
                                            if (!(GameManager.mod instanceof DefenseMod)) {
                                                panel(NiftyModule.blackMarket);
                                                panel(NiftyModule.map);
                                            }
                                        }
                                    });

                                    //right part
                                    panel(new PanelBuilder() {
                                        {
                                            width("50%");
                                            height("100%");
                                            valignBottom();
                                            alignCenter();
                                            childLayoutAbsolute();
                                            // Quest window only in ClassicMod; chest, merchant,
                                            // dialog, teleporter, trade and helper always; reroll
                                            // in every mode except DefenseMod.
                                            if (GameManager.mod instanceof ClassicMod) {
                                                panel(NiftyModule.quest);
                                            }
                                            panel(NiftyModule.chest);
                                            panel(NiftyModule.merchant);
                                            panel(NiftyModule.dialog);
                                            panel(NiftyModule.teleporter);
                                            panel(NiftyModule.trade);
                                            panel(NiftyModule.helper);
                                            if (!(GameManager.mod instanceof DefenseMod)) {
                                                panel(NiftyModule.reroll);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });

                    /*----------------------------------------------------------------------
                     *----------------------POPUP WINDOWS 
                     *
                     *.----------------------------------------------------------------------
                     */
                    layer(new LayerBuilder("layer2") {
                        {
                            // Popup layer above the HUD and window layers: the controller's popup
                            // panel, three hidden info boxes, and the tabs chosen by mode.
                            childLayoutCenter();
                            panel(hudScreenController.getPopupPanel());

                            /*-----------------------------------------------------------------
                             *--INFO BOXES
                             *-----------------------------------------------------------------
                             */
                            // Welcome screen
                            panel(new PanelBuilder("WelcomeScreen") {
                                {
                                    // 674 by 620 box, hidden until shown with
                                    // toggleWindow(WelcomeScreen).
                                    childLayoutAbsolute();
                                    width("674px");
                                    height("620px");

                                    image(new ImageBuilder("WelcomeScreen_bgImg") {
                                        {
                                            childLayoutCenter();
                                            x("0");
                                            y("0");
                                            width("100%");
                                            height("100%");
                                            filename("Interface/Gui/General/GUI-introClassic_frame.png");
                                        }
                                    });

                                    // Close button at 618,10; at 26 px wide it ends at 644, inside
                                    // the 674 px box. Its action toggles the same element.
                                    panel(new NiftyButton("closeButton_WelcomeScreen", "toggleWindow(WelcomeScreen)", 3, "618px", "10px", "26px", "26px"));

                                    // Built hidden, so the first toggleWindow call shows it.
                                    visible(false);
                                }
                            });

                            //Default Control Screen
                            panel(new PanelBuilder("ControlScreen") {
                                {
                                    childLayoutAbsolute();
                                    width("674px");
                                    height("620px");
                                    backgroundImage("Interface/Gui/GUI-default_Controls_frame.png");

                                    // Same close button and starting state as the welcome box.
                                    panel(new NiftyButton("closeButton_ControlScreen", "toggleWindow(ControlScreen)", 3, "618px", "10px", "26px", "26px"));
                                    visible(false);
                                }
                            });

                            //Default Command Screen
                            panel(new PanelBuilder("CommandScreen") {
                                {
                                    childLayoutAbsolute();
                                    width("674");
                                    height("620");

                                    visible(false);

                                    backgroundImage("Interface/Gui/GUI-commands_frame.png");

                                    panel(new NiftyButton("closeButton_CommandScreen", "toggleWindow(CommandScreen)", 3, "618px", "10px", "26px", "26px"));

                                    // Two texts at the same place: a bold white one, then a black
                                    // one added after it, so the black text is drawn over the
                                    // white one.
                                    text(new TextBuilder("CommandScreen_cmd") {
                                        {
                                            childLayoutAbsolute();
                                            x("100");
                                            y("80");
                                            font("Interface/Fonts/ChaosDialog_bold.fnt");
                                            textHAlignLeft();
                                            textVAlignTop();
                                            color(Color.WHITE);
                                            wrap(true);
                                            text("TO BE DONE");
                                        }
                                    });

                                    text(new TextBuilder("CommandScreen_text") {
                                        {
                                            childLayoutAbsolute();
                                            x("100");
                                            y("80");
                                            font("Interface/Fonts/ChaosDialog.fnt");
                                            textHAlignLeft();
                                            textVAlignTop();
                                            color(Color.BLACK);
                                            wrap(true);
                                            text("TO BE DONE");
                                        }
                                    });
                                }
                            });

                            /**
                             * SUCCESS TAB
                             */
                            if (GameManager.mod instanceof ClassicMod) {
                                // Success tab only in ClassicMod, group tab only in PvpMod; battle
                                // report in DefenseMod and score tab in any other mode, so exactly
                                // one of those two is added.
                                panel(NiftyModule.success);
                            }
                            if (GameManager.mod instanceof PvpMod) {
                                panel(NiftyModule.groupTab);
                            }
                            if (GameManager.mod instanceof DefenseMod) {
                                panel(NiftyModule.battleReport);
                            } else {
                                panel(NiftyModule.scoreTab);
                            }
                            /**
                             * Game settings
                             */
                            panel(new NiftyGameSettingsWindow());
                        }
                    });

                    /*----------------------------------------------------------------------
                     *----------------------Screen line ----------------------------------
                     *
                     *.----------------------------------------------------------------------
                     */
                    layer(new LayerBuilder("layer3") {
                        {
                            // Top layer for short messages: a 30% spacer pushes the screenLine
                            // text below it.
                            childLayoutVertical();
                            alignCenter();
                            width("100%");
                            height("100%");

                            panel(new PanelBuilder() {
                                {
                                    childLayoutAbsolute();
                                    height("30%");
                                    width("100%");
                                }
                            });

                            // screenLine fills the rest of the height and does not catch the
                            // mouse, so it never blocks clicks under it.
                            text(new TextBuilder("screenLine") {
                                {
                                    font("Interface/Fonts/ChaosScore.fnt");
                                    color("#f02f");
                                    width("100%");
                                    height("*");
                                    textHAlignCenter();
                                    textVAlignCenter();
                                    wrap(true);
                                    visibleToMouse(false);

                                    // When started from code, fades the text from #f02f to fully
                                    // transparent over 4 seconds; neverStopRendering keeps the
                                    // faded end state drawn after the effect ends.
                                    onCustomEffect(new EffectBuilder("fade") {
                                        {
                                            effectParameter("start", "#f02f");
                                            effectParameter("end", "#0000");
                                            effectParameter("length", "4000");
                                            neverStopRendering(true);
                                        }
                                    });
                                }
                            });
                        }
                    });

                    /*----------------------------------------------------------------------
                     *----------------------ZONE PORTAL MASK LAYER------------------------------
                     *
                     *----------------------------------------------------------------------
                     */
                    layer(new LayerBuilder("zonePortalMaskLayer") {
                        {
                            // Hidden black mask layer covering the whole HUD, used around zone
                            // portals.
                            childLayoutVertical();
                            visible(false);
                            backgroundColor("#000f");

                            // Custom effect, started from code: fades the mask in over one second,
                            // then calls triggerZonePortal() on the controller.
                            onCustomEffect(new EffectBuilder("fade") {
                                {
                                    length(1000);
                                    effectParameter("start", "#0");
                                    effectParameter("end", "#f");
                                    onEndEffectCallback("triggerZonePortal()");
                                }
                            });

                            // When the layer is shown: after a 2 second delay it fades from #f to
                            // #0, then calls activateZonePortal().
                            onShowEffect(new EffectBuilder("fade") {
                                {
                                    neverStopRendering(true);
                                    effectParameter("start", "#f");
                                    effectParameter("end", "#0");
                                    effectParameter("startDelay", "2000");
                                    onEndEffectCallback("activateZonePortal()");
                                }
                            });


                        }
                    });
                }
            }.build(nMod.getNifty());

            // Bound only when build(...) succeeded, since it sits after it in the try.
            hudScreenController.bind(nMod.getNifty(), hudScreen);
        } catch (Exception ex) {
            // The failure is only printed; the caller gets null.
            ex.printStackTrace();
        }
        return hudScreen;
    }

    /**
     * Returns 90% of maxScope, truncated, when maxScope is below valueMax; otherwise returns
     * valueMax truncated. For example, maxScope 200 and valueMax 250 give 180, while maxScope 300
     * and valueMax 250.7 give 250.
     */
    public int getConvertValue(float value, float valueMax, float maxScope) {
        if (maxScope < valueMax) {
            return (int) ((maxScope - 0.0f) * 0.9f);
        }
        return (int) valueMax;
    }
    /*****************************************************************
     *
     * ################### GETTER - SETTER ###################
     *
     *****************************************************************
     */

    public void updateSkillTooltip() {
        // Refreshes each slot's tooltip in skill-name order; it does nothing until the HUD has
        // filled the map.
        for (final NiftySkill ui : niftySkillList.values()) {
            ui.updateToolTip();
        }
    }

    public NiftySkill getSkillSlot(String name) {
        // Gives null when no slot has that skill name.
        return niftySkillList.get(name);
    }

    /**
     * @return The treemap of skill slots by skill name
     */
    public TreeMap<String, NiftySkill> getNiftySkillList() {
        // Returns the field itself, so changes made by the caller change the manager's slots.
        return niftySkillList;
    }

    /**
     * Get player HP. Return 0 if there is no player
     *
     * @return
     */
    public int getPlayerHp() {
        if (getPlayer() != null) {
            // The cast drops any fraction, so a value of 45.9 gives 45.
            return (int) getPlayer().getHp();
        } else {
            return 0;
        }
    }

    /**
     * Get player MP. Return 0 if there is no player
     *
     * @return
     */
    public int getPlayerMp() {
        if (getPlayer() != null) {
            return (int) getPlayer().getMp();
        } else {
            return 0;
        }
    }

    public Player getPlayer() {
        // Delegates to the game manager; the result may be null, which getPlayerHp and getPlayerMp
        // check.
        return getGameManager().getPlayer();
    }

    public NiftyWindow getNiftyWindow(String name) {
        // Gives null for any name never put in niftyWindowList.
        return niftyWindowList.get(name);
    }
}
