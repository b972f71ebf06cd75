/*
 * Builds the arcanist window in Nifty: one item slot with name and durability, up to five radio
 * rows listing an item's non-zero stats, Power and Line reroll buttons, a fee label and the
 * player's money. customBind must run before the other methods, because it resolves the element
 * fields by ID from the screen. setWith fills the rows for an item and, when given an inventory,
 * locks that item's inventory slot. selectState picks the row that reroll acts on, and reroll
 * changes that stat, rewrites its row, costs durability and marks the item. closeAction,
 * releaseItem and clear undo the lock and empty the window.
 */
package GUI;

import Enum.ObjectStateEnum;

import Item.Stuff;

import Main.Storage;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.layout.align.HorizontalAlign;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * Implements Observer so that a notifier can refresh the money label; the frame and the main and
 * bot areas come from NiftyWindowSlot.
 */
public class NiftyArcanist extends NiftyWindowSlot implements Observer {
	private Element slot, fees, playerMoney;
	private Element itemName, itemDurability;
	private NiftyBackedItem niftyBackedItem;
	private ArrayList<String> attribList = new ArrayList<>();
	/**
	 * Stat and label element picked by selectState; reroll relies on both being set, and clear
	 * resets both to null.
	 */
	private ObjectStateEnum choosenOSE = null;
	private Element choosenElement;
	/**
	 * Fee multiplier: setWith shows coefPerRank × (rank ordinal + 1) × level, truncated to an int,
	 * e.g. ordinal 2 and level 10 give 0.7 × 30 = 21, while ordinal 0 and level 5 give 3.5, shown
	 * as 3.
	 */
	private float coefPerRank = .7f;

	/**
	 * The five rows built in the constructor, kept so deselectRadioButton can reset every row's
	 * image.
	 */
	private ArrayList<NiftyRadioButton> radioButtonList = new ArrayList<NiftyRadioButton>();

	public NiftyArcanist() {
		super("ArcanistFrame", "ARCANIST", "Barn Asaeln", "", "0", "0");
		width("665");
		height("499");
		backgroundImage("Interface/Gui/Arcanist/GUI-arcanist_frame.png");
		visible(false);
		main.childLayoutAbsolute();

		// stone panel
		main.panel(new PanelBuilder() {
			{
				x("0");
				y("22");
				childLayoutAbsolute();

				// slot
				niftyBackedItem = new NiftyBackedItem(id + "_stuffSlot", null, "releaseFromArcanist()");
				niftyBackedItem.childLayoutCenter();
				niftyBackedItem.x("20");
				niftyBackedItem.y("15");
				panel(niftyBackedItem);

				// name
				text(new TextBuilder(id + "_itemName") {
					{
						x("75");
						y("15");
						height("25");
						childLayoutCenter();
						textHAlignLeft();
						font("Interface/Fonts/ChaosDialog_bold.fnt");
						color(NiftyModule.goldColor);
						text("itemName");
						wrap(true);
					}
				});

				// durability
				text(new TextBuilder(id + "_itemDurability") {
					{
						x("75");
						y("40");
						height("25");
						childLayoutCenter();
						textHAlignLeft();
						font("Interface/Fonts/ChaosDialog_bold.fnt");
						color(Color.WHITE);
						text("itemDurability");
					}
				});
			}
		});

		// radioButton
		main.panel(new PanelBuilder(id + "_panRadio") {
			{
				childLayoutAbsolute();
				x("7");
				y("140");
				width("200");
				// Builds five rows 30 px apart; each row's value text is named
				// radioValue_<id>_rad<i>, the name setWith and reroll look up to fill it, and a
				// click on the row calls setSelectedState with that row's ID.
				for (int i = 0; i < 5; i++) {
					final int index = i;
					NiftyRadioButton radioButton = new NiftyRadioButton(id + "_rad" + index, "setSelectedState(" + id + "_rad" + index + ")", "0", "0" + index * 30, "attribut " + index);
					radioButtonList.add(radioButton);
					radioButton.width("125");
					text(new TextBuilder("radioValue_" + id + "_rad" + index) {
						{
							x("136");
							y("0" + index * 30);
							height("22");
							childLayoutCenter();
							valignBottom();
							alignRight();
							font("Interface/Fonts/ChaosDialog_bold.fnt");
							color(Color.BLACK);
							text("attibLine");
						}
					});
					panel(radioButton);
				}
			}
		});

		// action button
		NiftyButton powerButton = new NiftyButton("Power", "reroll(true)", 12, "222", "149", "66", "66");
		powerButton.onHoverEffect(new HoverEffectBuilder("hint") {
			{
				effectParameter("hintText", "Click to randomize selected " + System.getProperty("line.separator") + "attribute's value only");
				effectParameter("hintDelay", "0");
				effectParameter("offsetX", "right");
			}
		});
		main.panel(powerButton);

		NiftyButton lineButton = new NiftyButton("Line", "reroll(false)", 11, "222", "219", "66", "66");
		lineButton.onHoverEffect(new HoverEffectBuilder("hint") {
			{
				effectParameter("hintText", "Click to randomize selected " + System.getProperty("line.separator") + "attribute and its value");
				effectParameter("hintDelay", "0");
				effectParameter("offsetX", "right");
			}
		});
		main.panel(lineButton);

		// fees
		main.panel(new PanelBuilder() {
			{
				childLayoutAbsolute();
				x("127");
				y("301");
				text(new TextBuilder(NiftyArcanist.this.id + "_fees") {
					{
						x("0");
						y("0");
						width("72");
						height("15");
						wrap(true);
						text("5");
						font("Interface/Fonts/ChaosDialog_bold.fnt");
						alignCenter();
						color(NiftyModule.goldColor);
						textHAlignRight();
						textVAlignCenter();
					}
				});
			}
		});

		// bot
		bot.childLayoutAbsolute();
		bot.image(new ImageBuilder() {
			{
				x("155");
				y("8");
				width("114");
				height("28");
				imageMode("Normal");
				filename("/Interface/Gui/GUI-amount_pvp.png");
			}
		});
		bot.text(new TextBuilder(id + "_merchant_player_money") {
			{
				x("175");
				y("13");
				width("60px");
				height("15px");
				wrap(true);
				text("10000");
				font("Interface/Fonts/ChaosDialog.fnt");
				alignCenter();
				textHAlignRight();
				textVAlignCenter();
			}
		});

		// Finish closes the window through toggleWindow with this window's ID.
		bot.panel(new NiftyButton("Finish", "toggleWindow(" + id + ")", 1, "22", "5", "103", "34"));
	}

	@Override
	public void update(Observable observed, Object msg) {
		// Only Integer notifications refresh the money label; the message value is ignored and the
		// player's pp resource is read again.
		if (msg instanceof Integer) {
			playerMoney.getRenderer(TextRenderer.class).setText("" + Storage.getPlayer().getRessource().getPp());
		}
	}

	public void selectRadioButton(String buttonName) {
		// Lights only the named button and leaves the others as they are, so setWith deselects all
		// rows first.
		screen.findElementByName(buttonName + "_but_image").getRenderer(ImageRenderer.class).setImage(NiftyRadioButton.imgOn);
	}

	public void deselectRadioButton() {
		for (NiftyRadioButton button : radioButtonList) {
			screen.findElementByName(button.getId() + "_but_image").getRenderer(ImageRenderer.class).setImage(NiftyRadioButton.imgOff);
		}
	}

	@Override
	public void openAction() {
		// Each opening starts empty, because clear drops any item shown during an earlier use.
		runSoundFromController("window_default_open");
		clear();
	}

	@Override
	public void closeAction() {
		super.closeAction();
		// Unlocks the held item and hides the lock icon on its inventory slot, found by the item's
		// slot index.
		if (niftyBackedItem.getAbstractItem() != null) {
			((NiftyBackedItem) NiftyModule.inventory.getSlotList().get(niftyBackedItem.getAbstractItem().getSlotIndex())).getLockedElement().hide();
			niftyBackedItem.getAbstractItem().setLocked(false);
		}
	}

	public void selectState(String radioId) {
		// Only the last character names the row, so X_option-0 maps to row 0 just as X_rad0 does;
		// one digit is enough for rows 0 to 4.
		String index = radioId.substring(radioId.length() - 1);
		Element element = screen.findElementByName("radioText_" + id + "_rad" + index);
		String originalText = element.getRenderer(TextRenderer.class).getOriginalText();
		// Matches the row label to a stat by display text, ignoring case; if no stat matches, the
		// previous choice is kept.
		for (ObjectStateEnum ose : ObjectStateEnum.values()) {
			if (ose.getDisplayText().equalsIgnoreCase(originalText)) {
				setChoosenOSE(ose);
				setChoosenElement(element);
			}
		}
	}

	public void reroll(boolean fixedStat) {
		// Requires the slot to hold a Stuff, and requires selectState to have set both the chosen
		// stat and the chosen element.
		Stuff backedItem = (Stuff) niftyBackedItem.getBackedItem();
		// reroll the stat
		if (fixedStat) {
			// Each reroll method returns the stat now on that line, which replaces the choice so
			// that later rerolls act on it.
			setChoosenOSE(backedItem.reRollFixedStat(0, choosenOSE));
		} else {
			setChoosenOSE(backedItem.reRollRandomStat(0, choosenOSE));
		}

		updateWindowAbstractItemSlot(niftyBackedItem, true, backedItem);

		// update the gui place update with the new value
		String displayText = choosenOSE.getDisplayText();
		float value = backedItem.getValue(displayText);
		float shownValue = value;

		// left

		((TextRenderer) getChoosenElement().getRenderer(TextRenderer.class)).setText(displayText);
		((TextRenderer) getChoosenElement().getRenderer(TextRenderer.class)).setColor(Color.BLACK);
		((TextRenderer) getChoosenElement().getRenderer(TextRenderer.class)).setTextHAlign(HorizontalAlign.left);

		// right
		Element valueElement = screen.findElementByName("radioValue_" + id + "_rad" + getChoosenElement().getId().charAt(getChoosenElement().getId().length() - 1));
		// Classic stats above 50 are shown scaled by the coefficient at the player's level, e.g. a
		// value of 80 with a coefficient of 0.5 shows as the cut value of 40.
		if (value > 50 && choosenOSE.isClassicStat()) {
			shownValue = backedItem.getCutValue(value * backedItem.getHeritedCoef(Storage.getPlayer().getLvl()));
		}
		String valueText;
		// A fractional value is cut for special stats and rounded for the others; a whole value is
		// printed through an int cast, so 12.0 shows as 12. A negative fraction has a negative
		// remainder and also takes the int branch, e.g. -2.5 shows as -2.
		if (shownValue % 1 > 0) {
			if (choosenOSE.isSpecialStat()) {
				valueText = "" + backedItem.getCutValue(shownValue);
			} else {
				valueText = "" + backedItem.getRoundedValue(shownValue);
			}
		} else {
			valueText = "" + (int) shownValue;
		}
		// Non-special stats also show, in brackets, the raw value scaled by the coefficient at the
		// item's own level.
		if (choosenOSE.isSpecialStat()) {
			((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setText(valueText);
		} else {
			((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setText(valueText + " (" + backedItem.getRoundedValue(value * backedItem.getHeritedCoef(backedItem.getLvl())) + ")");
		}

		((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setColor(Color.BLACK);
		((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setTextHAlign(HorizontalAlign.left);
		// Re-lays out the row so that the new text widths take effect.
		valueElement.getParent().layoutElements();

		// we update stuff name to sign reroll
		backedItem.updateNameSuffixe();

		// durability
		backedItem.setDurability(backedItem.getDurability() - backedItem.getMaxDurability() * .01f);
		((TextRenderer) itemDurability.getRenderer(TextRenderer.class)).setText("Durability :  " + backedItem.getPercentDuraOn100() + "%");

		// make this transformation sign
		updateWindowAbstractItemSlot(niftyBackedItem, true, backedItem);
		// By this point the reroll has cost 1% of max durability, e.g. 2 points on a max of 200;
		// the item is also redrawn in its inventory slot so the change shows there.
		updateWindowAbstractItemSlot((NiftyBackedItem) NiftyModule.inventory.getSlotList().get(niftyBackedItem.getAbstractItem().getSlotIndex()), true, backedItem);
		// After any reroll the item can no longer be traded or arcanised.
		backedItem.setCanBeTraded(false);
		backedItem.setCanBeArcanised(false);

		runSoundFromController("Magic");
	}

	public void setWith(Stuff stuff, NiftyInventory inventory) {
		// Releases any item already here before locking the new one, so only one inventory item at
		// a time shows the arcanist lock.
		if (niftyBackedItem.getAbstractItem() != null) {
			((NiftyBackedItem) inventory.getSlotList().get(niftyBackedItem.getAbstractItem().getSlotIndex())).getLockedElement().hide();
			niftyBackedItem.getAbstractItem().setLocked(false);
		}
		stuff.setLocked(true);
		((NiftyBackedItem) inventory.getSlotList().get(stuff.getSlotIndex())).getLockedElement().show();
		setWith(stuff);
	}

	public void setWith(Stuff stuff) {
		deselectRadioButton(); // deselect radio button

		// Keyed by enum ordinal, so rows come out in ObjectStateEnum declaration order whatever
		// the order of the stats map; a second key that matches the same stat overwrites the
		// first.
		Map<Integer, Float> map = new TreeMap<>();

		// get all values that are != 0 in the stuff
		for (String stat : stuff.getStats().keySet()) {
			for (ObjectStateEnum ose : ObjectStateEnum.values()) {
				float floatValue = stuff.getStats().get(stat);
				// Stats equal to 0, and keys that match no ObjectStateEnum display text, get no
				// row.
				if (stat.equalsIgnoreCase(ose.getDisplayText()) && floatValue != 0) {
					map.put(ose.ordinal(), stuff.getStats().get(stat));
				}
			}
		}

		// create enough space for the value
		screen.findElementByName(id + "_panRadio").setVisible(true);

		// disable all previous slot
		for (int i = 0; i < 5; i++) {
			// All five rows are hidden first, so rows left over from an earlier item with more
			// stats do not stay visible.
			screen.findElementByName(id + "_rad" + i).hide();
			screen.findElementByName("radioValue_" + id + "_rad" + i).hide();
		}
		// i counts only the rows actually filled, so the skipped LVL stat leaves no gap.
		int i = 0;
		for (Integer integer : map.keySet()) {
			ObjectStateEnum ose = ObjectStateEnum.values()[integer.intValue()];

			// clearly no possibility to reroll lvl !
			if (ose.getDisplayText().equalsIgnoreCase("LVL")) {
				continue;
			}

			String displayText = ose.getDisplayText();
			float value = stuff.getValue(displayText);
			float shownValue = value;

			// left
			Element textElement = screen.findElementByName("radioText_" + id + "_rad" + i);

			((TextRenderer) textElement.getRenderer(TextRenderer.class)).setText(displayText);
			((TextRenderer) textElement.getRenderer(TextRenderer.class)).setColor(Color.BLACK);
			((TextRenderer) textElement.getRenderer(TextRenderer.class)).setTextHAlign(HorizontalAlign.left);

			// right
			Element valueElement = screen.findElementByName("radioValue_" + id + "_rad" + i);
			((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setColor(Color.BLACK);
			((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setTextHAlign(HorizontalAlign.left);
			// Same display rule as in reroll, except that whole values go through getRoundedValue
			// rather than an int cast.
			if (value > 50 && ose.isClassicStat()) {
				shownValue = stuff.getCutValue(value * stuff.getHeritedCoef(Storage.getPlayer().getLvl()));
			}
			String valueText;
			if (shownValue % 1 > 0) {
				if (ose.isSpecialStat()) {
					valueText = "" + stuff.getCutValue(shownValue);
				} else {
					valueText = "" + stuff.getRoundedValue(shownValue);
				}
			} else {
				valueText = "" + stuff.getRoundedValue(shownValue);
			}
			if (ose.isSpecialStat()) {
				((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setText(valueText);
			} else {
				((TextRenderer) valueElement.getRenderer(TextRenderer.class)).setText(valueText + " (" + stuff.getRoundedValue(value * stuff.getHeritedCoef(stuff.getLvl())) + ")");
			}
			valueElement.getParent().layoutElements();

			// Only rows given a stat are shown again.
			screen.findElementByName(id + "_rad" + i).show();
			screen.findElementByName("radioValue_" + id + "_rad" + i).show();

			i++;
		}

		updateWindowAbstractItemSlot(niftyBackedItem, true, stuff);

		// name
		((TextRenderer) itemName.getRenderer(TextRenderer.class)).setText(stuff.getDisplayName());

		// durability
		((TextRenderer) itemDurability.getRenderer(TextRenderer.class)).setText("Durability :  " + stuff.getPercentDuraOn100() + "%");

		// fee
		float feeValue = coefPerRank * ((stuff.getRank().ordinal() + 1) * stuff.getLvl());
		((TextRenderer) fees.getRenderer(TextRenderer.class)).setText((int) feeValue + "");


		// Selects the first row by default; selectState reads only the trailing 0, so this picks
		// rad0, matching the button lit just below.
		selectState(id + "_option-0");
		selectRadioButton(id + "_rad0");
	}

	public void releaseItem() {
		// Same unlock as in closeAction, then the window is emptied.
		if (niftyBackedItem.getAbstractItem() != null) {
			((NiftyBackedItem) NiftyModule.inventory.getSlotList().get(niftyBackedItem.getAbstractItem().getSlotIndex())).getLockedElement().hide();
			niftyBackedItem.getAbstractItem().setLocked(false);
		}
		clear();
	}

	public void clear() {
		// hide all radioButtons
		screen.findElementByName(id + "_panRadio").setVisible(false);

		// release slot
		niftyBackedItem.getLockedElement().hide();
		// Hides the not-usable overlay; clear leaves the inventory lock alone, so releaseItem and
		// closeAction unlock the item themselves.
		niftyBackedItem.setNotUsable(false);
		niftyBackedItem.setBackedItem(null);
		((TextRenderer) itemName.getRenderer(TextRenderer.class)).setText("");

		// durability
		((TextRenderer) itemDurability.getRenderer(TextRenderer.class)).setText("");

		updateWindowAbstractItemSlot(niftyBackedItem, false, null);

		// fees
		((TextRenderer) fees.getRenderer(TextRenderer.class)).setText("0");
		// With the choice reset, reroll must not run until setWith selects a row again.
		choosenOSE = null;
		choosenElement = null;

		// deselect radio button
		deselectRadioButton();
	}

	public void addAttribLine(String parentName, final String lineTitle) {
		// Builds a text element at runtime under the named parent and records its ID in
		// attribList; the parent is re-laid out so the line appears at once.
		TextBuilder b = new TextBuilder(id + "_" + lineTitle) {
			{
				font("Interface/Fonts/ChaosDialog.fnt");
				color(Color.BLACK);
				text(lineTitle);
			}
		};
		attribList.add(id + "_" + lineTitle);
		b.build(nifty, screen, screen.findElementByName(parentName));
		screen.findElementByName(parentName).layoutElements();
	}

	public void removeAttribLine(Element element) {
		// Marks the element for removal and re-lays out its parent.
		element.markForRemoval();
		element.getParent().layoutElements();
	}

	@Override
	public void customBind(Nifty nifty, Screen screen) {
		// Must run after the screen is built and before setWith, reroll or clear, which all use
		// the element fields resolved here.
		this.screen = screen;
		this.nifty = nifty;
		slot = screen.findElementByName(id + "_stuffSlot");

		// fees
		fees = screen.findElementByName(id + "_fees");
		// money
		playerMoney = screen.findElementByName(id + "_merchant_player_money");

		// Lets the slot resolve its own lock, halo, image and overlay elements, which clear and
		// closeAction use.
		niftyBackedItem.customBind(nifty, screen);

		itemName = screen.findElementByName(id + "_itemName");
		itemDurability = screen.findElementByName(id + "_itemDurability");

	}

	public Element getSlot() {
		return slot;
	}

	public void setSlot(Element slot) {
		this.slot = slot;
	}

	public NiftyBackedItem getNiftyBackedItem() {
		return niftyBackedItem;
	}

	public void setNiftyBackedItem(NiftyBackedItem niftyBackedItem) {
		this.niftyBackedItem = niftyBackedItem;
	}

	public ArrayList<String> getAttribList() {
		return attribList;
	}

	public void setAttribList(ArrayList<String> attribList) {
		this.attribList = attribList;
	}

	public ObjectStateEnum getChoosenOSE() {
		return choosenOSE;
	}

	public void setChoosenOSE(ObjectStateEnum choosenOSE) {
		this.choosenOSE = choosenOSE;
	}

	public Element getChoosenElement() {
		return choosenElement;
	}

	public void setChoosenElement(Element choosenElement) {
		this.choosenElement = choosenElement;
	}

	public Element getFees() {
		return fees;
	}

	public void setFees(Element fees) {
		this.fees = fees;
	}

}
