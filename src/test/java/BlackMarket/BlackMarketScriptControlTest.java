/*
 * Tests the black market on a headless Nifty screen holding only the market panel. Each test
 * starts from fresh static state (Storage, GameManager.mod, the NiftyModule chest manager, savable
 * player and market) and an empty shared auctions list. The HUD controller's blackMarketBid takes
 * a slot id such as "bm5" and bids on that slot. Gold moves through the chest manager, and
 * app.runQueuedTasks runs the work the market queues on the app before the test checks its
 * results.
 */
package BlackMarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.ScriptManager;

import Entity.Npc;
import Entity.Player;

import Enum.FactionEnum;
import Enum.NpcEnum;
import Enum.RaceEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import GUI.HeadlessNifty;
import GUI.NiftyBlackMarket;
import GUI.NiftyModule;

import Item.AbstractItem;
import Item.Weapon;

import Main.Storage;

import Manager.ChestManager;
import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.SoundsManager;

import Mod.ClassicMod;

import ScreenController.DefaultScreenController;
import ScreenController.HudScreenController;

import Serialization.SavablePlayer;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The black market window on a headless Nifty, its script on the script timer, and the player's
 * bids, buys and sales through the HUD controller.
 */
class BlackMarketScriptControlTest {

    private HeadlessNifty.App app;
    private HudScreenController hud;
    private Player player;
    private ScriptManager scripts;

    @BeforeEach
    void setUp() {
        app = HeadlessNifty.app();
        // Storage.app is static, so the market code reached from the test sees this headless app.
        Storage.app = app;
        app.getStateManager().attach(new SoundsManager(app));
        GameManager.mod = new ClassicMod(app);
        ClientSideGameManager game = new ClientSideGameManager(app, null);
        game.setEnabled(true);
        app.getStateManager().attach(game);
        player = new Player("Bob", NpcEnum.Warrior);
        player.initSkill();
        Storage.setPlayer(player);
        // The market code reads these static NiftyModule fields; every setUp replaces them so no
        // test sees another's chests or gold.
        NiftyModule.savablePlayer = new SavablePlayer("Bob", FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Warrior, 1, false);
        NiftyModule.chestManager = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);

        Nifty nifty = HeadlessNifty.create();
        NiftyModule.nifty = nifty;
        NiftyModule.blackMarket = new NiftyBlackMarket();
        // A screen with the market panel on an absolute layer; the HUD controller and the market
        // both bind to it below.
        new ScreenBuilder("HudScreen") {{
            controller(new DefaultScreenController(app));
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(NiftyModule.blackMarket);
            }});
        }}.build(nifty);
        HeadlessNifty.goTo(nifty, "HudScreen");
        // Bound only after goTo, because customBind is given the screen that is current at that
        // point.
        NiftyModule.blackMarket.customBind(nifty, nifty.getCurrentScreen());
        NiftyModule.blackMarket.setWith(player);
        hud = new HudScreenController(app);
        hud.setNifty(nifty);
        hud.setScreen(nifty.getCurrentScreen());
        // The auctions list is static and survives between tests; clearing it makes the first
        // auction created the only one.
        BlackMarketScriptControl.getAuctionsList().clear();
    }

    @AfterEach
    void tearDown() {
        // Only the first test starts a ScriptManager; cancelling it here stops its timer even when
        // that test fails early.
        if (scripts != null) {
            scripts.cancel();
        }
        // ON_AIR and the auctions list are static, so they are reset for the next test.
        BlackMarketScriptControl.ON_AIR = false;
        BlackMarketScriptControl.getAuctionsList().clear();
    }

    @Test
    void openMarketGetsAuctionsFromItsScriptAndAWonBidGoesToTheVault() throws Exception {
        // no auction made by an earlier test holds the next one back
        Field next = BlackMarketScriptControl.class.getDeclaredField("nextAuctionTime");
        // nextAuctionTime is a private static, reached by reflection and set to 0.
        next.setAccessible(true);
        next.setLong(null, 0L);
        // With ON_AIR set, the market script can create auctions when the timer runs it.
        BlackMarketScriptControl.ON_AIR = true;
        scripts = new ScriptManager();
        scripts.registerScriptControl(new BlackMarketScriptControl());
        // the script lists the auction first, then shows it in its slot
        Auction auction = null;
        // Polls at most 100 times, 20 ms apart (about 2 s), until an auction exists and its seller
        // slot is busy, since the script lists the auction before it fills the slot.
        for (int i = 0; i < 100 && (auction == null || auction.getSellerSlot() == null || !auction.getSellerSlot().isBusy()); i++) {
            Thread.sleep(20);
            auction = BlackMarketScriptControl.getAuctionsList().values().stream().findFirst().orElse(null);
        }
        // The timer is stopped before the checks, so no second auction can appear while they run.
        scripts.cancel();
        assertEquals(1, BlackMarketScriptControl.getAuctionsList().size(), "one auction, and AI buyers wait 3 s before bidding");
        assertEquals(5, auction.getSellerSlot().getSlotId(), "generated auctions fill the right column");
        assertTrue(auction.getSellerSlot().isBusy());

        // Enough gold for any vendor price, so the bid is not refused for lack of gold.
        NiftyModule.chestManager.setGold(1000000);
        hud.blackMarketBid("bm5");
        // A bid takes exactly the vendor price out of the chest gold.
        assertEquals(1000000 - (int) auction.getVendorPrice(), NiftyModule.chestManager.getGold());
        assertEquals(player.getId(), auction.getOwnerId());

        // Releasing the auction queues the hand-over on the app; runQueuedTasks runs it before the
        // checks.
        BlackMarketScriptControl.releaseFromMarket(auction);
        app.runQueuedTasks();
        assertSame(auction.getItem(), NiftyModule.chestManager.getItem(auction.getItem().getSlotIndex()));
        assertFalse(auction.getSellerSlot().isBusy());
        // Once the auction is released, the player's buyer has no bid left running.
        assertEquals(0, NiftyModule.blackMarket.getPlayerMarketBuyer().getOnGoingBidCount());
    }

    @Test
    void outbidPlayerGetsHisBidBackAndBuyOnClickTakesTheItemAtOnce() {
        // Direct buy is enabled so the cash buy later in this test is allowed.
        Auction auction = generated(true);
        MarketBuyer ai = new MarketBuyer(new Npc(NpcEnum.Guard_of_Fort_Merals));
        NiftyModule.chestManager.setGold(1000000);
        hud.blackMarketBid("bm5");
        assertEquals(1000000 - (int) auction.getVendorPrice(), NiftyModule.chestManager.getGold());
        // an AI flash bid above the minimal raise
        auction.makeBid(ai, auction.getNextPrice() * 1.2f, true);
        // The refund of the outbid player is queued and only lands once the queued tasks run.
        app.runQueuedTasks();
        assertEquals(1000000, NiftyModule.chestManager.getGold(), "the refund is the bid the player made");

        // One gold short of the cash price, so the cash buy must fail and the AI stays owner.
        NiftyModule.chestManager.setGold((int) auction.getCashPrice() - 1);
        // With cash bid on, the player's next click on slot bm5 buys at the cash price instead of
        // bidding.
        NiftyModule.blackMarket.setCashBid(true);
        hud.blackMarketBid("bm5");
        assertEquals(ai.getOwner().getId(), auction.getOwnerId(), "not enough gold for the cash price");

        // One gold above the cash price: the buy goes through and exactly 1 gold remains.
        NiftyModule.chestManager.setGold((int) auction.getCashPrice() + 1);
        hud.blackMarketBid("bm5");
        app.runQueuedTasks();
        assertEquals(1, NiftyModule.chestManager.getGold());
        // A bought auction leaves the list at once and its item lands in the chest at its slot
        // index.
        assertFalse(BlackMarketScriptControl.getAuctionsList().containsKey(auction.getId()));
        assertSame(auction.getItem(), NiftyModule.chestManager.getItem(auction.getItem().getSlotIndex()));
    }

    @Test
    void soldItemPaysTheSellerAndLeavesHisBag() {
        AbstractItem sword = new Weapon(StuffEnum.SWORD, 0f, 10);
        player.getItemManager().add(sword);
        NiftyModule.chestManager.setGold(100);
        // A player auction in the first free slot of column 0, starting at 500, with FAST length
        // and 2000 as the last argument.
        BlackMarketScriptControl.addNewAuction(sword, player, NiftyModule.blackMarket.getFreeSpace(0), 500f, TimeLengthEnum.FAST, 2000f);
        assertEquals(100 - (int) BlackMarketScriptControl.AUCTION_COST, NiftyModule.chestManager.getGold(), "the submit fee");
        Auction auction = BlackMarketScriptControl.getAuctionsList().values().iterator().next();
        assertEquals(0, auction.getSellerSlot().getSlotId(), "the player's auctions fill the left column");

        // bm0 is the player's own auction, so the bid is refused and the owner stays -1.
        hud.blackMarketBid("bm0");
        assertEquals(-1, auction.getOwnerId(), "no bid on one's own auction");
        auction.makeBid(new MarketBuyer(new Npc(NpcEnum.Guard_of_Fort_Merals)));
        BlackMarketScriptControl.releaseFromMarket(auction);
        // 95 is the 100 gold left after the submit fee; the sale then pays the 500 starting price
        // to the seller.
        assertEquals(95 + 500, NiftyModule.chestManager.getGold());
        // The sold sword is gone from the seller's bag at its slot.
        assertNull(player.getItemManager().getItem(sword.getSlotIndex()));
    }

    /** A generated auction shown in the first slot of the right column. */
    private static Auction generated(boolean directBuy) {
        // A THAXE with LONG length and no seller; generated auctions go to the right column, first
        // slot 5.
        BlackMarketScriptControl.addNewAuction(new Weapon(StuffEnum.THAXE, 0f, 10), TimeLengthEnum.LONG);
        Auction auction = BlackMarketScriptControl.getAuctionsList().values().iterator().next();
        auction.setDirectBuyEnabled(directBuy);
        return auction;
    }
}
