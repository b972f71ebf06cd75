/*
 * Tests character creation and the name rules through CreateScreenController, and the
 * ten-character limit through CharacterScreenController. The tests run on a headless Nifty holding
 * a CreateScreen with one text field and an empty CharacterScreen to move to. setUp moves any
 * existing players.kob aside and gives the shared NiftyModule an empty account. tearDown deletes
 * what the tests wrote and restores the backup. A name is entered by setting the text field
 * directly before createCharacter is called.
 */
package ScreenController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import Entity.Player;

import Enum.TemplateEnum;

import GUI.HeadlessNifty;
import GUI.NiftyModule;

import Item.Stuff;

import Serialization.SavableAccount;
import Serialization.SavablePlayer;

import Tools.DataManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.controls.TextField;
import de.lessvoid.nifty.controls.textfield.builder.TextFieldBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Character list and creation, on a headless Nifty holding the CreateScreen name field and the two
 * screens the controllers move between.
 */
class CreateScreenControllerTest {

    private final File file = new File(DataManager.pathChar + "players.kob");
    private Path backup;
    private boolean hadFolder;
    private Nifty nifty;
    private CreateScreenController create;

    @BeforeEach
    void setUp() throws Exception {
        hadFolder = file.getParentFile().exists();
        // REPLACE_EXISTING is needed because createTempFile has already created the target file.
        backup = file.exists() ? Files.move(file.toPath(), Files.createTempFile("players", ".kob"), StandardCopyOption.REPLACE_EXISTING) : null;
        nifty = HeadlessNifty.create();
        new ScreenBuilder("CreateScreen") {{
            layer(new LayerBuilder() {{
                childLayoutVertical();
                control(new TextFieldBuilder("CreateScreen_textField", "") {{
                    width("200px");
                }});
            }});
        }}.build(nifty);
        // Empty screen that exists only as the target the controllers switch to.
        new ScreenBuilder("CharacterScreen").build(nifty);
        create = new CreateScreenController(HeadlessNifty.app());
        create.setNifty(nifty);
        // The account is static and shared, so each test starts from a new, empty one.
        NiftyModule.savableAccount = new SavableAccount();
    }

    @AfterEach
    void tearDown() throws Exception {
        file.delete();
        if (backup != null) {
            Files.move(backup, file.toPath());
        } else if (!hadFolder) {
            file.getParentFile().delete();
        }
    }

    @Test
    void createdCharacterIsSavedWithItsTemplateKitAndLogsInEquipped() throws Exception {
        // Number of equipped weapons each template's kit should give, added to four other pieces
        // of Stuff in the equipment slots.
        Map<TemplateEnum, Integer> weapons = Map.of(TemplateEnum.Guardian, 2, TemplateEnum.Warrior, 1,
                TemplateEnum.Archmage, 1, TemplateEnum.Priest, 1, TemplateEnum.Executor, 2);
        for (TemplateEnum template : weapons.keySet()) {
            // Gives a name of letters only that differs for each template; for example, ordinal 2
            // gives "Heroc".
            String name = "Hero" + (char) ('a' + template.ordinal());
            HeadlessNifty.goTo(nifty, "CreateScreen");
            create.setSelectedTemplate(template);
            type(name);
            create.createCharacter();
            // settle returns the id of the current screen; reaching CharacterScreen shows the
            // creation went through.
            assertEquals("CharacterScreen", HeadlessNifty.settle(nifty), template.name());

            SavablePlayer saved = DataManager.loadAcount().getPlayers().get(name);
            assertNotNull(saved, template.name());
            assertEquals(template.ordinal(), saved.getTemplate());
            // as the load screen does at login: equipment goes to its slots, the rest to the bag
            NiftyModule.savablePlayer = saved;
            Player player = new Player(saved);
            player.getItemManager().setWith(player, saved.getInventory(), true);
            int equipped = 0;
            // Slots 0 to 9 are the equipment slots, so this counts only equipped Stuff.
            for (int i = 0; i <= 9; i++) {
                if (player.getItemManager().getItem(i) instanceof Stuff) {
                    equipped++;
                }
            }
            assertEquals(4 + weapons.get(template), equipped, template.name());
            // An empty bag has 24 free slots, so the part of the kit that is not equipped takes
            // four of them.
            assertEquals(24 - 4, player.getItemManager().getFreeSpace(), template.name());
            assertEquals(3, player.getItemManager().getHealPotionCount());
            assertEquals(3, player.getItemManager().getEnergyPotionCount());
        }
        // Every character created in the loop stays in the in-memory account: one per template.
        assertEquals(5, NiftyModule.savableAccount.getPlayers().size());
    }

    @Test
    void badOrTakenNamesAreRefusedAndNothingIsSaved() {
        NiftyModule.savableAccount.addPlayer(new SavablePlayer("Bob"));
        HeadlessNifty.goTo(nifty, "CreateScreen");
        create.setSelectedTemplate(TemplateEnum.Priest);
        // Each name is refused. "bOB" differs from the existing "Bob" only in case, so the
        // taken-name check ignores case.
        for (String name : new String[]{"", "Al", "Bob2", "Jo hn", "Zoé-", "bOB"}) {
            type(name);
            create.createCharacter();
            assertEquals(1, NiftyModule.savableAccount.getPlayers().size(), name);
        }
        assertEquals("CreateScreen", HeadlessNifty.settle(nifty));
        // Nothing was written: setUp moved any earlier file away and no save happened.
        assertFalse(file.exists());
    }

    @Test
    void tenCharactersIsTheLimitForOpeningTheCreateScreen() {
        CharacterScreenController list = new CharacterScreenController(HeadlessNifty.app());
        list.setNifty(nifty);
        // Ten characters fill the account, so createChar keeps the player on CharacterScreen.
        for (int i = 0; i < 10; i++) {
            NiftyModule.savableAccount.addPlayer(new SavablePlayer("Hero" + (char) ('a' + i)));
        }
        HeadlessNifty.goTo(nifty, "CharacterScreen");
        list.createChar();
        assertEquals("CharacterScreen", HeadlessNifty.settle(nifty));

        NiftyModule.savableAccount.getPlayers().remove("Heroa");
        // With nine characters left, the create screen opens.
        list.createChar();
        assertEquals("CreateScreen", HeadlessNifty.settle(nifty));
    }

    private void type(String name) {
        nifty.getCurrentScreen().findNiftyControl("CreateScreen_textField", TextField.class).setText(name);
    }
}
