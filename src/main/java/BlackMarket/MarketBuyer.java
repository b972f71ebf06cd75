/*
 * A market bidder: an owner character plus randomized traits, each drawn once at construction,
 * which BlackMarketScriptControl reads to decide whether and how much to bid. As an Observer on
 * the auction it leads, it reacts to that auction's "LOOSE" notice. For a Player owner, it queues
 * the refund, the bid-count decrease, the effect removal and a sound on the application thread.
 */
package BlackMarket;

import Entity.GameCharacter;
import Entity.Player;

import GUI.NiftyModule;

import Main.Storage;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

/**
 *
 * A player friendly and customizable AI : This is directly modeled on player
 * "human" behavior
 */
final public class MarketBuyer extends Observable implements Observer {

    private final GameCharacter owner;
    /**
     * Earliest time for this buyer's next bid; 0 allows the first bid at once.
     */
    private long nextTimeBid = 0;

    //beyond this price accuracy the buyer doesn't bid
    final private float AI_MAX_ACCU;
    private final float AI_ACCU_PREFERED;
    //execute a flash bid if the item quality is upper than this
    private final float AI_QUAL_PREFERED;
    //maximal random raise of a flash bid
    private final float AI_FLASH_BID_COEF;
    /**
     * Divisor in checkQualVsAccu; its 20 to 40 range keeps the skip chance small.
     */
    private final float AI_QUAL_ACCU_COEF;

    /**
     * Used only when hurry checks are on; divided by the length ordinal plus one, it sets the
     * time-left fraction under which the buyer bids.
     */
    private final float AI_HURRY_COEF;
    //chance to skip a check, as if the "real human" was not available
    private final float AI_AFK_COEF;

    /**
     * Items below this quality are never bid on.
     */
    private final float AI_QUAL_MIN;

    /**
     * Minimum gap between this buyer's bids, 5000 to 10000 ms.
     */
    private final long AI_HUMAN_LATENCY;

    /**
     * Counts the player's open top bids: raised in Auction.makeBid and lowered on a loss or a win.
     */
    private int onGoingBidCount;

    public MarketBuyer(GameCharacter entity) {
        onGoingBidCount = 0;

        this.owner = entity;
        this.AI_QUAL_MIN = randomizeAttribute(0.05f, 0.15f);
        this.AI_MAX_ACCU = randomizeAttribute(0.5f, 1.5f);
        this.AI_ACCU_PREFERED = randomizeAttribute(0.2f, 0.8f);
        this.AI_QUAL_PREFERED = randomizeAttribute(0.5f, 1f);
        this.AI_FLASH_BID_COEF = randomizeAttribute(0.08f, 0.25f);
        this.AI_QUAL_ACCU_COEF = randomizeAttribute(20f, 40f);

        this.AI_HURRY_COEF = randomizeAttribute(0.1f, 0.9f);
        this.AI_AFK_COEF = randomizeAttribute(0.1f, 0.5f);
        this.AI_HUMAN_LATENCY = randomizeAttribute(5000, 10000);
    }

    private float randomizeAttribute(final float min, final float max) {
        // Uniform in [min, max), e.g. 0.5 to 1.5 with a random 0.3 gives 0.8.
        return min + (float) Math.random() * (max - min);
    }

    private long randomizeAttribute(final long min, final long max) {
        // The same draw, truncated to long.
        return (long) (min + (float) Math.random() * (max - min));
    }

    @Override
    public void update(final Observable observable, final Object arg) {
        // AI owners ignore the notice, since only Player bids are charged gold.
        if (arg instanceof String && ((String) arg).equals("LOOSE")) {

            if (owner instanceof Player) { //User loose the bid

                // Read now: the auction still holds this buyer's bid until the new one is set.
                final int refund = (int) ((Auction) observable).getPrice();
                Storage.app.enqueue(new Callable() {

                    @Override
                    public Object call() throws Exception {
                        onGoingBidCount--;
                        NiftyModule.chestManager.addGold(refund);

                        ((Auction) observable).getSellerSlot().removeWonAtEndEffect();

                        Storage.getSoundsManager().playSoundFromList("item_move");
                        return null;
                    }
                });
            }

        }
    }

    public int getOnGoingBidCount() {
        return onGoingBidCount;
    }

    public void setOnGoingBidCount(int onGoingBidCount) {
        this.onGoingBidCount = onGoingBidCount;
    }

    public void decrementBidCount() {
        onGoingBidCount--;
    }

    public void incrementBidCount() {
        onGoingBidCount++;
    }

    public long getNextTimeBid() {
        return nextTimeBid;
    }

    public void setNextTimeBid(long nextTimeBid) {
        this.nextTimeBid = nextTimeBid;
    }

    public GameCharacter getOwner() {
        return owner;
    }

    public float getAI_MAX_ACCU() {
        return AI_MAX_ACCU;
    }

    public float getAI_ACCU_PREFERED() {
        return AI_ACCU_PREFERED;
    }

    public float getAI_QUAL_PREFERED() {
        return AI_QUAL_PREFERED;
    }

    public float getAI_FLASH_BID_COEF() {
        return AI_FLASH_BID_COEF;
    }

    public float getAI_QUAL_MIN() {
        return AI_QUAL_MIN;
    }

    public float getAI_QUAL_ACCU_COEF() {
        return AI_QUAL_ACCU_COEF;
    }

    public float getAI_HURRY_COEF() {
        return AI_HURRY_COEF;
    }

    public float getAI_AFK_COEF() {
        return AI_AFK_COEF;
    }

    public long getAI_HUMAN_LATENCY() {
        return AI_HUMAN_LATENCY;
    }

}
