/*
 * Drives the character selection screen through real Nifty clicks on a headless Nifty. The screen
 * has the character list, a delete button, the name text and the popup layer, and the controller
 * is bound to it. setUp moves any existing players.kob aside, writes an account of three
 * characters to disk and builds the screen. tearDown deletes the test file and restores the
 * backup, the shared mod and the app. Each click goes through Nifty, then through the tasks the
 * controller queued for the app thread.
 */
package ScreenController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import Enum.FactionEnum;
import Enum.RaceEnum;
import Enum.TemplateEnum;

import GUI.HeadlessNifty;
import GUI.NiftyButton;
import GUI.NiftyCharacterList;
import GUI.NiftyModule;

import Main.Storage;

import Manager.GameManager;

import Mod.AbstractMod;
import Mod.ClassicMod;

import Serialization.SavableAccount;
import Serialization.SavablePlayer;

import Tools.DataManager;

import com.jme3.app.SimpleApplication;
import com.jme3.scene.Node;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The characters screen after the connect: the list built from the account when the screen
 * starts, a click on a row selecting it, and the delete button with its confirm popup, on a
 * headless Nifty holding the elements NiftyManager.buildCharScreen gives the controller.
 */
class CharacterScreenControllerTest {

    private final File file = new File(DataManager.pathChar + "players.kob");
    /**
     * Field initializers run before setUp replaces these statics, so they keep the values that
     * tearDown puts back.
     */
    private final AbstractMod savedMod = GameManager.mod;
    private final SimpleApplication savedApp = Storage.app;
    private Path backup;
    private boolean hadFolder;
    private HeadlessNifty.App app;
    private Nifty nifty;
    private CharacterScreenController controller;

    @BeforeEach
    void setUp() throws Exception {
        // Remembers whether the folder existed, so tearDown removes only a folder the test
        // created.
        hadFolder = file.getParentFile().exists();
        // REPLACE_EXISTING is needed because createTempFile has already created the empty target
        // file.
        backup = file.exists() ? Files.move(file.toPath(), Files.createTempFile("players", ".kob"), StandardCopyOption.REPLACE_EXISTING) : null;
        app = HeadlessNifty.app();
        Storage.app = app;
        // the mod the server's /gameMode loaded; its character scene (an engine scene) is already there
        GameManager.mod = new ClassicMod(app);
        nifty = HeadlessNifty.create();
        controller = new CharacterScreenController(app);
        controller.scene = new Node("scene");
        NiftyModule.savableAccount = new SavableAccount();
        NiftyModule.savableAccount.addPlayer(new SavablePlayer("Bob"));
        NiftyModule.savableAccount.addPlayer(new SavablePlayer("Anna", FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Priest, 1, false));
        NiftyModule.savableAccount.addPlayer(new SavablePlayer("Carl", FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Warrior, 1, false));
        // The delete test reads the account back from this file through DataManager.loadAcount, so
        // it has to be on disk.
        DataManager.saveAccount(NiftyModule.savableAccount);
        // as NiftyManager.buildCharScreen lays it out, then binds the controller
        Screen screen = new ScreenBuilder("CharacterScreen") {{
            controller(controller);
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(new PanelBuilder("winCharCENTER") {{
                    width("285");
                    height("600");
                    childLayoutCenter();
                    // The list is handed to the controller before it is added to the panel, so the
                    // controller holds the same element the screen lays out.
                    controller.setCharacterList(new NiftyCharacterList("NiftyList", "100%", "100%", new TreeMap<>()));
                    panel(controller.getCharacterList());
                }});
                panel(new NiftyButton("Delete", "138", "50", "supprChar()", 0));
                text(new TextBuilder("txt_CharName") {{
                    width("100%");
                    height("25");
                    font("Interface/Fonts/ChaosScore.fnt");
                    text("");
                }});
            }});
            layer(new LayerBuilder("layer2") {{
                childLayoutCenter();
                panel(controller.getPopupPanel());
            }});
        }}.build(nifty);
        // Bound after build, so the controller works on the elements that now exist.
        controller.bind(nifty, screen);
    }

    @AfterEach
    void tearDown() throws Exception {
        GameManager.mod = savedMod;
        Storage.app = savedApp;
        // When there is no backup, the folder is removed only if the test created it.
        file.delete();
        if (backup != null) {
            Files.move(backup, file.toPath());
        } else if (!hadFolder) {
            file.getParentFile().delete();
        }
    }

    @Test
    void theListShowsTheAccountAndAClickOnARowSelectsItsCharacter() {
        HeadlessNifty.goTo(nifty, "CharacterScreen");
        // Anna comes first although Bob was added first, so the rows are not in the order the
        // players were added.
        assertEquals("Anna", controller.getSelectedCharacter().getName(), "the first of the list is selected");
        assertEquals("Anna", shownName());

        // Each row's id is the text it shows: name, template and level.
        click("Carl - Warrior lvl 1");
        assertEquals("Carl", controller.getSelectedItem());
        assertEquals("Carl", controller.getSelectedCharacter().getName());
        assertEquals("Carl", shownName());
    }

    @Test
    void deleteAsksFirstAndOnlyYesRemovesTheCharacterFromTheAccountFile() {
        HeadlessNifty.goTo(nifty, "CharacterScreen");
        click("Bob - Guardian lvl 1");

        click("Delete_but_image");
        Element popup = row("popupPanel");
        assertEquals(true, popup.isVisible());
        click("No_but_image");
        assertEquals(false, popup.isVisible());
        // No only hides the popup: the file still holds all three characters.
        assertEquals(3, DataManager.loadAcount().getPlayers().size());

        click("Delete_but_image");
        click("Yes_but_image");
        assertEquals(false, popup.isVisible());
        assertEquals(Set.of("Anna", "Carl"), DataManager.loadAcount().getPlayers().keySet());
        assertNull(row("Bob - Guardian lvl 1"));
        assertNotNull(row("Carl - Warrior lvl 1"));
        // Carl was the last selection, yet after the delete the first row, Anna, is selected.
        assertEquals("Anna", controller.getSelectedItem(), "the list is rebuilt and its first row selected");
    }

    /** A click on the element, its method run by Nifty, then what it queued for the app thread. */
    private void click(String id) {
        row(id).onClick();
        HeadlessNifty.settle(nifty);
        app.runQueuedTasks();
        // A second settle lets Nifty process the changes the queued tasks made, such as the hidden
        // popup or the rebuilt list.
        HeadlessNifty.settle(nifty);
    }

    private Element row(String id) {
        // Returns null when no element has that id, which the delete test uses to check that a row
        // is gone.
        return nifty.getCurrentScreen().findElementById(id);
    }

    private String shownName() {
        return nifty.getCurrentScreen().findElementById("txt_CharName").getRenderer(TextRenderer.class).getOriginalText();
    }
}
