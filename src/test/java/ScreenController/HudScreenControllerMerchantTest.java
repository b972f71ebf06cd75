/*
 * Tests buying and selling through HudScreenController, and then the inventory's equip and unequip
 * rules. setUp wires the shared state the HUD reads: the app in Storage, the sound and client game
 * managers, the player, the saved player and a chest manager holding gold. It then builds a
 * HudScreen with the popup, merchant and inventory panels on a headless Nifty. The windows are
 * bound to the built screen after it starts. open() fills the merchant window from a generated
 * store and selects a slot, and the buy and sell tests then act on that selection.
 */
package ScreenController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import Entity.Player;

import Enum.FactionEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.RaceEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import GUI.HeadlessNifty;
import GUI.NiftyInventory;
import GUI.NiftyMerchant;
import GUI.NiftyModule;
import GUI.NiftyPopup;

import Interaction.MerchantStore;

import Item.AbstractItem;
import Item.ModifierItem;
import Item.Potion;
import Item.Rune;
import Item.Stuff;
import Item.Weapon;

import Main.Storage;

import Manager.ChestManager;
import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.InventoryManager;
import Manager.SoundsManager;

import Mod.ClassicMod;

import Serialization.SavablePlayer;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.screen.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Merchant buy and sell through the HUD controller, with the merchant and inventory windows built
 * on a headless Nifty (the inventory window does not observe the bag: its potion count needs the
 * whole HUD); then the inventory's equip and unequip rules.
 */
class HudScreenControllerMerchantTest {

    private Nifty nifty;
    private Screen screen;
    private HudScreenController hud;
    private Player player;

    @BeforeEach
    void setUp() {
        HeadlessNifty.App app = HeadlessNifty.app();
        Storage.app = app;
        app.getStateManager().attach(new SoundsManager(app));
        GameManager.mod = new ClassicMod(app);
        app.getStateManager().attach(new ClientSideGameManager(app, null));
        player = new Player("Bob", NpcEnum.Warrior);
        player.initSkill();
        Storage.setPlayer(player);
        NiftyModule.savablePlayer = new SavablePlayer("Bob", FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Warrior, 1, false);
        // The chest manager holds the gold that gold-priced buys spend and that sales pay into.
        NiftyModule.chestManager = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);

        hud = new HudScreenController(app);
        nifty = HeadlessNifty.create();
        NiftyModule.nifty = nifty;
        NiftyModule.merchant = new NiftyMerchant("MERCHANT", "Aria's store", "");
        NiftyModule.inventory = new NiftyInventory();
        new ScreenBuilder("HudScreen") {{
            controller(new DefaultScreenController(app));
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(hud.getPopupPanel());
                panel(NiftyModule.merchant);
                panel(NiftyModule.inventory);
            }});
        }}.build(nifty);
        HeadlessNifty.goTo(nifty, "HudScreen");
        screen = nifty.getCurrentScreen();
        ((NiftyPopup) hud.getPopupPanel()).customBind(nifty, screen);
        hud.setNifty(nifty);
        hud.setScreen(screen);
        NiftyModule.merchant.customBind(nifty, screen);
        NiftyModule.inventory.customBind(nifty, screen);
    }

    @Test
    void boughtItemsCostGoldOrVictoryPointsAndSellFromTheBag() throws Exception {
        // Covers weapons, potions, runes and modifiers; the last store is the PvP one, whose
        // prices are taken in victory points.
        MerchantStore<?>[] stores = {new MerchantStore<>("Goran", Weapon.class, 5, false),
            new MerchantStore<>("Elsa", Potion.class, 0, false, 0), new MerchantStore<>("Gerald", Rune.class, 2, false, 2),
            new MerchantStore<>("Trainer", ModifierItem.class, 1, false), new MerchantStore<>("Meroan Shaad", ModifierItem.class, 1, true)};
        for (MerchantStore<?> store : stores) {
            AbstractItem offered = open(store, 1);
            boolean pvp = store.isPvpStore();
            int cost = offered.getCost(pvp);
            // Only the currency the store takes is set, to the cost plus 7; a successful buy
            // leaves exactly 7, and the other currency is 0 so it cannot pay.
            NiftyModule.chestManager.setGold(pvp ? 0 : cost + 7);
            player.getRessource().setRessource(GeneralRessourceEnum.VP, pvp ? cost + 7 : 0);
            int free = player.getItemManager().getFreeSpace();

            hud.buy();
            // getPp reads the victory points.
            assertEquals(7, pvp ? player.getRessource().getPp() : NiftyModule.chestManager.getGold(), store.getName());
            AbstractItem bought = player.getItemManager().getItemByName(offered.getDisplayName());
            assertEquals(offered.getClass(), bought.getClass(), store.getName());
            assertEquals(cost, bought.getCost(pvp));

            // a click on the bag slot in sell mode sells what may be sold: not the modifiers
            assertEquals(!(bought instanceof ModifierItem), bought.isCanBeSold(), store.getName());
            // Gold is set to 0 first, so after the sale it equals the sell price.
            NiftyModule.chestManager.setGold(0);
            if (bought.isCanBeSold()) {
                hud.sell(bought, bought.getSlotIndex());
                assertEquals(bought.getSellPrice(), NiftyModule.chestManager.getGold(), store.getName());
            } else {
                // Modifiers cannot be sold, so they are removed by hand to free the slot.
                player.getItemManager().remove(bought);
            }
            // The bag is back to its starting free space whether the item was sold or removed.
            assertEquals(free, player.getItemManager().getFreeSpace(), store.getName());
        }
    }

    @Test
    void noMoneyNoRoomOrTooManyPotionsBuysNothing() throws Exception {
        // One gold short of the price: the buy is refused and the bag stays empty with all 24
        // slots free.
        int cost = open(new MerchantStore<>("Goran", Weapon.class, 5, false), 0).getCost(false);
        NiftyModule.chestManager.setGold(cost - 1);
        hud.buy();
        assertEquals(cost - 1, NiftyModule.chestManager.getGold());
        assertEquals(24, player.getItemManager().getFreeSpace());

        Potion potions = (Potion) open(new MerchantStore<>("Elsa", Potion.class, 0, false, 0), 0);
        NiftyModule.chestManager.setGold(100000);
        // Adds potions of the offered kind until one more purchase would go past
        // InventoryManager.maxPotionPerType.
        for (int i = 0; i < InventoryManager.maxPotionPerType - potions.getCharge() + 1; i++) {
            player.getItemManager().add(new Potion(1 + i % 3, 1, 0, potions.getSkillEnum(), 1f));
        }
        hud.buy();
        assertEquals(100000, NiftyModule.chestManager.getGold(), "no more than 20 heal potions");

        int free = player.getItemManager().getFreeSpace();
        open(new MerchantStore<>("Gerald", Rune.class, 2, false, 2), 0);
        // One rune for each slot that was free before the store opened.
        for (int i = 0; i < free; i++) {
            player.getItemManager().add(new Rune(Item.ConsommableItem.ConsommableEnum.Rune_Portal.ordinal(), 1));
        }
        hud.buy();
        assertEquals(100000, NiftyModule.chestManager.getGold(), "no room in the bag");
    }

    @Test
    void equipFollowsTemplateAndHandRulesAndUnequipGoesToTheBag() {
        Player executor = new Player("Eve", NpcEnum.Executor);
        // The saved player is switched to the Executor template to match this player.
        NiftyModule.savablePlayer = new SavablePlayer("Eve", FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Executor, 1, false);
        InventoryManager inventory = executor.getItemManager();
        Stuff staff = new Weapon(StuffEnum.STAFF, 0f, 5);
        Stuff dagger = new Weapon(StuffEnum.DAGGER, 0f, 5);
        Stuff axe = new Weapon(StuffEnum.AXE, 0f, 5);
        Stuff sword = new Weapon(StuffEnum.SWORD, 0f, 5);
        for (Stuff stuff : new Stuff[]{staff, dagger, axe, sword}) {
            inventory.add(stuff);
            inventory.equip(stuff);
        }
        // Slot 10 is the first bag slot, so the staff never left the bag.
        assertEquals(10, staff.getSlotIndex(), "an Executor can't hold a staff");
        // ambidextrous: the dagger took the right hand, the axe the free left one, and the sword
        // then replaced the dagger, which went back to the bag
        assertSame(sword, inventory.getItem(4));
        assertSame(axe, inventory.getItem(9));
        assertSame(dagger, inventory.getItem(11));
        assertEquals(2, inventory.getWeaponList().size());

        // The axe goes to slot 12, the next free bag slot after the staff at 10 and the dagger at
        // 11.
        inventory.unEquip(axe);
        assertNull(inventory.getItem(9));
        assertSame(axe, inventory.getItem(12));
        assertEquals(1, inventory.getWeaponList().size());
        // Three items are in the bag: the staff, the dagger and the axe; the sword stays equipped.
        assertEquals(24 - 3, inventory.getFreeSpace());
    }

    /** Shows the store in the merchant window, as talking to its keeper does, and selects a slot. */
    private AbstractItem open(MerchantStore<?> store, int slot) throws Exception {
        store.generate(player);
        NiftyModule.merchant.updateList(nifty, screen, store);
        screen.findElementByName(NiftyModule.merchant.getId()).show();
        hud.selectSellerSlot("mt_seller_slot#" + slot, "1");
        return store.getItem("item" + slot);
    }
}
