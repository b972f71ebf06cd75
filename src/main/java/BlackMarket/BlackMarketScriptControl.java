/*
 * A periodic script action runs the black market. Each tick runs while the game is enabled and the
 * market is either on air or still has auctions. A tick may generate a new auction, then closes
 * ended ones, lets the AI buyers bid, and redraws every slot. Auctions live in a static concurrent
 * map keyed by id, and the AI MarketBuyers live in a static map filled by the default constructor.
 * Closing an auction, by time or by hitting its cash price with direct buy on, goes through
 * releaseFromMarket, which settles gold and items. Prices derive from the item's cost: a base
 * price, a random vendor price, and a cash price scaled by auction length.
 */
package BlackMarket;

import Controls.AbstractScriptControl;
import Controls.ScriptAction;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.ArmorMaterialEnum;
import Enum.NpcEnum;
import Enum.RankEnum;
import Enum.StuffEnum;
import Enum.UniqueItemEnum;

import GUI.NiftyBackedItem;
import GUI.NiftyBlackMarketSlot;
import GUI.NiftyModule;

import Item.AbstractItem;
import Item.ModifierItem;

import Logger.LoggerManager;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.GameManager;

import com.jme3.math.FastMath;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * ThreadAction to manage all black market process. Buyers, auctions, cash
 * price...
 */
public class BlackMarketScriptControl extends AbstractScriptControl {

    /**
     * Keyed 0 to NB_BUYER-1; because the map is static, each default construction replaces the
     * buyers under the same keys.
     */
    static public final HashMap<Integer, MarketBuyer> marketBuyerList = new HashMap<>();
    /**
     * A concurrent map, so the loops below can keep iterating while releaseFromMarket removes
     * entries.
     */
    private static final ConcurrentHashMap<Integer, Auction> auctionsList = new ConcurrentHashMap<>();

    /**
     * Earliest time for the next generated auction; 0 lets the first check generate one at once.
     */
    private static long nextAuctionTime = 0;
    /**
     * Switches auction generation on; when it is off, existing auctions still run to their end.
     */
    public static boolean ON_AIR = false;

    /**
     * Tuning values for auctions, buyers and prices.
     */
    public static final int NB_BUYER = 5;
    public static final float AUCTION_MIN_VENDOR_PRICE = 400f;
    public static final float AUCTION_PRICE_COEF = 2.8f;
    public static final float AUCTION_PRICE_BONUSMALUS = 0.25f;

    /**
     * AI buyers skip auctions with 2500 ms or less left.
     */
    public static final long AUCTION_ELLIGBLE_MIN_TIMELEFT = 2500L;
    public static final long AUCTION_MIN_TIME_BETWEEN = 3000L;
    public static final long AUCTION_MAX_TIME_BETWEEN = 6000L;
    public static final float AUCTION_DIRECTBUY_RATE = 0.5f;

    public static final int MAX_AUCTION = 5;
    public static final float AUCTION_TAX_FEES = 0.03f;
    public static final float BID_COST = 0;
    public static final float AUCTION_COST = 5f;
    /**
     * Each raise is at least 5 percent over the current price.
     */
    public static final float MIN_BID_PRICE_COEF = 1.05f;
    public static final float CASH_PRICE_COEF = 2f;

    //auto generation settings
    private static boolean USE_AUTO_AUCTION = true;
    private static boolean USE_AUTO_BID = true;
    private static boolean USE_RANDOM_AUCTION_LENGTH = true;

    private static boolean USE_AI_HURRY_COEF = false;
    private static boolean USE_AI_QUAL_PREFERED = true;
    private static boolean USE_AI_QUAL_VS_ACCU_COEF = true;

    /**
     * Builds five AI buyers, each backed by a new Npc of the same type and each with its own
     * random traits.
     */
    public BlackMarketScriptControl() {
        this("BlackMarket", 100, 100, 100, true);

        for (int i = 0; i < NB_BUYER; i++) {
            marketBuyerList.put(i, new MarketBuyer(new Npc(NpcEnum.Guard_of_Fort_Merals)));
        }
    }

    public BlackMarketScriptControl(String name, long initialDelay, long interval, long timeout, boolean spam) {
        super(name, initialDelay, interval, timeout, spam);
    }

    /**
     * During each call the following operations are done : -add new
     * auctions -remove ended auctions -make new bids on active auctions -send
     * an update signal
     */
    @Override
    public void createActionList() {

        // Steps run in a fixed order: generate, close ended auctions, AI bids, then redraw, so
        // slots show this tick's outcome.
        actionList.add(new ScriptAction(name, -1) {

            @Override
            public void run() {

                //if auctions are off and none existing
                if (!BlackMarketScriptControl.ON_AIR && auctionsList.isEmpty()
                        //if game is paused
                        || !Storage.getGameManager().isEnabled()) {
                    // Java's && binds before ||, so the tick is skipped when the game is disabled,
                    // or when the market is off and empty; a market that is off but still has
                    // auctions runs without generating.
                    return;
                }

                if (USE_AUTO_AUCTION && BlackMarketScriptControl.ON_AIR) {
                    checkForNewAuction();
                }

                checkForEndedAuction();

                if (USE_AUTO_BID) {
                    checkForNewBids();
                }

                checkForUpdate();
            }
        });
    }

    private void checkForUpdate() {
            ConcurrentHashMap<Integer, Auction> auctions = auctionsList;
            // Redraws each listed auction's slot; each auction needs its seller slot set.
            for (final Auction auction : auctions.values()) {
                auction.update();
            }
    }

    private void checkForEndedAuction() {
        ConcurrentHashMap<Integer, Auction> auctions = auctionsList;
        for (final Auction auction : auctions.values()) {
            if (auction.isEnded()) {
                // Removes from the map during iteration, which the concurrent map allows.
                releaseFromMarket(auction);
            }
        }
    }

    /**
     * Remove the auction from the market Add gold to player.
     */
    public synchronized static void releaseFromMarket(final Auction auction) {
        // The auction leaves the display and the map before settling, so later ticks no longer see
        // it.
        NiftyModule.blackMarket.removeAuction(auction);
        auctionsList.remove(auction.getId());

        if (auction.getSeller() != null) { //An auction sold

            // An owner id other than -1 means the item sold at its current price.
            if (auction.getOwnerId() != -1) {
                if (auction.getSeller() instanceof Player) {
                    // A Player seller gets the final price as gold, truncated to int, and loses
                    // the item.
                    NiftyModule.chestManager.addGold((int) auction.getPrice());
                    auction.getSeller().getItemManager().remove(auction.getItem());
                    BlackMarketScriptControl.tl("You sold " + auction.getItem().getDisplayName() + " for " + (int) auction.getPrice() + " gold(s).", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());

                    if (Storage.getGameManager().isEnabled()) {
                        // The sound plays on the application thread through enqueue, and only
                        // while the game is enabled.
                        Storage.app.enqueue(new Callable() {

                            @Override
                            public Object call() throws Exception {
                                Storage.getSoundsManager().playSoundFromList("item_move");
                                return null;
                            }
                        });
                    }
                }
            } else {
                if (auction.getSeller() instanceof Player) {
                    // Unsold: the player's item is unlocked and its lock markers are hidden in
                    // both the market and inventory views.
                    auction.getItem().setLocked(false);
                    NiftyModule.blackMarket.getNiftyBackedItem(auction.getItem().getSlotIndex()).getLockedElement().hide();

                    ((NiftyBackedItem) NiftyModule.inventory.getSlotList().get(auction.getItem().getSlotIndex())).getLockedElement().hide();
                }
            }
        } else { //Player won this

            if (auction.isWonAtEnd()) { //Call the End won effect
                if (Storage.getGameManager().isEnabled()) {
                    // The sound, message, item grant and bid-count decrease all run on the
                    // application thread, and only if the game is enabled at release time.
                    Storage.app.enqueue(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            Storage.getSoundsManager().playSoundFromList("item_move");
                            BlackMarketScriptControl.tl("You won " + auction.getItem().getDisplayName() + " for " + (int) auction.getPrice() + " gold(s).", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
                            NiftyModule.chestManager.add(auction.getItem());
                            NiftyModule.blackMarket.getPlayerMarketBuyer().decrementBidCount();
                            return null;
                        }

                    });
                }
            }

        }
    }

    private void checkForNewBids() {
        ConcurrentHashMap<Integer, Auction> auctions = auctionsList;
        for (MarketBuyer marketBuyer : marketBuyerList.values()) {

            // Each pass, a buyer is skipped with probability AI_AFK_COEF, e.g. 0.3 skips about
            // three passes in ten.
            if (Math.random() < marketBuyer.getAI_AFK_COEF()) { //Trigger AFK sequence (check is AI is "present" during process).
                continue;
            }

            if (System.currentTimeMillis() < marketBuyer.getNextTimeBid()) { //Trigger Forced equity sequence (check if enough time between this bid and the previous.
                continue;
            }

            for (final Auction auction : auctions.values()) {
                synchronized (auction) {//If a bid is changing his state during analyse
                    // Buyers ignore items whose quality is below their own minimum.
                    if (auction.getItem().getQual() < marketBuyer.getAI_QUAL_MIN()) {
                        continue;
                    }

                    // Skips only this auction; the buyer goes on to the next one.
                    if (!auction.isTimeBuyElligible()) { //If not elligible, didnt check the price
                        continue;
                    }

                    if (auction.getOwnerId() == marketBuyer.getOwner().getId()) { //If already the highest bidder
                        continue;

                    }

                    if (auction.getTimeLeft() <= AUCTION_ELLIGBLE_MIN_TIMELEFT) { //If not enough time for a possible outbid
                        continue;
                    }

                    if (USE_AI_HURRY_COEF) {

                        if (auction.getOwnerId() != -1) {//If someone already bid
                            // e.g. a LONG auction (ordinal 2) with hurry 0.6 gives 0.6 / 3 = 0.2,
                            // so the buyer bids only once less than 20 percent of 60000 ms, i.e.
                            // 12000 ms, is left.
                            if (((float) auction.getTimeLeft() / auction.getLengthEnum().getLength() > marketBuyer.getAI_HURRY_COEF() / (auction.getLengthEnum().ordinal() + 1))) { //If too early for this buyer to bid

                                continue;
                            }
                        }
                    }

                    // e.g. a price of 300 on an item whose base price is 400 gives 0.75.
                    float checkPriceAccuracy = checkPriceAccuracy(auction.getItem(), auction.getPrice()); //1f means item is priced normly, under 1, undervalued...
                    float roll;
                    if (USE_AI_QUAL_VS_ACCU_COEF) {
                        roll = (float) Math.random();
                        if (auction.isFollowedBy(marketBuyer.getOwner().getId())) {
                            // Halving the roll makes the skip below more likely on auctions this
                            // buyer has already bid on.
                            roll /= 2f;
                        }

                        // e.g. quality 0.6, accuracy 0.75 and coefficient 30 give 0.6 / 0.75 / 30
                        // ≈ 0.027, so the buyer skips only when the roll is below that.
                        if (checkQualVsAccu(auction.getItem().getQual(), checkPriceAccuracy, marketBuyer.getAI_QUAL_ACCU_COEF()) > roll) { //If item quality vs price accuracy

                            continue;
                        }
                    }

                    if (USE_AI_QUAL_PREFERED) {
                        if (auction.getItem().getQual() >= marketBuyer.getAI_QUAL_PREFERED()) {
                            // Accuracy is halved first, so for preferred quality the buyer accepts
                            // up to twice its usual maximum accuracy.
                            if (checkPriceAccuracy * 0.5f > marketBuyer.getAI_MAX_ACCU()) { //Check if under the price the buyer can afford
                                continue;
                            }

                            // e.g. a next price of 315, a flash coefficient of 0.2 and a random
                            // 0.5 give 315 * 1.1 = 346.5.
                            auction.makeBid(marketBuyer, auction.getNextPrice() * (1f + (float) Math.random() * marketBuyer.getAI_FLASH_BID_COEF()), true); //Flash bid above the minimal raise.
                        } else {
                            if (checkPriceAccuracy > marketBuyer.getAI_MAX_ACCU()) { //If under the price the buyer can afford
                                continue;
                            }

                            auction.makeBid(marketBuyer);

                        }
                    } else {
                        if (checkPriceAccuracy > marketBuyer.getAI_MAX_ACCU()) { //If under the price the buyer can afford
                            continue;
                        }

                        auction.makeBid(marketBuyer);
                    }
                    // An AI bid clears the won-at-end flag, so releasing the auction later hands
                    // nothing to the player.
                    auction.setWonAtEnd(false);
                    // e.g. a generated LONG auction with vendor price 400 has a cash price of
                    // 1600; reaching it with direct buy on closes the auction while its lock is
                    // held.
                    if (auction.isDirectBuyEnabled() && auction.getPrice() >= auction.getCashPrice()) { //If the bid reached the cash price, close the auction now
                        releaseFromMarket(auction);
                    }

                    // The latency sets this buyer's earliest next bid, and the break limits each
                    // buyer to one bid per pass.
                    marketBuyer.setNextTimeBid(System.currentTimeMillis() + marketBuyer.getAI_HUMAN_LATENCY());
                    break;

                }
            }
        }
    }

    public static void checkForNewAuction() {

        if (System.currentTimeMillis() > nextAuctionTime) {
            if (NiftyModule.blackMarket.getFreeSpace(BlackMarketScriptControl.MAX_AUCTION) == null) {
                // With no free slot, nextAuctionTime is left unchanged, so the next tick tries
                // again.
                return;
            }

            AbstractItem item;

            // Doubles the book level and truncates it, e.g. 1.6 gives 3.
            int bookLevel = (int) (Storage.getPlayer().getSkillManager().getBookLvl() * 2f);

            //Rates;
       /*
             * weapon:30% armor:68% modifier orange:1% modifier red:0.5%
             * Uniques 0.5%
             */
            float nextRandomFloat = FastMath.nextRandomFloat();
            // One roll picks the first branch whose threshold it exceeds.
            if (nextRandomFloat > 0.7f) {
                item = AbstractItemManager.genWeapon(StuffEnum.getAvailableWeapon(Storage.getPlayer().getTemplateEnum()), null, 1, bookLevel);
            } else if (nextRandomFloat > 0.02f) {
                item = AbstractItemManager.genArmor(ArmorMaterialEnum.getBestAvailableMaterial(Storage.getPlayer().getTemplateEnum()), null, 1, bookLevel);

            } else if (nextRandomFloat > 0.01f) {
                item = new ModifierItem(Storage.getPlayer().getTemplateEnum().getSkills()[FastMath.nextRandomInt(0, 5)], RankEnum.ORANGE);
            } else if (nextRandomFloat > 0.005f) {
                item = new ModifierItem(Storage.getPlayer().getTemplateEnum().getSkills()[FastMath.nextRandomInt(0, 5)], RankEnum.RED);
            } else {

                item = AbstractItemManager.genUniqueItem(UniqueItemEnum.getRandom(), (int) GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY));
            }

            // MEDIUM is used only when random lengths are off.
            TimeLengthEnum tle = TimeLengthEnum.MEDIUM;
            if (USE_RANDOM_AUCTION_LENGTH) {
                tle = TimeLengthEnum.getRandom();
            }
            BlackMarketScriptControl.addNewAuction(item, tle);
        }
    }

    public static float getCashGenPrice(final float vendorPrice, final TimeLengthEnum lengthEnum) {
        // e.g. a vendor price of 400 gives 800 for FAST, 1200 for MEDIUM and 1600 for LONG.
        return vendorPrice * (2f + lengthEnum.ordinal());
    }

    public static float getBaseGenPrice(final AbstractItem item) {

        // e.g. an item cost of 100 gives 280, which is raised to the 400 floor; a cost of 200
        // gives 560.
        return Math.max(item.getCost(false) * BlackMarketScriptControl.AUCTION_PRICE_COEF, BlackMarketScriptControl.AUCTION_MIN_VENDOR_PRICE);

    }

    /**
     * Ratio of item quality vs price accuracy (1 => right price), divided by
     * the buyer's coefficient.
     *
     * @param priceAccuracy 1< (over) > 1>(under)
     */
    public static float checkQualVsAccu(final float itemQuality, final float priceAccuracy, final float qual_vs_Accu_coef) {
        // A lower price accuracy or a higher quality raises the result, and a larger coefficient
        // lowers it.
        return (itemQuality / priceAccuracy) / qual_vs_Accu_coef;
    }

    /**
     * Checks what is the initial price accuracy of the item (1 => right price)
     */
    public static float checkPriceAccuracy(final AbstractItem item, final float currentPrice) {
        // Uses the same base price as generation, so generated auctions start with an accuracy
        // between 0.25 and 1.25.
        return currentPrice / getBaseGenPrice(item);
    }

    public static void addNewAuction(final AbstractItem item) {
        // Lists a generated FAST auction with no seller and no slot.
        addNewAuction(item, TimeLengthEnum.FAST);
    }

    public static void addNewAuction(final AbstractItem item, final TimeLengthEnum lengthEnum) {
        addNewAuction(item, null, null, 0f, lengthEnum, 0f);
    }

    /**
     * Add a new auction to the market. A vendor price of 0 makes the prices
     * generated from the item.
     */
    public static void addNewAuction(final AbstractItem item, final GameCharacter entity, final NiftyBlackMarketSlot sellerSlot, final float vendorPrice, final TimeLengthEnum lengthEnum, final float cashPrice) {

        // A vendor price of 0 selects generation, and then the given cash price is generated as
        // well.
        Auction auction = new Auction(lengthEnum, item, vendorPrice, vendorPrice == 0, cashPrice);

        // Generated auctions get direct buy at random.
        if (sellerSlot == null) {
            // Generated auctions get direct buy with a 50 percent chance; slot-backed ones keep
            // the constructor's default of enabled.
            auction.setDirectBuyEnabled(FastMath.nextRandomFloat() > AUCTION_DIRECTBUY_RATE);
        }

        auctionsList.put(auction.getId(), auction);
        // Every new auction, including a player's, pushes back the next generated one.
        updateNextAuctionTime();

        if (entity != null) { //first gen of AI is null
            auction.setSeller(entity);
            if (entity instanceof Player) {
                // A Player seller pays the larger of AUCTION_COST (5) and the market's submit
                // fees.
                NiftyModule.chestManager.substractGold((int) Math.max(AUCTION_COST, NiftyModule.blackMarket.getSubmitFees()));
            }
        }

        if (sellerSlot == null) {
            // Generated auctions pass MAX_AUCTION to displayAuction, and slot-backed ones pass 0.
            NiftyModule.blackMarket.displayAuction(sellerSlot, auction, BlackMarketScriptControl.MAX_AUCTION);
        } else {
            NiftyModule.blackMarket.displayAuction(sellerSlot, auction, 0);
        }

        Storage.app.enqueue(new Callable() {

            @Override
            public Object call() throws Exception {
                Storage.getSoundsManager().playSoundFromList("item_equip");
                return null;
            }
        });
    }

    public static void updateNextAuctionTime() {

        // e.g. a random 0.5 gives now + 4500 ms; the range is 3000 to 6000 ms.
        BlackMarketScriptControl.nextAuctionTime = System.currentTimeMillis() + (long) (AUCTION_MIN_TIME_BETWEEN + Math.random() * (AUCTION_MAX_TIME_BETWEEN - AUCTION_MIN_TIME_BETWEEN));

    }

    public static ConcurrentHashMap<Integer, Auction> getAuctionsList() {
        // Returns the live map itself.
        return auctionsList;
    }

}
