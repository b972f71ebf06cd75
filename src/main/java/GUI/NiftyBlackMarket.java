/*
 * Builds and drives a Nifty black-market window with a 24-slot item grid, a bid slot where one
 * item is staged with a bid price, a cash price and a duration, and ten auction display slots.
 * pushNewItemForBid stages an item and seeds both prices. plusGold and lessGold adjust the prices,
 * and every price or duration change recomputes the displayed fee. performNewAuction posts the
 * staged item to BlackMarketScriptControl in a free left-column slot, and makeBid places bids or
 * direct buys on displayed auctions. customBind must run before any price, fee or gold method,
 * because it fetches the text renderers those methods write to; openAction and closeAction switch
 * BlackMarketScriptControl.ON_AIR.
 */
package GUI;

import BlackMarket.Auction;
import BlackMarket.BlackMarketScriptControl;
import BlackMarket.MarketBuyer;
import BlackMarket.TimeLengthEnum;

import Entity.Player;

import Enum.RankEnum;

import Item.AbstractItem;
import Item.Stuff;

import Logger.LoggerManager;

import Main.Storage;

import Manager.ChestManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.controls.checkbox.builder.CheckboxBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public class NiftyBlackMarket extends NiftyWindowSlot implements Observer {

    private TextRenderer                  playerGold;
    private TextRenderer                 bidPrice;
    private TextRenderer                 cashPrice;
    private TextRenderer                 feesPrice;
    /**
     * Price fields: the plus and minus buttons keep the bid at or below the cash price and within
     * 1 to 99,999,999.
     */
    private int                           bidPriceValue;
    private int                           cashPriceValue;
    private NiftyBackedItem                 bidSlot;
    /**
     * Ten auction slots whose list index equals their slot id: 0 to 4 form the left column and 5
     * to 9 the right column.
     */
    private ArrayList<NiftyBlackMarketSlot> bmSlotList = new ArrayList<>();
    private MarketBuyer                   playerMarketBuyer;
    /**
     * When true, makeBid buys an auction that allows direct buy outright at its cash price instead
     * of bidding.
     */
    private boolean                       cashBid;

    // added to the base step of 50 when the step flag is set
    private int                           GOLD_STEP = 950;
    /**
     * Read only through getMinRankOrdinal; this class never changes it.
     */
    private int                           minRankOrdinal = RankEnum.YELLOW.ordinal();

    /**
     * Multiplier for GOLD_STEP set by setGoldStep: with 0 each button step is 50, with 1 it is 50
     * + 950 = 1000, matching the "Step by 1000" label.
     */
    private int                           GOLD_STEP_FLAG = 0;

    /**
     * Last fee computed, overwritten by both updateSubmitFees and performNewAuction, which use
     * different formulas.
     */
    private float                         submitFees;

    private TimeLengthEnum                timeEnum = TimeLengthEnum.FAST;
    private AbstractItem                  selectedItem;

    /**
     * Filled in FAST, MEDIUM, LONG order; openAction indexes it by TimeLengthEnum ordinal, so this
     * order must follow the enum's declaration order.
     */
    private ArrayList<NiftyRadioButton>     radioButtonList;

    public NiftyBlackMarket() {
	super("BlackMarketFrame", "0px", "0px");
	this.width("990px");
	this.height("621px");
	this.childLayoutAbsolute();
	this.visible(false);
	this.backgroundImage("/Interface/Gui/BlackMarket/GUI-blackmarket_frame.png");
	radioButtonList = new ArrayList<>();

	// The action string passes this window's id so toggleWindow closes this frame.
	this.panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "956px", "13px", "26px", "26px"));

	// BLACKMARKET SLOTS
	panel(new PanelBuilder() {
	    {
		// ui
		childLayoutAbsolute();
		x("18px");
		y("120px");
		NiftyBackedItem tempPanel;
		// Slots 10 to 33 give 24 item slots in rows of six at 50px spacing; for example i = 17
		// lands at column 1, row 1, which is (50px, 50px). customBind binds exactly this index
		// range.
		for (int i = 10; i <= 33; i++) {
		    tempPanel = new NiftyBackedItem("blackMarket_slot#" + i, null);
		    tempPanel.x(((i - 10) % 6) * 50 + "px");
		    tempPanel.y(((i - 10) / 6) * 50 + "px");
		    this.panel(registerBackedItem(tempPanel, i));
		}
	    }
	});
	// END SLOT

	// BIDSLOT
	this.bidSlot = new NiftyBackedItem("blackMarket_bidSlot", null, "releaseFromBid()");
	// Clicking the bid slot runs releaseFromBid, which returns the staged item and resets both
	// prices.
	this.panel(bidSlot);
	bidSlot.x("46");
	bidSlot.y("362");
	// BIDSOLT ---end---

	// settings
	panel(new PanelBuilder() {

	    {
		childLayoutAbsolute();
		x("175");
		y("455");
		// text
		text(new TextBuilder() {
		    {
			x("41");
			y("8");
			text("Step by 1000");
			font("Interface/Fonts/ChaosDialog.fnt");
			color(Color.BLACK);
			alignCenter();
			textHAlignLeft();
			textVAlignCenter();
		    }
		});
		// end text
		// checkbox
		control(new CheckboxBuilder("check_GOLD_STEP") {
		    {
			childLayoutCenter();
			x("0");
			y("0");
			height("38px");
			checked(false);
			onClickEffect(new EffectBuilder("playSound") {
			    {
				effectParameter("sound", "button_click");
			    }
			});
		    }
		});
		// end checkbox
	    }
	});

	panel(new PanelBuilder() {
	    {
		childLayoutAbsolute();
		x("175");
		y("490");
		// text
		text(new TextBuilder("text_cashBid") {

		    {
			x("41");
			y("8");
			text("Buy on click");
			font("Interface/Fonts/ChaosDialog.fnt");
			color(Color.BLACK);
			alignCenter();
			textHAlignLeft();
			textVAlignCenter();
		    }
		});
		// end text
		// checkbox
		control(new CheckboxBuilder("check_cashBid") {
		    {
			childLayoutCenter();
			x("0");
			y("0");
			height("38px");
			checked(false);
			onClickEffect(new EffectBuilder("playSound") {
			    {
				effectParameter("sound", "button_click");
			    }
			});
		    }
		});
		// end checkbox
	    }
	});
	// ----end settings----

	panel(new PanelBuilder() {
	    {
		childLayoutAbsolute();
		x("120");
		y("356");
		// bid : gold_but_image
		image(new ImageBuilder("bid_but_image_" + id) {
		    {
			x("0");
			y("3");
			imageMode("Normal");
			filename("Interface/Gui/GUI-amount.png");
			valignCenter();
			alignCenter();
			childLayoutOverlay();
		    }
		});
		// This id is looked up in customBind for the bid renderer and is the string lessGold and
		// plusGold compare against.
		text(new TextBuilder("bm_bid_price") {
		    {
			x("14");
			y("8");
			width("72");
			height("15");
			wrap(true);
			text("1");
			font("Interface/Fonts/ChaosDialog.fnt");
			alignCenter();
			textHAlignRight();
			textVAlignCenter();
		    }
		});
		// The action passes the text element id, which tells plusGold and lessGold which price to
		// change.
		this.panel(new NiftyButton("bid_plusGold_" + id, "plusGold(bm_bid_price)", 9, "155", "0", "36px", "36px"));
		this.panel(new NiftyButton("bid_lessGold_" + id, "lessGold(bm_bid_price)", 8, "120", "0", "36px", "36px"));
		// cash : gold_but_image
		image(new ImageBuilder("cash_but_image_" + id) {
		    {
			x("0");
			y("33");
			imageMode("Normal");
			filename("Interface/Gui/GUI-amount.png");
			valignCenter();
			alignCenter();
			childLayoutOverlay();
		    }
		});
		text(new TextBuilder("bm_cash_price") {
		    {
			x("14");
			y("38");
			width("72");
			height("15");
			wrap(true);
			text("1");
			font("Interface/Fonts/ChaosDialog.fnt");
			alignCenter();
			textHAlignRight();
			textVAlignCenter();
		    }
		});
		this.panel(new NiftyButton("cash_plusGold_" + id, "plusGold(bm_cash_price)", 9, "155", "30", "36px", "36px"));
		this.panel(new NiftyButton("cash_lessGold_" + id, "lessGold(bm_cash_price)", 8, "120", "30", "36px", "36px"));
	    }
	});

	// LINE 2 choose time
	panel(new PanelBuilder() {
	    {
		childLayoutAbsolute();
		x("17");
		y("450");
		// CHOOSE TIME LENGTH
		NiftyRadioButton tempRadioButton = new NiftyRadioButton("radio1_" + id, "setLengthEnum(radio1_" + id
			+ ", FAST)", "17", "0", "Short (30 sec)");
		// Each radio button's action names its own id and a TimeLengthEnum constant.
		radioButtonList.add(tempRadioButton);
		panel(tempRadioButton);

		tempRadioButton = new NiftyRadioButton("radio2_" + id, "setLengthEnum(radio2_" + id + ", MEDIUM)", "17",
			"30", "Medium (45 sec)");
		radioButtonList.add(tempRadioButton);
		panel(tempRadioButton);
		tempRadioButton = new NiftyRadioButton("radio3_" + id, "setLengthEnum(radio3_" + id + ", LONG)", "17", "60",
			"Long (60 sec)");
		radioButtonList.add(tempRadioButton);
		panel(tempRadioButton);
	    }
	});
	// ---- END LINE 2

	panel(new NiftyButton("Submit", "submitAuction()", 1, "190", "540", "103", "34"));
	panel(new PanelBuilder() {
	    {
		childLayoutAbsolute();
		x("35");
		y("555");
		// fees text
		text(new TextBuilder() {
		    {
			x("0");
			y("2");
			text("Fees");
			font("Interface/Fonts/ChaosDialog.fnt");
			alignCenter();
			textHAlignLeft();
			color(Color.BLACK);
			textVAlignCenter();
		    }
		});
		// end fees text
		image(new ImageBuilder() {
		    {
			x("80");
			y("3");
			imageMode("Normal");
			filename("Interface/Gui/GUI-coin.png");
			valignCenter();
			alignCenter();
			childLayoutOverlay();
		    }
		});
		text(new TextBuilder("bm_fees") {
		    {
			x("5");
			y("3");
			width("72");
			height("15");
			wrap(true);
			text("5");
			font("Interface/Fonts/ChaosDialog.fnt");
			alignCenter();
			color(Color.BLACK);
			textHAlignRight();
			textVAlignCenter();
		    }
		});
	    }
	});

	// main and bot are assigned to inherited fields and then added as panels at the end of the
	// constructor.
	this.main = new PanelBuilder(id + "_" + "main") {
	    {
		childLayoutAbsolute();
		x("354px");
		y("125px");
		width("614");
		height("421");
		// Left
		panel(new PanelBuilder(id + "_" + "left") {
		    {
			childLayoutAbsolute();
			width("612px");
			height("421px");
			x("0px");
			y("3px");
			NiftyBlackMarketSlot tempSlot;
			// Ids 0 to 4 go in the left column and 5 to 9 in the right one at x 310, each 80px
			// tall; for example slot 7 sits at x 310, y (7 - 5) * 80 = 160px.
			for (int i = 0; i < 10; i++) {
			    tempSlot = new NiftyBlackMarketSlot(i);
			    panel(tempSlot);
			    if (i > 4) {
				tempSlot.x("310");
				tempSlot.y(((tempSlot.getSlotId() - 5) * 80) + "px");
			    } else {
				tempSlot.x("0");
				tempSlot.y((tempSlot.getSlotId() * 80) + "px");
			    }
			    bmSlotList.add(tempSlot);
			}
		    }
		});
	    }
	};

	this.bot = new PanelBuilder(id + "_" + "bot") {
	    {
		childLayoutAbsolute();
		width("614px");
		height("54px");
		x("354px");
		y("549px");
		// text player gold
		text(new TextBuilder("bm_merchant_player_gold") {
		    {
			x("511px");
			y("18px");
			width("72px");
			height("15px");
			wrap(true);
			text("0");
			font("Interface/Fonts/ChaosDialog.fnt");
			alignCenter();
			textHAlignRight();
			textVAlignCenter();
		    }
		});
	    }
	};

	this.panel(main);
	this.panel(bot);
    }

    public void selectRadioButton(String id) {
	// Radio images are found by the naming rule "<button id>_but_image".
	Element rootEle = screen.findElementByName(id + "_but_image");
	((ImageRenderer) rootEle.getRenderer(ImageRenderer.class)).setImage(NiftyRadioButton.imgOn);
    }

    /**
     * The argument is not used; every radio button in the list is switched off.
     */
    public void deselectRadioButton(String ignore) {
	for (NiftyRadioButton radioButton : radioButtonList) {
	    Element rootEle = screen.findElementByName(radioButton.getId() + "_but_image");
	    ((ImageRenderer) rootEle.getRenderer(ImageRenderer.class)).setImage(NiftyRadioButton.imgOff);
	}
    }

    @Override
    public void closeAction() {
	super.closeAction();
	// Marks the market as not shown, then returns any staged item so nothing stays in the bid slot
	// after closing.
	BlackMarketScriptControl.ON_AIR = false;
	releaseFromBid();
    }

    @Override
    public void openAction() {
	super.openAction();
	for (NiftyBlackMarketSlot tempSlot : this.bmSlotList) {
	    // Free slots hide their seller element and are skipped; busy ones drop their lock overlay
	    // and are refreshed.
	    if (!tempSlot.isBusy()) {
		tempSlot.getSellerSlotElement().hide();
		continue;
	    } else {
		tempSlot.getSlot().getLockedElement().hide();
	    }
	    if (tempSlot.getSlot().getAbstractItem() instanceof Stuff) {
		Stuff stuff = (Stuff) tempSlot.getSlot().getAbstractItem();
		// A Stuff item whose templates the player cannot use is shown as not usable; every other
		// item is shown usable.
		if (!NiftyModule.savablePlayer.isTemplateElligible(stuff.getTemplateList())) {
		    tempSlot.getSlot().setNotUsable(true);
		} else
		    tempSlot.getSlot().setNotUsable(false);
	    } else
		tempSlot.getSlot().setNotUsable(false);
	    // Left-column slots highlight when the auction has at least one bid; right-column slots
	    // highlight when the auction is marked won at end.
	    if (tempSlot.getSlotId() < 5) {
		if (tempSlot.getAuction().getBidCount() > 0) {
		    tempSlot.getSellerSlotElement().startEffect(EffectEventId.onCustom);
		} else
		    tempSlot.getSellerSlotElement().stopEffect(EffectEventId.onCustom);
	    } else {
		if (tempSlot.getAuction().isWonAtEnd())
		    tempSlot.getSellerSlotElement().startEffect(EffectEventId.onCustom);
		else
		    tempSlot.getSellerSlotElement().stopEffect(EffectEventId.onCustom);
	    }
	}
	bidSlot.getLockedElement().hide();
	bidSlot.setNotUsable(false);
	BlackMarketScriptControl.ON_AIR = true;
	// Clears all radio buttons and lights the one matching the current duration, so the display
	// agrees with timeEnum after reopening.
	deselectRadioButton(radioButtonList.get(timeEnum.ordinal()).getId());
	selectRadioButton(radioButtonList.get(timeEnum.ordinal()).getId());
    }

    /**
     * Uses the given slot when one is passed; otherwise takes the first free slot among five
     * starting at slotFrom, which must exist.
     */
    public void displayAuction(NiftyBlackMarketSlot ifAlreadyLoadedSlot, Auction tempAuction, int slotFrom) {
	if (ifAlreadyLoadedSlot == null) {
	    ifAlreadyLoadedSlot = getFreeSpace(slotFrom);
	}
	tempAuction.setSellerSlot(ifAlreadyLoadedSlot);
	ifAlreadyLoadedSlot.setWith(tempAuction);
	ifAlreadyLoadedSlot.setBusy(true);
    }

    /**
     * Same binding as the other overload, always taking the first free slot from slotFrom onward.
     */
    public void displayAuction(Auction tempAuction, int slotFrom) {
	NiftyBlackMarketSlot tempSlot = getFreeSpace(slotFrom);
	tempAuction.setSellerSlot(tempSlot);
	tempSlot.setWith(tempAuction);
	tempSlot.setBusy(true);
    }

    public void performNewAuction() {

	// New auctions only go to the left column, slots 0 to 4.
	NiftyBlackMarketSlot freeSpace = getFreeSpace(0);
	if (freeSpace == null) {
	    tl("Too many auction on going !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
	    return;
	}

	if (selectedItem == null)
	    return;
	// An item whose backing slot is already locked is already on sale, so it cannot be submitted
	// again.
	if (getNiftyBackedItem(selectedItem.getSlotIndex()).isLocked()) {
	    return;
	}

	// Fee here is 5 + bid * ordinal * 3%; for example bid 1000 at ordinal 1 gives 5 + 30 = 35, and
	// at ordinal 0 it is 5 whatever the bid.
	submitFees = 5 + ((float) bidPriceValue * (timeEnum.ordinal()) * 0.03f);

	if (NiftyModule.chestManager.getGold() >= submitFees) {
	    // The gold check above only compares gold with the fee; this method does not subtract it
	    // itself.
	    BlackMarketScriptControl.addNewAuction(selectedItem, Storage.getPlayer(), freeSpace,
		    Math.max((float) bidPriceValue, 0.0F), timeEnum, cashPriceValue);
	    // Locks the item both in this window and in the inventory, and flags the item itself, so
	    // it cannot be staged twice.
	    getNiftyBackedItem(selectedItem.getSlotIndex()).getLockedElement().show();
	    NiftyModule.inventory.getSlotList().get(selectedItem.getSlotIndex()).getLockedElement().show();
	    NiftyModule.inventory.getSlotList().get(selectedItem.getSlotIndex()).getAbstractItem().setLocked(true);
	    NiftyModule.blackMarket.releaseFromBid();
	    runSoundFromController("item_gold");
	} else
	    tl("Not enough money !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
    }

    public boolean makeBid(Auction persuedAuction) {
	// On the player's own auction the only allowed action is a direct buy with the cash-bid option
	// on; every other case returns false.
	if (persuedAuction.getOwnerId() == Storage.getPlayer().getId()) {
	    if (!persuedAuction.isDirectBuyEnabled()) {
		return false;
	    } else if (!cashBid) {
		return false;
	    }
	}
	if (persuedAuction.getSeller() != null && persuedAuction.getSeller().getId() == Storage.getPlayer().getId()) {
	    return false;
	}
	// if auction forces cash and cashbid checked
	if (cashBid) {
	    // The direct-buy path returns false whether or not the purchase succeeded, so true means a
	    // bid went through the normal path.
	    if (persuedAuction.isDirectBuyEnabled()) {
		if (NiftyModule.chestManager.getGold() >= persuedAuction.getCashPrice()) {
		    persuedAuction.makeBid(playerMarketBuyer, persuedAuction.getCashPrice(), false);
		    persuedAuction.setWonAtEnd(true);
		    BlackMarketScriptControl.releaseFromMarket(persuedAuction);
		    runSoundFromController("item_gold");
		} else {
		    tl("Not enough money !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
		}
		return false;
	    }
	}

	// If the next bid would reach the cash price, the auction is bought at the cash price and
	// leaves the market; for example next price 600 against cash price 500 buys at 500.
	float price = persuedAuction.getNextPrice();
	if (NiftyModule.chestManager.getGold() >= price + 0.0F) {
	    if (persuedAuction.getNextPrice() >= persuedAuction.getCashPrice()) {
		persuedAuction.makeBid(playerMarketBuyer, persuedAuction.getCashPrice(), false);
		persuedAuction.setWonAtEnd(true);
		BlackMarketScriptControl.releaseFromMarket(persuedAuction);
		runSoundFromController("item_gold");
	    } else {
		// Places an ordinary bid at the next price and marks this player as current winner.
		persuedAuction.makeBid(playerMarketBuyer);
		persuedAuction.setWonAtEnd(true);
		runSoundFromController("item_gold");
	    }
	} else {
	    tl("Not enough money !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
	    return false;
	}
	return true;
    }

    public void setWith(Player persuedPlayer) {
	// The window observes the buyer, so its Integer updates set the gold text in update.
	this.playerMarketBuyer = new MarketBuyer(persuedPlayer);
	((MarketBuyer) playerMarketBuyer).addObserver(this);
    }

    @Override
    public void update(Observable o, Object obj) {
	// Integer payloads are gold amounts written to the gold text; other ChestManager updates are
	// ignored, and only NiftyInventoryUpdateEvent payloads refresh a slot.
	if (obj instanceof Integer) {
	    playerGold.setText(obj + "");
	    return;
	} else if (o instanceof ChestManager) {
	    // nothing to do for other chest updates
	    return;
	} else if (!(obj instanceof NiftyInventoryUpdateEvent))
	    return;
	NiftyInventoryUpdateEvent updateMsg = (NiftyInventoryUpdateEvent) obj;
	if (updateMsg.getItem() != null) {
	    // Looks up the grid slot by the item's inventory index; a missing slot is ignored.
	    NiftyBackedItem tempSlot = slotList.get(updateMsg.getItem().getSlotIndex());
	    if (tempSlot == null)
		return;
	    updateWindowAbstractItemSlot(tempSlot, updateMsg.isToBeDisplayed(), updateMsg.getItem());
	}
    }

    public void removeAuction(Auction tempAuction) {
	// Frees the display slot first, then queues the sound through Storage.app.enqueue rather than
	// playing it here.
	tempAuction.getSellerSlot().release();
	Storage.app.enqueue(new Callable<Object>() {
	    @Override
	    public Object call() throws Exception {
		Storage.getSoundsManager().playSoundFromList("item_unEquip");
		return null;
	    }
	});
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
	this.nifty = nifty;
	this.screen = screen;
	Element rootEle;
	// The element names match ids given in the constructor; a missing element would make
	// getRenderer fail on null.
	rootEle = screen.findElementByName("bm_merchant_player_gold");
	setPlayerGoldRenderer(rootEle.getRenderer(TextRenderer.class));
	// bid price
	rootEle = screen.findElementByName("bm_bid_price");
	setBidPriceRenderer(rootEle.getRenderer(TextRenderer.class));
	// cash price
	rootEle = screen.findElementByName("bm_cash_price");
	setCashPriceRenderer(rootEle.getRenderer(TextRenderer.class));
	// fees
	rootEle = screen.findElementByName("bm_fees");
	this.feesPrice = rootEle.getRenderer(TextRenderer.class);

	bidSlot.customBind(nifty, screen);
	for (NiftyBlackMarketSlot tempSlot : bmSlotList) {
	    tempSlot.customBind(nifty, screen);
	    // Every auction slot starts free after binding, so displayAuction and getFreeSpace can
	    // fill them.
	    tempSlot.setBusy(false);
	}

	for (int i = 10; i <= 33; i++) {
	    slotList.get(i).customBind(nifty, screen);
	}
    }

    /**
     * less Gold
     */
    public void lessGold(String textSource) {
	// Bid path: subtracts the step and floors at 1; cash path: floors at 1 and pulls the bid down
	// to keep bid at or below cash; for example cash 1000, bid 800 with the 1000 step gives cash 1
	// and bid 1.
	if (textSource.equalsIgnoreCase("bm_bid_price")) {
	    bidPriceValue -= 50 + GOLD_STEP * GOLD_STEP_FLAG;
	    if (bidPriceValue <= 0)
		bidPriceValue = 1;
	} else {
	    cashPriceValue -= 50 + GOLD_STEP * GOLD_STEP_FLAG;
	    if (cashPriceValue <= 0)
		cashPriceValue = 1;

	    if (cashPriceValue < bidPriceValue)
		bidPriceValue = cashPriceValue;
	}
	cashPrice.setText(cashPriceValue + "");
	bidPrice.setText(bidPriceValue + "");
	updateSubmitFees();
    }

    /**
     * plus Gold
     */
    public void plusGold(String textSource) {
	if (textSource.equalsIgnoreCase("bm_bid_price")) {
	    // Raising the bid past the cash price pushes the cash price up to match; both are capped
	    // at 99,999,999, so one more step cannot overflow an int.
	    bidPriceValue += (50 + GOLD_STEP * GOLD_STEP_FLAG);
	    if (bidPriceValue > 99999999)
		bidPriceValue = 99999999;
	    if (bidPriceValue > cashPriceValue)
		cashPriceValue = bidPriceValue;
	} else {
	    cashPriceValue += 50 + GOLD_STEP * GOLD_STEP_FLAG;
	    if (cashPriceValue > 99999999)
		cashPriceValue = 99999999;
	}
	bidPrice.setText(bidPriceValue + "");
	cashPrice.setText(cashPriceValue + "");
	updateSubmitFees();
    }

    public void releaseFromBid() {
	// Clearing selectedItem before refreshing empties the bid slot's display.
	selectedItem = null;
	updateWindowAbstractItemSlot(bidSlot, false, selectedItem);
	bidPriceValue = 1;
	cashPriceValue = 1;
	bidPrice.setText(bidPriceValue + "");
	cashPrice.setText(cashPriceValue + "");
	runSoundFromController("item_move");
	updateSubmitFees();
    }

    public void pushNewItemForBid(NiftyBackedItem tempSlot) {
	this.setSelectedItem(tempSlot.getAbstractItem());
	// The bid starts at the item's cost and the cash price is derived from it for the current
	// duration; unlike the buttons, this path does not force bid at or below cash.
	bidPriceValue = tempSlot.getAbstractItem().getCost(false);
	bidPrice.setText(bidPriceValue + "");
	cashPriceValue = (int) BlackMarketScriptControl.getCashGenPrice(bidPriceValue, timeEnum);
	cashPrice.setText(cashPriceValue + "");
	updateWindowAbstractItemSlot(bidSlot, true, selectedItem);
	runSoundFromController("item_move");
	updateSubmitFees();
    }

    public void updateSubmitFees() {
	// Fee is 5 + the average of both prices * (ordinal + 1) * 3%, shown truncated; for example bid
	// 1000, cash 2000, ordinal 1 gives 5 + 1500 * 2 * 0.03 = 95.
	submitFees = 5 + ((bidPriceValue + cashPriceValue) * 0.5F * (timeEnum.ordinal() + 1) * 0.03f);
	feesPrice.setText((int) submitFees + "");
    }

    public float getSubmitFees() {
	return submitFees;
    }

    public MarketBuyer getPlayerMarketBuyer() {
	return playerMarketBuyer;
    }

    public void setTimeLengthEnum(TimeLengthEnum timeEnum) {
	// Changing the duration changes the fee multiplier, so the fee is recomputed at once.
	this.timeEnum = timeEnum;
	updateSubmitFees();
    }

    public void setGoldStep(int goldStepFlag) {
	// Only 0 and 1 match the checkbox; larger values would multiply the 950 extra further.
	GOLD_STEP_FLAG = goldStepFlag;
    }

    public boolean isCashBid() {
	return cashBid;
    }

    public void setCashBid(boolean v) {
	this.cashBid = v;
    }

    public AbstractItem getSelectedItem() {
	return selectedItem;
    }

    public void setSelectedItem(AbstractItem selectedItem) {
	this.selectedItem = selectedItem;
    }

    public NiftyBlackMarketSlot getSlot(Element tempEle) {
	// The characters after the first two of the element id are parsed as the slot index; a
	// non-numeric rest throws NumberFormatException.
	return bmSlotList.get(Integer.valueOf(tempEle.getId().substring(2)));
    }

    public void setBidPriceRenderer(TextRenderer bidPrice) {
	this.bidPrice = bidPrice;
    }

    public void setCashPriceRenderer(TextRenderer cashPrice) {
	this.cashPrice = cashPrice;
    }

    public void setBidPrice(int price) {
	this.bidPrice.setText(price + "");
    }

    public void setPlayerGoldRenderer(TextRenderer playerGold) {
	this.playerGold = playerGold;
    }

    public void setPlayerGold(int value) {
	this.playerGold.setText(value + "");
    }

    public int getMinRankOrdinal() {
	return minRankOrdinal;
    }

    /**
     * Scans five slots from slotFrom and returns the first free one or null; 0 searches the left
     * column and 5 the right, and any start above 5 runs past the ten slots.
     */
    public NiftyBlackMarketSlot getFreeSpace(int slotFrom) {
	NiftyBlackMarketSlot tempSlot = null;
	for (int i = slotFrom; i < slotFrom + 5; i++) {
	    tempSlot = bmSlotList.get(i);
	    if (!tempSlot.isBusy())
		return tempSlot;
	}
	return null;
    }

}
