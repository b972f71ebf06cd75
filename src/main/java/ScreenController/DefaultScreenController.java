/*
 * Connects Nifty GUI callbacks to the game's NiftyModule sub-modules: the mini group HUD and
 * minimap, the black market, the quest log, skill training under lanneTia, zone portals, and
 * moving items between inventory, chest, trade, merchant and black market. Several handlers share
 * state. selectedSellerSlot is set by selectSellerSlot or blackMarketBid and later read by buy. zp
 * is set when a ZonePortal notification arrives and is used by the portal actions. delayedAction
 * is filled just before showPopup asks for confirmation. Inventory clicks are enqueued onto the
 * application thread, which then decides the action from the visible frames and
 * NiftyModule.interactMode.
 */
package ScreenController;

import BlackMarket.Auction;
import BlackMarket.TimeLengthEnum;

import Entity.GameCharacter;

import GUI.NiftyBackedItem;
import GUI.NiftyMiniGroupSlot;
import GUI.NiftyModule;

import Item.AbstractItem;
import Item.ModifierItem;
import Item.Stuff;

import Main.Storage;

import Tools.Tools_2;

import Trigger.ZonePortal;

import com.jme3.app.SimpleApplication;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.NiftyEventSubscriber;
import de.lessvoid.nifty.controls.CheckBoxStateChangedEvent;
import de.lessvoid.nifty.controls.SliderChangedEvent;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;

import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Also an Observer of game characters and zone portals, through update; characters are detached
 * again in removePlayerFromMiniGroupSlot.
 */
public class DefaultScreenController extends AbstractCustomScreenController {

    /**
     * HUD slots keyed by slot id; registering a slot whose id is already present replaces the
     * earlier entry.
     */
    public HashMap<String, NiftyMiniGroupSlot> miniGroup = new HashMap<>();
    /**
     * Element last picked in a seller or market list. buy reads the index after its '#', so it
     * must be set to such an id before buy runs. blackMarketBid instead parses the whole id as an
     * integer.
     */
    public Element selectedSellerSlot;

    public DefaultScreenController(SimpleApplication app) {
        super(app);
        soundElligible = true;
    }

    /**
     * Register a new mini group slot in the mini group slot list.
     *
     * @param slot newly created mini group slot
     * @return same NiftyMiniGroupSlot reference
     */
    public NiftyMiniGroupSlot registerMiniGroupSlot(NiftyMiniGroupSlot slot) {
        // Returning the same slot lets callers register and keep the reference in one expression.
        miniGroup.put(slot.getId(), slot);
        return slot;
    }

    /**
     * Define if the character is already added to a mini group slot.
     *
     * @param characterID of the character
     * @return true if the character is already in the mini group hud
     */
    public boolean isAlreadyAddToMiniGroup(int characterID) {
        // Linear scan over every registered slot, comparing the stored character id; an empty map
        // gives false.
        for (NiftyMiniGroupSlot s : miniGroup.values()) {
            if (s.getCharacterId() == characterID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a character to an eligible mini group slot
     *
     * @param character to be added
     */
    public void bindPlayerToMiniGroup(GameCharacter character) {
        // Takes the first free slot in HashMap iteration order, which is not registration order;
        // if no slot is free, the character is silently not shown.
        for (NiftyMiniGroupSlot s : miniGroup.values()) {
            if (s.isFree()) {
                s.setGameCharacter(character);
                break;
            }
        }
    }

    /**
     * Free the given mini group slot and stop observing the character
     *
     * @param slot      slot to be freed
     * @param character to be erased
     */
    public void removePlayerFromMiniGroupSlot(NiftyMiniGroupSlot slot, GameCharacter character) {
        // Detaches this controller from the character's observable before clearing the slot, so
        // later character updates no longer reach the HUD.
        character.getObserver().deleteObserver(this);
        slot.removeGameCharacter();
    }

    /**
     * Free the slot which contains the character ID
     *
     * @param character to be erased
     */
    public void removePlayerFromHud(GameCharacter character) {
        //minigroup
        for (NiftyMiniGroupSlot s : miniGroup.values()) {
            // A character found in the mini group is removed from its slot; the loop then stops
            // and its minimap spot is still cleaned up below.
            if (s.getCharacterId() == character.getId()) {
                removePlayerFromMiniGroupSlot(s, character);
                break;
            }
        }
        //minimap
        Element e = screen.findElementByName("MapCharacterSpot_" + character.getId());
        if (e != null) {
            NiftyModule.map.removePlayerSlot(e);
        }
    }

    /**
     * No extra binding is needed for this screen.
     */
    @Override
    public void customBind(Nifty nifty, Screen screen) {

    }

    public void onStartScreen() {
    }

    public void onEndScreen() {
    }

    /**
     * Nifty calls this for any element id matching "slider.*"; it forwards to sliderAction so a
     * subclass can react.
     */
    @SuppressWarnings("unused")
    @NiftyEventSubscriber(pattern = "slider.*")
    public void onSliderChange(final String id, final SliderChangedEvent event) {
        sliderAction(id, event);
    }

    /**
     * Empty hook; sliders do nothing unless it is overridden.
     */
    public void sliderAction(String id, SliderChangedEvent event) {
    }

    /**
     * The radio button is deselected, the duration set, then reselected. TimeLengthEnum.valueOf
     * needs the exact constant name and throws IllegalArgumentException otherwise.
     */
    public void setLengthEnum(String id, String length) {
        NiftyModule.blackMarket.deselectRadioButton(id);
        NiftyModule.blackMarket.setTimeLengthEnum(TimeLengthEnum.valueOf(length));
        NiftyModule.blackMarket.selectRadioButton(id);


    }

    public void plusGold(String id) {
        NiftyModule.blackMarket.plusGold(id);
    }

    public void lessGold(String id) {
        NiftyModule.blackMarket.lessGold(id);
    }

    public void blackMarketBid(String id) {
        // The clicked slot also becomes the current selection, just as selectSellerSlot would make
        // it.
        selectedSellerSlot = screen.findElementByName(id);
        // The id must be purely numeric or Integer.valueOf throws NumberFormatException; only ids
        // above 4 place a bid, so "5" bids and "3" is ignored.
        if (selectedSellerSlot != null && Integer.valueOf(selectedSellerSlot.getId()) > 4) {
            Auction a = NiftyModule.blackMarket.getSlot(selectedSellerSlot).getAuction();
            // The highlight effect and gold sound run only when makeBid reports success.
            if (NiftyModule.blackMarket.makeBid(a)) {
                selectedSellerSlot.startEffect(EffectEventId.onCustom);
                playSound("item_gold");
            }
        }
    }

    /**
     * Receives every checkbox whose id starts with "check_"; ids are compared case-insensitively
     * and unknown ones are ignored.
     */
    @SuppressWarnings("unused")
    @NiftyEventSubscriber(pattern = "check_.*")
    public void onCheckBoxStateChange(final String id, final CheckBoxStateChangedEvent event) {
        if (id.equalsIgnoreCase("check_cashBid")) {
            NiftyModule.blackMarket.setCashBid(event.isChecked());
        } else if (id.equalsIgnoreCase("check_GOLD_STEP")) {
            // A checked box gives a gold step of 1, an unchecked one 0.
            NiftyModule.blackMarket.setGoldStep(event.isChecked() ? 1 : 0);
        }
    }

    public void releaseFromBid() {
        NiftyModule.blackMarket.releaseFromBid();
    }

    public void submitAuction() {
        NiftyModule.blackMarket.performNewAuction();
    }
    
    public void loadQuest(String quest){
        NiftyModule.questLog.loadQuest(quest);
    }
    
    public void loadPrevTier() {
	// The tier index is moved before loadTier, so the reload shows the new tier; swapping the
	// calls would redisplay the old one.
	NiftyModule.questLog.computePrevTier();
        NiftyModule.questLog.loadTier();
    }
    
    public void loadNextTier() {
	NiftyModule.questLog.computeNextTier();
        NiftyModule.questLog.loadTier();
    }
    
    public void loadSkill(String skillName){
        NiftyModule.lanneTia.loadSkill(skillName);
    }
    
     public void minorMethod(String param) {
        // param is the GUI string argument and must be an integer, else NumberFormatException.
        // minorMethod untrains, majorMethod trains and maxMethod trains to the maximum.
        NiftyModule.lanneTia.unTrain(Integer.parseInt(param));
    }

    public void majorMethod(String param) {
         NiftyModule.lanneTia.train(Integer.parseInt(param));
    }

    public void maxMethod(String param) {
        NiftyModule.lanneTia.trainToMax(Integer.parseInt(param));
    }
    
    public void saveLanneTia(){
        NiftyModule.lanneTia.save();
    }
    
    public void resetLanneTia(){
        NiftyModule.lanneTia.reset();
    }
    
    public void respeLanneTia(){
        NiftyModule.lanneTia.respe();
    }
    
    public void fireSkill(String skill) {
        // Only prints the skill name; no skill is fired here.
        System.out.println(skill);
    }
    
    public void teleporterAction(String param) {
        System.out.println("fire teleporterAction " + param);
    }

    // TELEPORTER OPTIONS
    public ZonePortal zp;

    @Override
    public void update(Observable o, Object arg) {
        // Other observed arguments are ignored; a portal is stored and the mask layer of the
        // screen currently shown is revealed.
        if (arg instanceof ZonePortal) {
            zp = (ZonePortal) arg;


            startZonePortalEffect(nifty.getCurrentScreen().findElementByName("zonePortalMaskLayer"));
        }
    }

    public void startZonePortalEffect(Element e) {
        // The element is made visible before its custom and show effects start, so the effects
        // play on a shown layer.
        e.setVisible(true);
        e.startEffect(EffectEventId.onCustom);
        e.startEffect(EffectEventId.onShow);
    }

    public void triggerZonePortal() {
        try {
            // Any exception, including a NullPointerException when no portal has been received, is
            // logged and not rethrown.
            zp.trigger();
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }
    }
    
    public void activateZonePortal(){
        try {
            // Same guard as triggerZonePortal: failures while enabling the teleport control are
            // only logged.
            zp.getTeleportControl().setActive(true);
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }

    }

    public void test(String id) {
        tl("test from " + id, Level.WARNING);
    }

    /**
     * When we click on a inventory slot
     *
     * @param id
     */
    public void manageInventorySlot(final String id) {
        // The try covers only the enqueue call itself; the callable runs later on the application
        // thread.
        try {
            //enqueued so that it runs on the application thread
            app.enqueue(new Callable() {
                @Override
                public Object call() throws Exception {

                    // Each frame may be missing from the current screen, so its flag stays false
                    // unless the element exists and is visible.
                    boolean merchantOpen = false;
                    boolean chestOpen = false;
                    boolean tradeOpen = false;
                    boolean blackMarketOpen = false;
                    if (screen.findElementByName("merchantFrame") != null) {
                        merchantOpen = screen.findElementByName("merchantFrame").isVisible();
                    }
                    if (screen.findElementByName("chestFrame") != null) {
                        chestOpen = screen.findElementByName("chestFrame").isVisible();
                    }
                    if (screen.findElementByName("tradeFrame") != null) {
                        tradeOpen = screen.findElementByName("tradeFrame").isVisible();
                    }
                    if (screen.findElementByName("BlackMarketFrame") != null) {
                        blackMarketOpen = screen.findElementByName("BlackMarketFrame").isVisible();
                    }

                    // Ids without '#' are ignored. For "inventory#12", slotIndex is 12 and inv is
                    // true.
                    if (id.contains("#")) {

                        int slotIndex = Integer.valueOf(id.split("#")[1]);
                        boolean inv = id.contains("inventory");
                        NiftyBackedItem nbi;

                        // Matching order matters: "inventory" is tested first, then "trade", then
                        // case-sensitive "Market"; anything else is read as a chest slot.
                        // Non-inventory clicks reset the interact mode to "0".
                        if (inv) {
                            nbi = (NiftyBackedItem) NiftyModule.inventory.getSlotList().get(slotIndex);
                        } else if (id.contains("trade")) {
                            nbi = (NiftyBackedItem) NiftyModule.trade.getSlotList().get(slotIndex);
                            interactMode("0");
                        } else if (id.contains("Market")) {
                            nbi = NiftyModule.blackMarket.getNiftyBackedItem(slotIndex);
                            interactMode("0");
                        } else {
                            nbi = (NiftyBackedItem) NiftyModule.chest.getSlotList().get(slotIndex);
                            interactMode("0");
                        }

                        final Object backedItem = nbi.getBackedItem();

                        // Empty slots do nothing.
                        if (backedItem != null) {
                            final AbstractItem abstractItem = (AbstractItem) backedItem;


                            // Branch priority: destroy mode 2 on a bag slot, sell mode 1 with the
                            // merchant open, then chest, trade and black market frames, then equip
                            // or use. Slots 0 to 9 are treated as equipped, as the unEquip
                            // branches show.
                            if (NiftyModule.interactMode == 2 && inv && slotIndex > 9) {

                                // Destruction is stored in delayedAction and a popup asks for
                                // confirmation instead of removing the item at once.
                                delayedAction = new Callable() {

                                    @Override
                                    public Object call() {
                                        Storage.getPlayer().getItemManager().remove(abstractItem);
                                        return null;
                                    }
                                };
                                showPopup("Do you really want to destroy " + backedItem + " ?");

                            } else if (NiftyModule.interactMode == 1 && inv && merchantOpen) {

                                // In sell mode an equipped slot (index 0 to 9) is left alone.
                                if (slotIndex > 9) {
                                    sell(abstractItem, slotIndex);
                                }


                            } else if (chestOpen) {


                                if (inv) {


                                    // Uses the item's own slot index. An equipped item is
                                    // unequipped back into the bag, which needs free room; a bag
                                    // item moves into the chest if the chest has space.
                                    if (abstractItem.getSlotIndex() <= 9) {
                                        if (Storage.getPlayer().getItemManager().isFull()) {
                                            tl("manageInventorySlot() : Inventory is full !", Level.INFO);
                                            return null;
                                        }
                                        Storage.getPlayer().getItemManager().unEquip((Stuff) abstractItem);
                                    } else {
                                        if (NiftyModule.chestManager.isFull()) {
                                            tl("manageInventorySlot() : Chest is full !", Level.INFO);
                                            return null;
                                        }
                                        // The item leaves the inventory before entering the chest,
                                        // so it is never held by both.
                                        Storage.getPlayer().getItemManager().remove(abstractItem);
                                        NiftyModule.chestManager.add(abstractItem);
                                    }

                                } else {
                                    // Taking an item out of the chest needs free inventory room,
                                    // otherwise the click is ignored after logging.
                                    if (Storage.getPlayer().getItemManager().isFull()) {
                                        tl("manageInventorySlot() : Inventory is full !", Level.INFO);
                                        return null;
                                    }
                                    NiftyModule.chestManager.remove(abstractItem);
                                    Storage.getPlayer().getItemManager().add(abstractItem);

                                }

                            } else if (tradeOpen) {



                                if (inv) {


                                    // Same rules as the chest branch, with the trade manager as
                                    // the other side.
                                    if (abstractItem.getSlotIndex() <= 9) {
                                        if (Storage.getPlayer().getItemManager().isFull()) {
                                            tl("manageInventorySlot() : Inventory is full !", Level.INFO);
                                            return null;
                                        }
                                        Storage.getPlayer().getItemManager().unEquip((Stuff) abstractItem);
                                    } else {
                                        if (NiftyModule.tradeManager.isFull()) {
                                            tl("manageInventorySlot() : Trade is full !", Level.INFO);
                                            return null;
                                        }
                                        Storage.getPlayer().getItemManager().remove(abstractItem);
                                        NiftyModule.tradeManager.add(abstractItem);
                                    }

                                } else {
                                    if (Storage.getPlayer().getItemManager().isFull()) {
                                        tl("manageInventorySlot() : Inventory is full !", Level.INFO);
                                        return null;
                                    }
                                    NiftyModule.tradeManager.remove(abstractItem);
                                    Storage.getPlayer().getItemManager().add(abstractItem);

                                }
                            } else if (blackMarketOpen) {
                                // Locked items are not offered for bidding.
                                if (!nbi.isLocked()) {
                                    NiftyModule.blackMarket.pushNewItemForBid(nbi);
                                }


                            } else {

                                // Stuff toggles: an equipped slot unequips and a bag slot equips.
                                // Items that are neither Stuff nor ModifierItem do nothing.
                                if (abstractItem instanceof Stuff) {

                                    if (slotIndex <= 9) {
                                        Storage.getPlayer().getItemManager().unEquip((Stuff) abstractItem);
                                    } else {
                                        Storage.getPlayer().getItemManager().equip((Stuff) abstractItem);
                                    }

                                } else if (abstractItem instanceof ModifierItem) {
                                    // delayed until the player confirms
                                    delayedAction = new Callable() {

                                        @Override
                                        public Object call() {
                                            Storage.getPlayer().getSkillManager().consumeAndDestroyItem((ModifierItem) abstractItem, Storage.getPlayer());
                                            return null;
                                        }
                                    };
                                    showPopup("Confirm the use of " + abstractItem + " ? ");
                                }
                            }

                        }


                    }

                    return null;
                }
            });
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }
    }

    /**
     * Empty override; buy still calls it after resetting the mode.
     */
    @Override
    public void updateInteractMode() {
    }

    // CHEST MANAGEMENT

    /**
     * Buy the current slot selected.
     */
    public void buy() {
        // The mode is reset to 0 before any check, so it is cleared even when the purchase fails.
        NiftyModule.interactMode = 0;
        updateInteractMode();
        if (Storage.getPlayer().getItemManager().isFull()) {
            tl("buy() : Inventory is full !", Level.INFO);
            return;
        }
        AbstractItem stuff = null;

        // Needs a selection whose id has a '#'-index, e.g. "name#3" gives 3; with no selection
        // this throws NullPointerException.
        int slotIndex = Integer.valueOf(selectedSellerSlot.getId().split("#")[1]);
        // The merchant's item class decides whether the index refers to its modifier items or its
        // stuff list.
        if (NiftyModule.merchant.getItemClassType() == ModifierItem.class) {
            stuff = NiftyModule.merchant.getModifierItem(slotIndex);
        } else {
            stuff = NiftyModule.merchant.getStuff(slotIndex);
        }


        if (stuff != null) {
            // Gold is held by chestManager, and a balance exactly equal to the cost is enough.
            if (NiftyModule.chestManager.getGold() >= stuff.getCost(false)) {
                NiftyModule.chestManager.substractGold(stuff.getCost(false));
                tl("buy() : you bought " + stuff.getLogName() + " for " + stuff.getCost(false) + " gold(s).", Level.INFO);
                Storage.getPlayer().getItemManager().add(stuff);
                Storage.getSoundsManager().playSoundFromList("item_gold");
            } else {
                tl("buy() : you can't afford " + stuff.getLogName() + " ! playerGold=" + NiftyModule.chestManager.getGold() + ", needed=" + stuff.getCost(false), Level.INFO);
            }
        } else {
            tl("buy() : stuff does not exist !", Level.WARNING);
        }
    }

    /**
     * Sell the item for a quarter of its cost and remove it from the inventory slot.
     */
    public void sell(AbstractItem item, int slotIndex) {
        if (item != null) {
            // Pays a quarter of the cost, truncated to int: a cost of 10 gives 2.5, so 2 gold.
            NiftyModule.chestManager.addGold((int) (item.getCost(false) * 0.25f));
            tl("sell() : you sold " + item.getLogName() + " for " + item.getCost(false) + " gold(s).", Level.INFO);
            // The item is removed by slot index, not by item reference.
            Storage.getPlayer().getItemManager().remove(slotIndex);
            Storage.getSoundsManager().playSoundFromList("item_gold");
        } else {
            tl("sell() : stuff does not exist !", Level.WARNING);
        }
    }

    public void selectSellerSlot(String id, String param) {
        // The previous selection loses its highlight first, so at most one seller slot stays
        // highlighted.
        if (selectedSellerSlot != null) {
            selectedSellerSlot.stopEffect(EffectEventId.onCustom);
        }
        selectedSellerSlot = screen.findElementByName(id);
        // Only "true", in any letter case, highlights the new selection; any other value selects
        // it without the effect.
        if (param.equalsIgnoreCase("true")) {
            selectedSellerSlot.startEffect(EffectEventId.onCustom);
        }
    }
}
