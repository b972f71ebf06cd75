/*
 * Tests the town services through HudScreenController on a headless Nifty: the arcanist reroll,
 * the vault, the teleporter with its dungeon map, the weapons master, plus some bag and
 * request-queue rules. setUp wires the statics the HUD reads: the app, the sound and client game
 * managers, the player, the saved player, the chest manager and the NiftyModule windows. It also
 * loads a dungeon plan and two tier portals registered with the teleporter manager. After the
 * screen is built and started, every window in the shared window list is bound to it. The
 * inventory, chest and arcanist windows are then made observers of the bag, the vault and the
 * victory points. tearDown removes the static observer and empties the shared window list.
 */
package ScreenController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Entity.Player;

import Enum.AmbientEnum;
import Enum.FactionEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;
import Enum.UniqueItemEnum;

import GUI.HeadlessNifty;
import GUI.NiftyArcanist;
import GUI.NiftyChest;
import GUI.NiftyGameSettingsWindow;
import GUI.NiftyHelper;
import GUI.NiftyInventory;
import GUI.NiftyMap;
import GUI.NiftyModule;
import GUI.NiftyPopup;
import GUI.NiftyWindow;

import Item.Potion;
import Item.Stuff;
import Item.Weapon;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.ChestManager;
import Manager.ClientSideGameManager;
import Manager.Console;
import Manager.FakeNet;
import Manager.GameManager;
import Manager.InventoryManager;
import Manager.NetWorkManager;
import Manager.SoundsManager;

import Mod.ClassicMod;

import Requests.CharacterDataUpdateRequest;
import Requests.MessageRequest;

import Serialization.SavablePlayer;

import Trigger.InstanceObject;
import Trigger.ZonePortal;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The town services through the HUD controller, with their windows built on a headless Nifty:
 * the arcanist reroll, the vault, the teleporter (with the dungeon map it leads to) and the weapons
 * master, each opened as talking to its NPC does (Interaction.Arcanist, Vault, TeleporterMaster and
 * Helper only call these HUD methods, and only when the whole NiftyManager runs).
 */
class HudScreenControllerServicesTest {

    private HeadlessNifty.App app;
    private Nifty nifty;
    private Screen screen;
    private HudScreenController hud;
    private ClientSideGameManager game;
    private Player player;
    /**
     * Passed as the NPC's location when a service opens; the arcanist test reads it back through
     * getInteractedLoc.
     */
    private final Vector3f npcLoc = new Vector3f(3, 0, 4);

    @BeforeEach
    void setUp() {
        app = HeadlessNifty.app();
        Storage.app = app;
        app.getStateManager().attach(new SoundsManager(app));
        GameManager.mod = new ClassicMod(app);
        game = new ClientSideGameManager(app, null);
        app.getStateManager().attach(game);
        player = new Player("Bob", NpcEnum.Guardian);
        player.initSkill();
        Storage.setPlayer(player);
        NiftyModule.savablePlayer = new SavablePlayer("Bob", FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Guardian, 1, false);
        NiftyModule.chestManager = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);

        hud = new HudScreenController(app);
        nifty = HeadlessNifty.create();
        NiftyModule.nifty = nifty;
        NiftyModule.inventory = new NiftyInventory();
        NiftyModule.chest = new NiftyChest();
        NiftyModule.reroll = new NiftyArcanist();
        NiftyModule.helper = new NiftyHelper();
        NiftyModule.map = new NiftyMap(4, 1);
        // the dungeon plan the server sends (EnvLoadRequest), one room of floor 1 left out
        String[][][] plan = new String[4][4][3];
        for (String[][] row : plan) {
            for (String[] column : row) {
                Arrays.fill(column, "T11D001R0#1");
            }
        }
        // The one left-out room is what the map assertions later find hidden.
        plan[2][1][0] = "null#-1";
        NiftyModule.map.setWithMatrix(plan);
        // the teleporters the mod lists once the world is made (LoadScreenController step 3)
        TreeMap<Integer, String> places = new TreeMap<>();
        InstanceObject town = new InstanceObject("TOWN", new Node("TOWN"), AmbientEnum.TOWN, Vector3f.ZERO);
        // Keys 1001 and 1002 minus 1000 give tiers 1 and 2; for example, key 1001 makes portal
        // "ToDUNGEON1" named "Tier 1 - Crypt".
        for (int key = 1001; key <= 1002; key++) {
            // as WorldManager.addPortalToDungeon and ClassicMod.customizeGameMap make them
            ZonePortal portal = new ZonePortal(game, "ToDUNGEON" + (key - 1000), null, Vector3f.ZERO, Vector3f.ZERO, town, null, key - 1000);
            portal.setName("Tier " + (key - 1000) + " - Crypt");
            portal.setKeyId(key);
            game.teleporterManager.registerTp(key, portal);
            places.put(key, portal.getName());
        }
        // Runs before the window list below is filled, which includes NiftyModule.teleporter.
        NiftyModule.addTeleporterNiftyWindow(places);
        // The window list is static, so windows from an earlier test are cleared before this
        // screen is built from it.
        NiftyModule.igWindowList.clear();
        for (NiftyWindow window : new NiftyWindow[]{NiftyModule.inventory, NiftyModule.chest, NiftyModule.reroll, NiftyModule.teleporter, NiftyModule.helper, NiftyModule.map}) {
            NiftyModule.igWindowList.put(window.getId(), window);
        }
        new ScreenBuilder("HudScreen") {{
            controller(new DefaultScreenController(app));
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(hud.getPopupPanel());
                for (NiftyWindow window : NiftyModule.igWindowList.values()) {
                    panel(window);
                }
                panel(new NiftyGameSettingsWindow());
                for (String id : new String[]{"WelcomeScreen", "ControlScreen", "CommandScreen", "zonePortalMaskLayer"}) {
                    // Empty panels that only carry these ids, so lookups of them find an element.
                    panel(new PanelBuilder(id));
                }
            }});
        }}.build(nifty);
        HeadlessNifty.goTo(nifty, "HudScreen");
        screen = nifty.getCurrentScreen();
        ((NiftyPopup) hud.getPopupPanel()).customBind(nifty, screen);
        hud.setNifty(nifty);
        hud.setScreen(screen);
        for (NiftyWindow window : NiftyModule.igWindowList.values()) {
            window.customBind(nifty, screen);
        }
        // the windows observe what they show, as LoadScreenController joins them
        player.getItemManager().addObserver(NiftyModule.inventory);
        NiftyModule.chestManager.addObserver(NiftyModule.chest);
        // The VP observable belongs to the enum and outlives the test, so tearDown removes this
        // observer again.
        GeneralRessourceEnum.VP.getObservable().addObserver(NiftyModule.reroll);
    }

    @AfterEach
    void tearDown() {
        GeneralRessourceEnum.VP.getObservable().deleteObserver(NiftyModule.reroll);
        NiftyModule.igWindowList.clear();
    }

    /** A click on a slot, as its NiftyBackedItem sends it, run on the application thread. */
    private void click(String slotId) {
        hud.manageInventorySlot(slotId);
        // Runs the work the click queued for the application thread, so its effects can be checked
        // right after.
        app.runQueuedTasks();
    }

    private String text(String elementId) {
        return screen.findElementByName(elementId).getRenderer(TextRenderer.class).getOriginalText();
    }

    @Test
    void arcanistRerollCostsVictoryPointsWearsTheItemAndLocksIt() {
        // what Interaction.Arcanist.use calls when the player talks to The_Arcanist
        hud.arcanist(npcLoc);
        assertTrue(NiftyModule.reroll.isVisible());
        assertEquals(npcLoc, NiftyModule.reroll.getInteractedLoc());

        Stuff sword = new Weapon(StuffEnum.SWORD, 0f, 10, RankEnum.ORANGE);
        player.getItemManager().add(sword);
        click("inventory_slot#" + sword.getSlotIndex());
        assertSame(sword, NiftyModule.reroll.getNiftyBackedItem().getBackedItem());
        assertTrue(sword.isLocked(), "the item is locked in the bag while at the arcanist");
        // fee = 0.7 * (rank ordinal + 1) * level
        assertEquals("21", text("ArcanistFrame_fees"));
        ObjectStateEnum first = NiftyModule.reroll.getChoosenOSE();
        assertEquals(first.getDisplayText(), text("radioText_ArcanistFrame_rad0"));

        player.getRessource().setRessource(GeneralRessourceEnum.VP, 50);
        float durability = sword.getDurability();
        hud.reroll("false");
        // 50 victory points minus the 21 fee leaves 29, and the window shows the new amount.
        assertEquals(29, player.getRessource().getPp());
        assertEquals("29", text("ArcanistFrame_merchant_player_money"));
        ObjectStateEnum second = NiftyModule.reroll.getChoosenOSE();
        assertNotEquals(first, second, "Line rerolls the stat");
        // The stat that was there before the reroll drops to 0, and the new one gets a positive
        // value.
        assertEquals(0f, sword.getValue(first.getDisplayText()));
        assertTrue(sword.getValue(second.getDisplayText()) > 0);
        assertEquals(second.getDisplayText(), text("radioText_ArcanistFrame_rad0"));
        // Each reroll wears off 1% of the maximum durability.
        assertEquals(durability - sword.getMaxDurability() * .01f, sword.getDurability(), 1e-3);
        assertFalse(sword.isCanBeTraded());

        hud.releaseFromArcanist();
        assertFalse(sword.isLocked());
        assertEquals(null, NiftyModule.reroll.getNiftyBackedItem().getBackedItem());
    }

    @Test
    void arcanistRefusesWithoutEnoughVictoryPointsOrDurability() {
        hud.arcanist(npcLoc);
        Stuff sword = new Weapon(StuffEnum.SWORD, 0f, 10, RankEnum.ORANGE);
        player.getItemManager().add(sword);
        click("inventory_slot#" + sword.getSlotIndex());
        ObjectStateEnum stat = NiftyModule.reroll.getChoosenOSE();
        float value = sword.getValue(stat.getDisplayText());

        player.getRessource().setRessource(GeneralRessourceEnum.VP, 20);
        hud.reroll("true");
        // 20 is one point short of the fee, so nothing changes.
        assertEquals(20, player.getRessource().getPp(), "the fee is 21");
        player.getRessource().setRessource(GeneralRessourceEnum.VP, 100);
        // 24% of maximum durability is just under the 25% the reroll needs, so it is refused even
        // with 100 points.
        sword.setDurability(sword.getMaxDurability() * .24f);
        hud.reroll("true");
        assertEquals(100, player.getRessource().getPp(), "25% durability at least");
        assertEquals(value, sword.getValue(stat.getDisplayText()));
        assertTrue(sword.isCanBeTraded());

        // closing the window (or walking away from the arcanist) frees the item
        hud.closeAllWindow();
        assertFalse(NiftyModule.reroll.isVisible());
        assertFalse(sword.isLocked());
    }

    @Test
    void vaultTakesBagItemsAndGivesThemBack() {
        hud.chest(npcLoc);
        assertTrue(NiftyModule.chest.isVisible());
        Stuff sword = new Weapon(StuffEnum.SWORD, 0f, 10, RankEnum.ORANGE);
        player.getItemManager().add(sword);
        int bagSlot = sword.getSlotIndex();

        // With the vault open, a click on a bag slot moves the item to the first vault slot and
        // empties the bag slot.
        click("inventory_slot#" + bagSlot);
        assertEquals(null, player.getItemManager().getItem(bagSlot));
        assertSame(sword, NiftyModule.chestManager.getItem(0));
        assertSame(sword, NiftyModule.chest.getSlotList().get(0).getBackedItem());

        // A click on the vault slot puts the item back in the bag slot it came from.
        click("chest_slot#0");
        assertSame(sword, player.getItemManager().getItem(bagSlot));
        assertEquals(null, NiftyModule.chestManager.getItem(0));
        assertEquals(null, NiftyModule.chest.getSlotList().get(0).getBackedItem());
    }

    @Test
    void aFullVaultOrAFullBagKeepsTheItemWhereItIs() {
        hud.chest(npcLoc);
        // NB_CHEST_SLOT daggers fill every vault slot, so the vault has no room left.
        for (int i = 0; i < NiftyModule.NB_CHEST_SLOT; i++) {
            NiftyModule.chestManager.add(new Weapon(StuffEnum.DAGGER, 0f, 5));
        }
        Stuff sword = new Weapon(StuffEnum.SWORD, 0f, 10, RankEnum.ORANGE);
        player.getItemManager().add(sword);
        click("inventory_slot#" + sword.getSlotIndex());
        assertSame(sword, player.getItemManager().getItem(sword.getSlotIndex()), "the vault holds 42 items");

        // an equipped item goes back to the bag, never straight to the vault
        player.getItemManager().equip(sword);
        assertTrue(sword.getSlotIndex() <= 9);
        click("inventory_slot#" + sword.getSlotIndex());
        assertTrue(sword.getSlotIndex() > 9);
        assertSame(sword, player.getItemManager().getItem(sword.getSlotIndex()));

        while (!player.getItemManager().isFull()) {
            player.getItemManager().add(new Weapon(StuffEnum.AXE, 0f, 5));
        }
        // Slot 41 is the last vault slot; its item must stay because the bag is full.
        Object stored = NiftyModule.chestManager.getItem(41);
        click("chest_slot#41");
        assertSame(stored, NiftyModule.chestManager.getItem(41), "no room in the bag");
    }

    @Test
    void aFullBagStillStacksPotionsButStoresNothingElse() {
        // a bag no window shows, as the quick potion bar is not built here
        InventoryManager bag = new Player("Eve", NpcEnum.Warrior).getItemManager();
        Potion heal = new Potion(1, 3, 0, SkillEnum.Heal, 1f);
        bag.add(heal);
        while (!bag.isFull()) {
            bag.add(new Weapon(StuffEnum.AXE, 0f, 5));
        }
        // The new potion's 2 charges stack onto the existing one's 3, giving 5 even though every
        // slot is taken.
        bag.add(new Potion(1, 2, 0, SkillEnum.Heal, 1f));
        assertEquals(5, heal.getCharge());
        bag.add(new Weapon(StuffEnum.SWORD, 0f, 10, RankEnum.ORANGE));
        assertNull(bag.getItem(-1));
    }

    @Test
    void aUniqueArmorIsNamedWithItsMaterialAndASingleSuffix() {
        String name = AbstractItemManager.genUniqueArmor(UniqueItemEnum.Haunted_Sabatons, 10).getName();
        assertTrue(name.startsWith("Leather Boots of "), name);
        // The first and last positions of " of " match, so the suffix appears only once.
        assertEquals(name.indexOf(" of "), name.lastIndexOf(" of "), name);
    }

    @Test
    void anUpdateForACharacterNotYetKnownWaitsForTheNextDrain() {
        // The request targets character id 999, which the game does not know.
        game.getRequestRac().add(new CharacterDataUpdateRequest(999, null, "Sword", null, null));
        // The drain must return within two seconds rather than wait for the character, and leave
        // the request queued for the next drain.
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> game.loadEntityFromRequestRac());
        assertEquals(1, game.getRequestRac().size());
    }

    @Test
    void activatedTeleportersAreTheOnlyOnesOffered() {
        // Console.commandList is static, so it is cleared before and after.
        Console.commandList.clear();
        NetWorkManager network = new NetWorkManager(app);
        app.getStateManager().attach(network);
        FakeNet net = new FakeNet();
        // The FakeNet client records what is sent, so textsTo can return the command the portal
        // sends.
        network.client = net.client;
        try {
            // the player walks into the zone portal of tier 1 (TeleportControl.collision)
            ZonePortal portal = game.teleporterManager.getTp(1001);
            portal.addGraphicObserver(hud);
            portal.setReady();
            assertEquals(List.of("/activateTP 1001"), net.textsTo(net.client));
            // and the server answers every client with the activated list
            network.processMessage(null, new MessageRequest("/activateTp 1001"));
        } finally {
            Console.commandList.clear();
        }
        assertTrue(game.teleporterManager.isActive(1001));
        assertFalse(game.teleporterManager.isActive(1002));

        // what Interaction.TeleporterMaster.use calls when the player talks to Drenel Runegath
        hud.teleporter(npcLoc);
        assertTrue(NiftyModule.teleporter.isVisible());
        // The teleporter window's entries carry the portal keys as ids, and only the activated key
        // is shown.
        assertTrue(screen.findElementByName("1001").isVisible());
        assertFalse(screen.findElementByName("1002").isVisible());
        player.setModel(new Node("Bob"));
        // Tier 1's return point is the same dungeon position that theMapOpensInTheDungeonOnly
        // uses.
        Vector3f tier1 = new Vector3f(5, -1001, 5);
        game.teleporterManager.getTp(1001).setReturnLoc(tier1);
        game.teleporterManager.getTp(1002).setReturnLoc(new Vector3f(9, -1301, 9));
        hud.teleporterAction("1002");
        // Choosing a portal that is not active leaves the player at the origin.
        assertEquals(Vector3f.ZERO, player.getLoc(), "not activated yet");
        hud.teleporterAction("1001");
        assertEquals(tier1, player.getLoc());
        // the map now shows floor 1
        assertFalse(screen.findElementByName("mapSubPanel_1_2").isVisible());
        assertTrue(screen.findElementByName("mapSubPanel_2_1").isVisible());
    }

    @Test
    void theMapOpensInTheDungeonOnly() {
        player.setModel(new Node("Bob"));
        // The player stands at the origin, which is the town, so the map stays closed.
        hud.map();
        assertFalse(NiftyModule.map.isVisible(), "no map of the town");
        player.setLoc(new Vector3f(5, -1001, 5));
        hud.map();
        assertTrue(NiftyModule.map.isVisible());
        assertFalse(screen.findElementByName("mapSubPanel_1_2").isVisible());
    }

    @Test
    void weaponsMasterRatesThePlayersMainStatAndDifficulty() {
        // what Interaction.Helper.use calls when the player talks to Dalanas 'Fearless' Morth
        hud.helper(npcLoc);
        assertTrue(NiftyModule.helper.isVisible());
        assertEquals(TemplateEnum.Guardian.getMainStat().getDisplayText(), text("HelperFrame_progress_MAIN_TEXT"));
        // The difficulty shows "Normal" for this player.
        assertEquals("Normal", text("difficulty_txt_HelperFrame"));
    }
}
