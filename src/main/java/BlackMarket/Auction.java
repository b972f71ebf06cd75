/*
 * An Auction holds one listed item with its timing, its starting vendor price, its cash price and
 * the single current highest Bid. Each makeBid call first tells the previous high bidder it lost,
 * through an Observable "LOOSE" notice. It then records the new bid, charges a Player bidder and
 * redraws the seller slot. Prices are either passed in or generated from the item through
 * BlackMarketScriptControl. Every time check compares against System.currentTimeMillis().
 */
package BlackMarket;

import Entity.GameCharacter;
import Entity.Player;

import GUI.NiftyBlackMarketSlot;
import GUI.NiftyModule;

import Item.AbstractItem;

import de.lessvoid.nifty.effects.EffectEventId;

import java.util.ArrayList;
import java.util.Observable;

public class Auction extends Observable {

    final private AbstractItem item;

    final private long startTime;
    final private long Endtime;
    final private TimeLengthEnum length;

    private boolean directBuyEnabled;
    final private float vendorPrice;
    final private float cashPrice;
    private boolean fixedCashPrice;
    /**
     * The single mutable bid, overwritten in place by each new bid; an owner id of -1 means nobody
     * has bid yet.
     */
    final private Bid currentBid;

    private NiftyBlackMarketSlot sellerSlot;
    private boolean wonAtEnd;
    private int bidCount;

    private final int id;
    /**
     * Shared counter that gives each auction a distinct id in creation order, starting at 0; the
     * id is the key in the market's auction map.
     */
    private static int instanceId = 0;

    private GameCharacter seller;

    /**
     * Distinct ids of every character that has ever bid here, kept even after they are outbid.
     */
    private ArrayList<Integer> bidList = new ArrayList<>();

    public Auction(TimeLengthEnum tle, AbstractItem i, float vendorPrice, boolean generate) {
        this(tle, i, vendorPrice, generate, 0.0f);
    }

    public Auction(TimeLengthEnum tl, AbstractItem item, float vendorPrice, boolean generate, float cashPrice) {
        currentBid = new Bid();
        directBuyEnabled = true;
        bidCount = 0;

        this.id = instanceId++;

        this.length = tl;
        // The end time is fixed at construction, e.g. a MEDIUM auction created at time t ends at t
        // + 45000 ms.
        this.Endtime = System.currentTimeMillis() + tl.getLength();
        this.item = item;
        if (generate) {
            // The generated vendor price is the base price times a factor in [0.25, 1.25), e.g.
            // base 400 and a random 0.5 give 300.
            this.vendorPrice = BlackMarketScriptControl.getBaseGenPrice(item) * ((float) Math.random() + 0.25f);
            this.cashPrice = BlackMarketScriptControl.getCashGenPrice(this.vendorPrice, tl);

        } else {
            this.vendorPrice = vendorPrice;
            this.cashPrice = cashPrice;
        }
        this.startTime = System.currentTimeMillis();

    }

    public boolean isTimeBuyElligible() {
        // True once more than AUCTION_MIN_TIME_BETWEEN (3000 ms) has passed since creation; AI
        // buyers skip younger auctions.
        return System.currentTimeMillis() - this.startTime > BlackMarketScriptControl.AUCTION_MIN_TIME_BETWEEN;
    }

    synchronized public void makeBid(final MarketBuyer buyer) {
        // The first bid opens at the vendor price, unraised; later bids go to the minimal next
        // price, e.g. 300 becomes 315.
        if (currentBid.getOwnerId() != -1) {
            makeBid(buyer, getNextPrice(), true);
        } else {
            makeBid(buyer, vendorPrice, false);

        }
    }

    public synchronized void makeBid(final MarketBuyer buyer, final float price, final boolean raised) {

        // The outbid holder is notified before the bid is overwritten, so its listener still reads
        // its own price.
        if (currentBid.getOwnerId() != -1) {
            release();
        }

        this.currentBid.setWith(buyer.getOwner().getId(), buyer.getOwner().getName(), System.currentTimeMillis(), price);

        if (buyer.getOwner() instanceof Player) {
            // A Player pays the full price up front; if outbid, the refund comes back through the
            // LOOSE notice.
            NiftyModule.chestManager.substractGold((int) price);
            buyer.incrementBidCount();

            if (raised) {
                NiftyModule.chestManager.substractGold(0);
            }

        } else {
            //AI bidder
            if (getSellerSlot().getSlotId() < 5) {
                // For AI bids, the slot's custom effect plays only when the slot id is below 5.
                getSellerSlot().getSellerSlotElement().startEffect(EffectEventId.onCustom);
            }

        }

        // release removed every observer, so the new high bidder becomes the only observer and
        // alone hears the next LOOSE.
        this.addObserver(buyer);
        if (!this.bidList.contains(buyer.getOwner().getId())) {
            this.bidList.add(buyer.getOwner().getId());
        }

        // Counts every bid, including repeat bids by the same buyer.
        this.bidCount++;
        // Requires sellerSlot to be set, as the AI branch above also does.
        this.update();
    }

    /**
     *
     * @return The next price possible, the current price times the minimal bid coefficient
     */
    public float getNextPrice() {
        // With no bid yet this raises the vendor price, e.g. 300 * 1.05 = 315.
        return getPrice() * BlackMarketScriptControl.MIN_BID_PRICE_COEF;
    }

    public void update() {
        sellerSlot.updateSlot(this);
    }

    public void release() {
        // setChanged is required, or java.util.Observable's notifyObservers sends nothing.
        this.setChanged();
        this.notifyObservers("LOOSE");
        // Clearing observers stops the old bidder from receiving any further notices.
        this.deleteObservers();

    }

    boolean isFollowedBy(int buyerId) {
        return this.bidList.contains(buyerId);
    }

    public boolean isDirectBuyEnabled() {
        return directBuyEnabled;
    }

    public void setDirectBuyEnabled(boolean directBuyEnabled) {
        this.directBuyEnabled = directBuyEnabled;
    }

    public float getCashPrice() {
        return cashPrice;
    }

    public GameCharacter getSeller() {
        return seller;
    }

    public void setSeller(GameCharacter seller) {
        this.seller = seller;
    }

    public NiftyBlackMarketSlot getSellerSlot() {
        return sellerSlot;
    }

    public void setSellerSlot(NiftyBlackMarketSlot sellerSlot) {
        this.sellerSlot = sellerSlot;
    }

    public boolean isEnded() {
        // Ended means the end time has been reached or passed; getTimeLeft is negative after that.
        return getTimeLeft() <= 0;
    }

    public AbstractItem getItem() {
        return item;
    }

    public float getVendorPrice() {
        return vendorPrice;
    }

    public float getPrice() {
        // Until the first bid, the price reported is the vendor price.
        if (this.currentBid.getOwnerId() == -1) {
            return getVendorPrice();
        }

        return currentBid.getPrice();
    }

    public int getOwnerId() {
        return this.currentBid.getOwnerId();
    }

    public long getTimeLeft() {
        return Endtime - System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public long getEndtime() {
        return Endtime;
    }

    public String getOwnerName() {
        return this.currentBid.getOwnerName();
    }

    public int getBidCount() {
        return bidCount;
    }

    public void setWonAtEnd(boolean wonAtEnd) {
        this.wonAtEnd = wonAtEnd;
    }

    public boolean isWonAtEnd() {
        return wonAtEnd;
    }

    public TimeLengthEnum getLengthEnum() {
        return length;
    }

    
}
