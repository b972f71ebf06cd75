/*
 * Runs the in-game HUD of a Nifty GUI inside a jME application. It routes button clicks and key
 * actions to the window modules held in NiftyModule, and sends game commands either through the
 * local network console or as MessageRequests. Player changes reach it as an Observer through
 * update(Observable, Object), which moves the UI work onto the application thread with
 * app.enqueue; update(float) runs every frame to tick effect timers, close windows the player has
 * walked away from and refresh map markers. customBind caches the elements that the later updates
 * write to, and onStartScreen and onEndScreen add and remove observer links and switch the chat
 * console on and off. manageInventorySlot is the main click handler: it decides from the visible
 * frames and the interact mode whether a slot click equips, sells, destroys, stores, trades, bids
 * or uses an item.
 */
package ScreenController;

import BlackMarket.Auction;
import BlackMarket.TimeLengthEnum;

import Effect.AbstractEffect;
import Effect.BuffEffect;
import Effect.CCEffect;
import Effect.CoolDownEffect;
import Effect.CustomTimerTask;

import Entity.GameCharacter;
import Entity.Player;

import Enum.GeneralRessourceEnum;
import Enum.InteractionEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import GUI.NiftyBackedItem;
import GUI.NiftyEffect;
import GUI.NiftyMiniGroupSlot;
import GUI.NiftyModule;
import GUI.NiftySkill;
import GUI.NiftyWindow;

import Interaction.ActionDialog;
import Interaction.Interaction_2;
import Interaction.MerchantStore;
import Interaction.Quest;

import Item.AbstractItem;
import Item.ConsommableItem;
import Item.ModifierItem;
import Item.Potion;
import Item.QuestItem;
import Item.Rune;
import Item.Stuff;

import Logger.LoggerManager;

import Main.Client;
import Main.Storage;

import Manager.AbstractItemManager;
import Manager.ClientSideGameManager;
import Manager.GameManager;
import Manager.InventoryManager;
import Manager.NiftyManager;

import Mod.ClassicMod;
import Mod.DefenseMod;

import Requests.DefenseInfoRequest;
import Requests.MessageRequest;
import Requests.QuitRequest;

import Serialization.SavableConsommable;
import Serialization.SavableModifier;
import Serialization.SavableStuff;

import Skill.AbstractSkill;

import Tools.Tools_2;

import Trigger.ZonePortal;

import com.jme3.app.SimpleApplication;
import com.jme3.math.Vector3f;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.NiftyEventSubscriber;
import de.lessvoid.nifty.controls.CheckBoxStateChangedEvent;
import de.lessvoid.nifty.controls.TextField;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.impl.ChangeImage;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;

import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

public class HudScreenController extends AbstractCustomScreenController {

    /**
     * Bar and potion-count elements are found by name in customBind and written by setHpBarValue,
     * setMpBarValue, setXpBarValue and updatePotionCount; they stay null until customBind has run.
     */
    private Element hpBar, mpBar, xpBar, mpPotion, hpPotion;
    private TextRenderer lvlTextRenderer;
    /**
     * Remembers the last clicked black-market slot and merchant slot; buy() reads the merchant
     * slot's id to find the item index, and releaseSellerSlot clears both.
     */
    private Element selectedBlackMarketSlot, selectedSellerSlot;
    /**
     * Mini group slots keyed by slot id, filled through registerMiniGroupSlot; several methods
     * walk it to find a character's slot or a free one.
     */
    private HashMap<String, NiftyMiniGroupSlot> miniGroup = new HashMap<String, NiftyMiniGroupSlot>();
    /**
     * Portal the player is entering, set in update when a ZonePortal is observed and used by
     * triggerZonePortal and activateZonePortal; it is reset to null when entrance is refused.
     */
    private ZonePortal zp;
    /**
     * Chat text field, enabled in onStartScreen and disabled in onEndScreen so typing only reaches
     * it while the HUD is shown.
     */
    private TextField console;
    /**
     * Background images for the welcome screen, created once in customBind and chosen in showHelp
     * according to the game mode and tier.
     */
    private NiftyImage introTown, introDungeon, introDefense, introPvp;
    /**
     * Defense-mode HUD elements are not looked up here; they come in through the setters at the
     * end of the class and are written by updateDefenseModHud through the matching getters.
     */
    private Element guardLeft, guardCount, priestCount, mageCount, guardPrice, priestPrice, magePrice, timing, timingImage, assault, meralsRessource, meralsRessourcePerSecond, upgrade, upgradePrice;

    public HudScreenController(SimpleApplication app) {
        super(app);
    }

    /**
     * The steps run in order because System.exit ends the JVM: the mod's pre-logout hook and the
     * player save must finish, and the quit request must be sent, before the process stops, or the
     * saved state and the server notice would be lost.
     */
    public void quitGame() {
        GameManager.mod.preLogOut();
        Storage.getClientSideGameManager().savePlayer();
         getNetWorkManager().sendRequest(new QuitRequest());
        ((Client) Storage.app).quitGame();
        System.exit(0);
    }

    public void settings() {
        // Hides the settings panel, the welcome, control and command screens and every in-game
        // window, with no exceptions, then toggles the settings window.
        closeAllWindow(false, true, true, true);
        toggleWindowWithCompatibility("panel_niftyGameSettingsWindow", "false");
    }

    public void trade() {
        // Only one trade can be open, so a visible trade window stops a new request.
        if (NiftyModule.trade.isVisible()) {
            tl("You are already trading !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return;
        }
        // A request goes out only when there is a target and the trade manager accepts it as
        // eligible; an ineligible target produces no message here.
        if (getPlayer().getTarget() != null) {
            if (NiftyModule.tradeManager.isTradeElligible(getPlayer().getTarget()))
                NiftyModule.tradeManager.sendTradeRequest(getPlayer().getTarget().getId());
        } else
            tl("Select a teammate to trade with !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
    }

    public void runTrade(GameCharacter gc, Vector3f loc, boolean doNotTeleport) {
        if (gc != null) {
            // Leaves the trade and inventory windows open and closes all others, so the player can
            // drag items between those two.
            closeAllWindow(NiftyModule.trade.getId(), NiftyModule.inventory.getId());
            toggleWindow(NiftyModule.trade.getId());

            // The stored location lets update(float) close the trade window once the player moves
            // beyond interact range of it.
            NiftyModule.trade.setInteractedLoc(loc);
            NiftyModule.trade.setWithTrader(gc.getName());
        } else
            tl("Select a teammate first !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
    }

    public void toggleTradeLock() {
        // Refuses to lock when the bag could not hold everything offered by the other side; for
        // example 2 free slots against 3 received items stops here with a message.
        if (getPlayer().getItemManager().getFreeSpace() < NiftyModule.tradeManager.getRecievedItemCount()) {
            tl("Not enough free inventory space !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
            return;
        }

        // Flips the lock, then tells the other side which state it now is in: a lock event when
        // locked, a notify event when unlocked.
        NiftyModule.trade.setLocked(!NiftyModule.trade.isLocked());
        if (NiftyModule.trade.isLocked()) NiftyModule.tradeManager.sendLockTradeEvent();
        else NiftyModule.tradeManager.sendNofifyTradeEvent();

        playSound("button_click");
    }

    /**
     * The four flags hide, in order, the settings panel, the welcome screen, the control screen
     * and the command screen. Every visible in-game window is then closed unless its id matches
     * one of exceptionId, compared without case; with no exceptions every visible window closes.
     */
    public void closeAllWindow(boolean close3, boolean close0, boolean close1, boolean close2, String... exceptionId) {
        if (close3) getElement("panel_niftyGameSettingsWindow").hide();
        if (close0) getElement("WelcomeScreen").hide();
        if (close1) getElement("ControlScreen").hide();
        if (close2) getElement("CommandScreen").hide();

        for (NiftyWindow nW : NiftyModule.igWindowList.values()) {
            if (nW.isVisible()) {
                boolean wasNotACloseException = true;
                for (String s : exceptionId) {
                    if (nW.getId().equalsIgnoreCase(s)) {
                        wasNotACloseException = false;
                        break;
                    }
                }
                if (wasNotACloseException) closeWindow(nW.getId());
            }
        }
    }

    /**
     * Shortcut that hides all four fixed panels and closes every window not named in exceptionId.
     */
    public void closeAllWindow(String... exceptionId) {
        closeAllWindow(true, true, true, true, exceptionId);
    }

    /**
     * Mercenary commands are passed to the local console parser with the player's id, and each one
     * is ignored while the player is dead.
     */
    public void upMercenary() {
        if (!Storage.getPlayer().isAlive())
            return;

        getGameManager().getNetWorkManager().getConsole().parse("/mUpdate 0", Storage.getPlayer().getId());
    }

    public void buyMercenary(String count) {
        if (!Storage.getPlayer().isAlive())
            return;

        // count must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException on anything else; for "3" the parsed line is "/mBuy 3".
        getGameManager().getNetWorkManager().getConsole().parse("/mBuy " + Integer.parseInt(count), Storage.getPlayer().getId());
    }

    public void mercoAttackCommand() {
        if (!Storage.getPlayer().isAlive()) {
            return;
        }
        // With no target, asks the game manager to pick the closest one before the attack command
        // is parsed, so the mercenaries have something to attack.
        if (Storage.getPlayer().getTarget() == null) {
            getGameManager().getClosestTarget(true, false);
        }
        getGameManager().getNetWorkManager().getConsole().parse("/mAttack", Storage.getPlayer().getId());
    }

    public void mercoFollowCommand() {
        if (!Storage.getPlayer().isAlive())
            return;

        getGameManager().getNetWorkManager().getConsole().parse("/mFollow", Storage.getPlayer().getId());
    }
    public void mercoProtectCommand() {
        if (!Storage.getPlayer().isAlive())
            return;

        getGameManager().getNetWorkManager().getConsole().parse("/mProtect", Storage.getPlayer().getId());
    }

    public void mercoStayCommand() {
        if (!Storage.getPlayer().isAlive())
            return;

        // Unlike the other mercenary orders, staying is handled on the client by setting the
        // guards' collision sphere instead of parsing a console command.
        getGameManager().setCollisionSphereForGuard();
    }

    public void helper(Vector3f loc) {
        // Helper, arcanist and chest windows all follow the same steps: close every other window
        // except the inventory, toggle their own window, and record the location so update(float)
        // closes them when the player walks away.
        closeAllWindow(NiftyModule.helper.getId(), NiftyModule.inventory.getId());
        toggleWindow(NiftyModule.helper.getId());
        NiftyModule.helper.setInteractedLoc(loc);
    }

    public void arcanist(Vector3f loc) {
        closeAllWindow(NiftyModule.reroll.getId(), NiftyModule.inventory.getId());
        toggleWindow(NiftyModule.reroll.getId());
        NiftyModule.reroll.setInteractedLoc(loc);
    }

    public void setSelectedState(String state) {
        // Clears the current radio selection before choosing the new state, so only one state
        // stays selected.
        NiftyModule.reroll.deselectRadioButton();
        NiftyModule.reroll.selectState(state);
        NiftyModule.reroll.selectRadioButton(state);
    }

    public void reroll(String reroll) {
        // Does nothing until both an item and a chosen option are in the arcanist window.
        if (NiftyModule.reroll.getNiftyBackedItem().getBackedItem() == null || NiftyModule.reroll.getChoosenOSE() == null)
            return;

        if (NiftyModule.reroll.getNiftyBackedItem().getAbstractItem() != null) {
            // The fee is read back from the text shown in the fees element, so it must hold a
            // plain integer such as "15", or parseInt throws.
            int fees = Integer.parseInt(((TextRenderer) NiftyModule.reroll.getFees().getRenderer(TextRenderer.class)).getOriginalText());

            if (getPlayer().getRessource().getPp() >= fees) {
                // Items at or below 24 percent durability are refused; a durability ratio of 0.5
                // passes, 0.2 is refused with the message below.
                if (((Stuff) NiftyModule.reroll.getNiftyBackedItem().getAbstractItem()).getPercentDura() > 0.24f) {
                    getPlayer().getRessource().removeRessource(GeneralRessourceEnum.VP, fees);
                    NiftyModule.reroll.reroll(Boolean.parseBoolean(reroll));
                    tl("You spent " + fees + " Victory Point(s) to use the power of Arcane.", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                } else
                    tl(NiftyModule.reroll.getNiftyBackedItem().getAbstractItem().getName() + " do not have enough durability to be arcanised. (25% mini)", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            } else
                tl("You don't have enough Victory Point(s) !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
        }
    }

    public void releaseFromArcanist() {
        NiftyModule.reroll.releaseItem();
    }

    public void chest(Vector3f loc) {
        closeAllWindow(NiftyModule.chest.getId(), NiftyModule.inventory.getId());
        toggleWindow(NiftyModule.chest.getId());
        NiftyModule.chest.setInteractedLoc(loc);
    }

    public void loadQuest(String questNumber) {
        playSound("button_click");
        NiftyModule.questLog.loadQuest(questNumber);
    }

    public void loadPrevTier() {
        playSound("book_page");
        NiftyModule.questLog.computePrevTier();
        NiftyModule.questLog.loadTier();
    }

    public void loadNextTier() {
        playSound("book_page");
        NiftyModule.questLog.computeNextTier();
        NiftyModule.questLog.loadTier();
    }

    public void map() {
        // Tier is derived from the player's height; tier 0 is treated as town, where the map is
        // not opened.
        if (GameManager.getTierFromY(getPlayer()) == 0)
            return; //cannot open map in town

        closeAllWindow(NiftyModule.map.getId());
        toggleWindow(NiftyModule.map.getId());
        NiftyModule.map.setInteractedLoc(getPlayer().getLoc());
    }

    public void scoreTab() {
        // In defense mode the score key opens the battle report; in every other mode it opens the
        // plain score tab.
        if (GameManager.GAME_MODE == GameManager.GAME_DEF) battleReport();
        else normalScoreTab();
    }

    private void normalScoreTab() {
        closeAllWindow(NiftyModule.scoreTab.getId());
        toggleWindow(NiftyModule.scoreTab.getId());
        NiftyModule.scoreTab.setInteractedLoc(getPlayer().getLoc());
    }

    public void reloadDefenseMod() {
        // Clears the reward and medal flag before toggling the report window and asking the server
        // to reset the mod, so the next round starts with no reward shown.
        NiftyModule.battleReport.resetReward();
        NiftyModule.battleReport.setMedalRewarded(false);
        scoreTab();
        getGameManager().getNetWorkManager().sendRequest(new MessageRequest("/resetMod"));
    }

    private void battleReport() {
        closeAllWindow(NiftyModule.battleReport.getId());
        toggleWindow(NiftyModule.battleReport.getId());
        NiftyModule.battleReport.setInteractedLoc(getPlayer().getLoc());
    }

    public void pvpGroupTab() {
        closeAllWindow(NiftyModule.groupTab.getId());
        toggleWindow(NiftyModule.groupTab.getId());
        NiftyModule.groupTab.setInteractedLoc(getPlayer().getLoc());
    }

    public void changePlayerGroup(String group) {
        // Any open trade is cancelled before the group command is processed, so a trade never
        // stays open across a group change; the command goes straight to processCommand with no
        // sender.
        if (NiftyModule.trade.isVisible()) NiftyModule.trade.cancelTrade();           //do not trade when changing group
        getGameManager().getNetWorkManager().processCommand(null, new MessageRequest("/gpvp " + group));
    }

    public void leaveGroup() {
        if (NiftyModule.trade.isVisible()) NiftyModule.trade.cancelTrade();           //do not trade when quit group
        getGameManager().getNetWorkManager().processCommand(null, new MessageRequest("/gquit"));
    }

    public void quitArena() {
        getGameManager().getNetWorkManager().processCommand(null, new MessageRequest("/leaveArena"));
    }

    public void blackMarket(Vector3f loc) {
        closeAllWindow(NiftyModule.blackMarket.getId());
        toggleWindow(NiftyModule.blackMarket.getId());
        NiftyModule.blackMarket.setInteractedLoc(loc);
    }

    public void setLengthEnum(String id, String timeLength) {
        // Deselects the radio button for id, stores the enum named by timeLength, then selects it
        // again; valueOf throws IllegalArgumentException for an unknown name.
        NiftyModule.blackMarket.deselectRadioButton(id);
        NiftyModule.blackMarket.setTimeLengthEnum(TimeLengthEnum.valueOf(timeLength));
        NiftyModule.blackMarket.selectRadioButton(id);
    }

    public void plusGold(String id) {
        NiftyModule.blackMarket.plusGold(id);
    }

    public void lessGold(String id) {
        NiftyModule.blackMarket.lessGold(id);
    }

    public void blackMarketBid(String id) {
        // Every bid may bring an item into the vault, so the chest's item count plus the bids
        // still open must stay below 42; for example 40 items and 2 open bids give 42 and the bid
        // is refused.
        if ((NiftyModule.chestManager.getItemList().size() + NiftyModule.blackMarket.getPlayerMarketBuyer().getOnGoingBidCount()) >= 42) {
            tl("Not enough free space in your vault !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return;
        }

        selectedBlackMarketSlot = screen.findElementByName(id);
        // Only slots whose slot id is above 4 hold an auction that can be bid on; for other slots
        // and unknown ids nothing happens.
        if (selectedBlackMarketSlot != null && NiftyModule.blackMarket.getSlot(selectedBlackMarketSlot).getSlotId() > 4) {

            Auction auction = NiftyModule.blackMarket.getSlot(selectedBlackMarketSlot).getAuction();
            // The effect and the gold sound run only when makeBid reports success.
            if (NiftyModule.blackMarket.makeBid(auction)) {
                selectedBlackMarketSlot.startEffect(EffectEventId.onCustom); //fancy auction effect
                playSound("item_gold");
            }
        }
    }

    /**
     * Receives every checkbox whose id starts with "check_"; ids other than the two below are
     * ignored.
     */
    @NiftyEventSubscriber(pattern = "check_.*")
    public void onCheckBoxStateChange(final String id, final CheckBoxStateChangedEvent event) {
        if (id.equalsIgnoreCase("check_cashBid"))
            NiftyModule.blackMarket.setCashBid(event.isChecked());
        else if (id.equalsIgnoreCase("check_GOLD_STEP"))
            NiftyModule.blackMarket.setGoldStep(event.isChecked() ? 1 : 0);
    }

    public void releaseFromBid() {
        NiftyModule.blackMarket.releaseFromBid();
    }

    public void submitAuction() {
        NiftyModule.blackMarket.performNewAuction();
    }

    public void lanneTia() {
        // The public version closes the other windows and opens the window at the player's own
        // position; the private overload only toggles the window and records the location.
        closeAllWindow(NiftyModule.lanneTia.getId());
        lanneTia(getPlayer().getLoc());
    }

    private void lanneTia(Vector3f loc) {
        toggleWindow(NiftyModule.lanneTia.getId());
        NiftyModule.lanneTia.setInteractedLoc(loc);
    }

    public void loadSkill(String numSkillEnum) {
        playSound("button_click");
        NiftyModule.lanneTia.loadSkill(numSkillEnum);
    }

    public void minorMethod(String skillState) {
        playSound("button_click");
        // The GUI index chooses the skill state, and the current skill shown in the window
        // supplies the skill enum; together they select the level drawn on screen.
        SkillStateEnum sse = NiftyModule.lanneTia.getSkillStateEnumFromGUIMod(Integer.parseInt(skillState));
        SkillEnum se = getPlayer().getSkillManager().getGui_CurrentSkill().getSkillEnum();
        int lvlDrawn = getPlayer().getSkillManager().getSpe(se, sse), lvlSavedOrDefault = 0;
        // Each saved entry is a Byte[] of skill ordinal, state ordinal and level. The loop keeps
        // the level of the first entry matching this skill and state, and leaves 0 when none
        // matches.
        for (Object ux : NiftyModule.savablePlayer.getSavableLanneTia().getNetWorkData()) {
            Byte[] b = (Byte[]) ux;
            SkillStateEnum otherSse = SkillStateEnum.values()[b[1]]; // savable List uses 0, 1 or 2 as an index for SkillStateEnum
            if (SkillEnum.values()[b[0]] == se && otherSse == sse) {
                lvlSavedOrDefault = b[2]; //retrieve default or saved value
                break;
            }
        }

        // Untraining is allowed only above the saved or default level; with 3 drawn and 2 saved
        // one level is removed, with 2 drawn and 2 saved nothing happens, so the player cannot go
        // below what was saved.
        if (lvlDrawn > lvlSavedOrDefault) NiftyModule.lanneTia.unTrain(Integer.parseInt(skillState));
    }

    public void majorMethod(String skillState) {
        playSound("button_click");
        NiftyModule.lanneTia.train(Integer.parseInt(skillState));
    }

    public void maxMethod(String skillState) {
        playSound("button_click");
        NiftyModule.lanneTia.trainToMax(Integer.parseInt(skillState));
    }

    public void saveLanneTia() {
        playSound("button_click");
        NiftyModule.lanneTia.save();
    }

    public void resetLanneTia() {
        playSound("button_click");
        NiftyModule.lanneTia.reset();
    }

    public void respeLanneTia() {
        playSound("button_click");
        NiftyModule.lanneTia.respe();
    }

    public void teleporter(Vector3f loc) {
        // Unlike the other windows, the teleporter window is toggled without closing the others;
        // its list is refreshed with the teleporters active at that moment.
        toggleWindow(NiftyModule.teleporter.getId());
        NiftyModule.teleporter.setInteractedLoc(loc);
        NiftyModule.teleporter.updateList(getGameManager().teleporterManager.getActiveTp());
    }

    public void inventory() {
        // The bag is re-sorted before the window opens so the slots appear compacted.
        reOrderInv();
        // Which windows stay open depends on whether the arcanist module exists; when it does, the
        // arcanist and helper windows are kept open too.
        if (NiftyModule.reroll == null)
            closeAllWindow(NiftyModule.inventory.getId(), NiftyModule.trade.getId(), NiftyModule.merchant.getId(), NiftyModule.chest.getId());
        else
            closeAllWindow(NiftyModule.inventory.getId(), NiftyModule.trade.getId(), NiftyModule.merchant.getId(), NiftyModule.chest.getId(), NiftyModule.reroll.getId(), NiftyModule.helper.getId());

        toggleWindow(NiftyModule.inventory.getId());
        // The character is loaded after the toggle, so the window shows the player's current
        // equipment each time it opens.
        NiftyModule.inventory.loadCharacter(getPlayer());
    }

    public void questLog() {
        closeAllWindow(NiftyModule.questLog.getId());
        toggleWindow(NiftyModule.questLog.getId());
    }

    public void quest(Quest quest, Vector3f loc) {
        // Because && binds tighter than ||, this returns when the quest is completed, or when the
        // player already has it and it is not done; a quest held and done still opens, so it can
        // be handed in.
        if (quest.isCompleted() || getGameManager().getQuestManager().hasQuest(quest.getName()) && !quest.isDone())
            return;

        toggleWindow(NiftyModule.quest.getId());
        NiftyModule.quest.setInteractedLoc(loc);
        NiftyModule.quest.updateQuest(quest, getPlayer().getName());
    }

    public void dialog(Vector3f loc, String name, Interaction_2 interaction) {
        closeAllWindow();
        toggleWindow(NiftyModule.dialog.getId());
        NiftyModule.dialog.setInteractedLoc(loc);
        // The interaction is cast to ActionDialog, so any other Interaction_2 type throws
        // ClassCastException here.
        NiftyModule.dialog.updateDialog(name, (ActionDialog) interaction);
    }

    public void dialog(GameCharacter gc) {
        dialog(gc.getLoc(), gc.getName(), gc.getInteraction());
    }

    public void merchant(MerchantStore store, Vector3f loc) {
        closeAllWindow(NiftyModule.merchant.getId(), NiftyModule.inventory.getId());
        // Drops the old seller selection so buy() cannot use a slot from a different store.
        selectedSellerSlot = null;
        toggleWindow(NiftyModule.merchant.getId());
        NiftyModule.merchant.setInteractedLoc(loc);
        NiftyModule.merchant.updateList(nifty, screen, store);
    }

    public void logOut() {
        // Runs the mod's pre-logout hook before the game manager logs out, in the same order
        // quitGame uses.
        GameManager.mod.preLogOut();
        getGameManager().logOut();
    }

    public void onStartScreen() {
        // Registers as an observer of the player and then calls update once right away, so the
        // bars, level and potion counts show current values without waiting for the first change.
        screen.getFocusHandler().resetFocusElements();
        this.getPlayer().getObserver().addObserver(this);
        update(this.getPlayer().getObserver(), null);
        console.enable();
        soundElligible = true;

        GameManager.mod.customHUDStartScreen();

        // The server is told about player data changes as the last step, after the HUD and mod are
        // set up.
        getGameManager().notifyServerForPlayerDataChanged();
    }

    public void onEndScreen() {
        // Undoes what the start and bind steps set up: stops observing each grouped character that
        // still exists, empties its slot, disables the console and clears the skill slot list
        // before the screen is left.
        for (NiftyMiniGroupSlot miniSlot : miniGroup.values()) {
            GameCharacter gc = this.getGameManager().getGameCharacter(miniSlot.getCharacterId());
            if (gc != null) gc.getObserver().deleteObserver(this);
            miniSlot.removeGameCharacter();
        }
        console.disable();
        soundElligible = false;

        GameManager.mod.customHUDEndScreen();

        NiftyModule.inventory.resetAllNiftyBackedItem();
        Storage.getNiftyManager().getNiftySkillList().clear();
    }

    /**
     * The skill action is queued onto the application thread and the method returns at once; the
     * Future from enqueue is not awaited, so the declared exceptions are not raised by the skill
     * itself.
     */
    public void fireSkill(final String skill) throws ExecutionException, InterruptedException {
        app.enqueue(new Callable<Void>() {
            public Void call() throws Exception {
                // A null skill name queues a task that does nothing.
                if (skill != null)
                    getGameManager().skillAction(getPlayer().getSkillByName(skill));
                return null;
            }
        });
    }

    public void fireFadeInOut() {
        startZonePortalEffect(screen.findElementByName("zonePortalMaskLayer"));
    }

    /**
     * Starts the custom effect before showing the element, so the fade is running when the mask
     * layer appears.
     */
    public void startZonePortalEffect(Element element) {
        element.startEffect(EffectEventId.onCustom);
        element.show();
    }

    /**
     * Any exception from triggering, including one raised when zp is null, is written to the
     * logger and not passed on.
     */
    public void triggerZonePortal() {
        try {
            zp.trigger();
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Reactivates the portal's teleport control; failures, including a null zp, are only logged.
     */
    public void activateZonePortal() {
        try {
            zp.getTeleportControl().setActive(true);
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Two kinds of notice arrive here. A ZonePortal means the player touched a portal; anything
     * else is a stat change, and the HUD work for it is queued onto the application thread.
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (arg instanceof ZonePortal) {
            zp = (ZonePortal) arg;

            // Eligibility and level adjustment both use the instance tier derived from the
            // destination's height. When eligible, the server is asked to activate the portal by
            // its key id and the fade starts; otherwise the teleport control is turned on again
            // and zp is cleared.
            if (getGameManager().isPlayerElligibleForEntrance(GameManager.getInstanceTierFromY(zp.getTeleportControl().getDestination().y))) {
                getGameManager().adjustPlayerLvlToInstance(GameManager.getInstanceTierFromY(zp.getTeleportControl().getDestination().y));
                getGameManager().sendRequest(new MessageRequest("/activateTP " + zp.getKeyId()));
                fireFadeInOut();
            } else {
                zp.getTeleportControl().setActive(true);
                zp = null;
            }
        } else app.enqueue(new Callable<Void>() {
            public Void call() throws Exception {
                lvlTextRenderer.setText("" + getPlayer().getLvl());
                updatePotionCount();
                // Tooltip refresh runs on its own thread, and only when the notice argument is a
                // Boolean; other stat changes skip it.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NiftyModule.inventory.updateAllBackedItemToolTip();
                    }
                });
                if (arg instanceof Boolean) t.start();

                // The level text is laid out again after its text changes, so a longer number such
                // as going from 9 to 10 fits its element.
                screen.findElementByName("text_Hud_LVL").layoutElements();

                // Bars are set from the player's percent values; setXpBarValue passes 543 as its
                // second value where hp and mp pass 100.
                setHpBarValue(getPlayer().getPercentHp());
                setMpBarValue(getPlayer().getPercentMp());
                setXpBarValue(getPlayer().getPercentXp());
                return null;
            }
        });

    }

    /**
     * Each potion label shows the raw count from the item manager as text.
     */
    public void updatePotionCount() {
        ((TextRenderer) mpPotion.getRenderer(TextRenderer.class)).setText("" + getPlayer().getItemManager().getEnergyPotionCount());
        ((TextRenderer) hpPotion.getRenderer(TextRenderer.class)).setText("" + getPlayer().getItemManager().getHealPotionCount());
    }

    public void releaseToBind() {
        playSound("button_click");
        // Release to bind is only requested when the player has a bind location; an empty bind
        // string leaves the request unsent, while the click sound still plays.
        if(getPlayer().getBindLoc().length()>0){
            getGameManager().sendRequest(new MessageRequest("/release bind"));
        }
    }

    public void releaseToTown() {
        playSound("button_click");
        getGameManager().sendRequest(new MessageRequest("/release town"));
    }

    /**
     * Per-frame HUD tick; it does nothing before a player exists and while the game manager is
     * disabled.
     */
    @Override
    public void update(float tpf) {

        if (getPlayer() != null && getGameManager().isEnabled()) {
            //buff-debuff-combat effectList
            if (!getPlayer().getEffectList().isEmpty()) {
                for (CustomTimerTask ctt : getPlayer().getEffectList()) { //should do this only when the player effectList change
                    try {
                        // Cooldown text and panel elements are looked up by the effect name plus
                        // "_txtCD" or "_panCD"; any exception inside one entry, such as one from
                        // an element that is absent, is swallowed so the other entries still
                        // update.
                        Element e = NiftyManager.nMod.getNifty().getCurrentScreen().findElementByName(ctt.getName() + "_txtCD"); //may be null
                        Element p = NiftyManager.nMod.getNifty().getCurrentScreen().findElementByName(ctt.getName() + "_panCD"); //may be null

                        // A task 5 seconds past its end has its animations reset on both elements
                        // and is purged; a time left of -6 takes this path, -2 does not.
                        if (ctt.getTimeLeft() < -5) { //reset animation effect
                            if (e != null) e.resetAllEffects();
                            if (p != null) p.resetAllEffects();
                            ctt.purge(true);
                        }
                        else if (ctt.getEffect() instanceof CoolDownEffect) {
                            ((TextRenderer) e.getRenderer(TextRenderer.class)).setText("" + Tools_2.fCut(ctt.getTimeLeft(), 1));
                            // Cooldown panels reset their effect once 0.1 seconds or less remain,
                            // and the text shows the time left cut to one decimal.
                            if (ctt.getTimeLeft() <= 0.1f) p.resetAllEffects();
                        } else if (ctt.getEffect() instanceof BuffEffect || ctt.getEffect() instanceof CCEffect)
                            ctt.getEffect().fireTimeEvent(ctt.getTimeLeft());

                    } catch (Exception e) {
                    }
                }
            }

            // Any window opened at a location closes itself once the player is farther from that
            // location than the interact range; windows with no location stay open.
            for (NiftyWindow nW : NiftyModule.igWindowList.values())
                if (nW.getInteractedLoc() != null && getPlayer().getRange(nW.getInteractedLoc()) > getPlayer().getINTERACT_RANGE())
                    closeWindow(nW.getId());

            // Allied characters on the player's own tier are drawn on the map; enemies and allies
            // on other tiers are passed false.
            if (NiftyModule.map != null) {
                for (GameCharacter gc : getGameManager().getPlayerList().values()) {
                    if (!GameManager.mod.isEnnemy(gc, getPlayer())) {
                        if (GameManager.getTierFromY(gc) == GameManager.getTierFromY(getPlayer()))
                            NiftyModule.map.updatePlayerPos(gc, true);
                        else NiftyModule.map.updatePlayerPos(gc, false);
                    } else NiftyModule.map.updatePlayerPos(gc, false);
                }
            }
        }
    }

    public void teleporterAction(String tpKeyId) {
        // The key id must be an integer string; an inactive teleporter gives a message naming it
        // instead of a teleport.
        Integer keyId = Integer.parseInt(tpKeyId);
        if (getGameManager().teleporterManager.isActive(keyId))
            getGameManager().teleportToDungeon(keyId);
        else tl("[" + getGameManager().teleporterManager.getTp(keyId).getName() + "] has not been activated yet !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
    }

    public void commands() {
        closeAllWindow();
        // The command and help texts are filled and wrapped from the console before the screen is
        // shown, so they reflect the current command set; the parent is laid out again so the
        // wrapped text gets room.
        if (!getElement("CommandScreen").isVisible()) {
            //listing
            Element e = getElement("CommandScreen_cmd");
            ((TextRenderer) e.getRenderer(TextRenderer.class)).setText(Storage.getNetWorkManager().getConsole().getUserCommandListing());
            ((TextRenderer) e.getRenderer(TextRenderer.class)).setLineWrapping(true);
            e.layoutElements();

            //help
            e = getElement("CommandScreen_text");
            ((TextRenderer) e.getRenderer(TextRenderer.class)).setText(Storage.getNetWorkManager().getConsole().getUserHelpListing());
            ((TextRenderer) e.getRenderer(TextRenderer.class)).setLineWrapping(true);
            e.layoutElements();
            e.getParent().layoutElements();
        }
        getElement("CommandScreen").setVisible(!getElement("CommandScreen").isVisible());
    }

    public void defaultControls() {
        closeAllWindow();
        getElement("ControlScreen").setVisible(!getElement("ControlScreen").isVisible());
    }

    public void showHelp() {
        closeAllWindow();

        // Welcome image choice: classic mode shows the dungeon image above tier 0 and the town
        // image at tier 0, defense mode shows its own image, and any other mod shows the pvp
        // image.
        if(GameManager.mod instanceof ClassicMod){
            if(GameManager.getTierFromY(getPlayer())>0)
                ((ImageRenderer) getElement("WelcomeScreen_bgImg").getRenderer(ImageRenderer.class)).setImage(introDungeon);
            else
                ((ImageRenderer) getElement("WelcomeScreen_bgImg").getRenderer(ImageRenderer.class)).setImage(introTown);
        }
        else if(GameManager.mod instanceof DefenseMod)
            ((ImageRenderer) getElement("WelcomeScreen_bgImg").getRenderer(ImageRenderer.class)).setImage(introDefense);
        else //pvp mode
            ((ImageRenderer) getElement("WelcomeScreen_bgImg").getRenderer(ImageRenderer.class)).setImage(introPvp);

        getElement("WelcomeScreen").show();
    }

    public void acceptQuest(String questWindId) {
        // The quest stored in the quest module is added or completed first, then the window given
        // by its id is toggled closed.
        getGameManager().addNewQuest(NiftyModule.quest.getQuest());
        toggleWindow(questWindId);
    }

    public void completeQuest(String questWindowId) {
        getGameManager().completeQuest(NiftyModule.quest.getQuest());
        toggleWindow(questWindowId);
        Storage.getSoundsManager().playSoundFromList("Gong");
        // After the gong sound, the quest log shows the completed quest.
        NiftyModule.questLog.showCompletedQuest();
    }

    public void selectCharFromMiniGroup(String miniGroupSlotId) {
        playSound("button_click");
        // Looks up the character bound to the clicked slot; a phase-shifted character cannot be
        // targeted, so the click then changes nothing but the sound.
        GameCharacter gc = this.getGameManager().getGameCharacter(miniGroup.get(miniGroupSlotId).getCharacterId());
        if (!gc.isPhaseShift()) getPlayer().setTarget(gc);
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {

        // Loads the four intro images once; showHelp only switches between them.
        introTown = nifty.createImage("Interface/Gui/General/GUI-introClassic_frame.png", false);
        introDungeon = nifty.createImage("Interface/Gui/General/GUI-introDungeon_frame.png", false);
        introDefense = nifty.createImage("Interface/Gui/ForTheRealms/GUI-introDefense_frame.png", false);
        introPvp = nifty.createImage("Interface/Gui/Pvp/GUI-introPvP_frame.png", false);

        hpBar = screen.findElementByName("image_Hud_HP");
        mpBar = screen.findElementByName("image_Hud_MP");
        xpBar = screen.findElementByName("image_Hud_XP");

        hpPotion = screen.findElementByName("text_Hud_Hption");
        mpPotion = screen.findElementByName("text_Hud_Mption");
        // The level text renderer and chat field are cached here; update and onStartScreen write
        // to them, so this bind must have run first.
        lvlTextRenderer = screen.findElementByName("text_Hud_LVL").getRenderer(TextRenderer.class);
        console = screen.findNiftyControl("ChatBox_TextField", TextField.class);

        // Each window module binds its own elements to this screen, and the mod then binds its
        // custom HUD parts, including any defense elements.
        NiftyModule.dialog.customBind(nifty, screen);
        NiftyModule.merchant.customBind(nifty, screen);
        NiftyModule.inventory.customBind(nifty, screen);
        NiftyModule.chest.customBind(nifty, screen);
        NiftyModule.trade.customBind(nifty, screen);
        NiftyModule.lanneTia.customBind(nifty, screen);
        NiftyModule.helper.customBind(nifty, screen);

        GameManager.mod.customBind(nifty, screen);

        //skill bank slots
        for (NiftySkill s : Storage.getNiftyManager().getNiftySkillList().values()) {
            s.customBind(screen, nifty);
        }

        for (NiftyMiniGroupSlot s : miniGroup.values()) {
            s.customBind(nifty, screen);
        }
    }

    public void reOrderInv() {
          // Re-sorts the player's item slots between 10 and 33; 10 is also the first slot that
          // manageInventorySlot treats as a bag slot.
          getPlayer().getItemManager().reOrderSlotList(10, 33);
    }

    public void reOrderChest() {
          // Re-sorts slots from 0 to 41 of the player's item manager.
          getPlayer().getItemManager().reOrderSlotList(0, 41);
    }

    public void manageInventorySlot(final String id) {

        // Everything runs on the application thread. Which frame is visible decides the click's
        // meaning; a frame missing from the screen counts as hidden.
        app.enqueue(new Callable<Void>() {
            public Void call() throws Exception {
                boolean chest = false, merchant = false, trade = false, market = false, arcanist = false;

                if (screen.findElementByName("merchantFrame") != null)
                    merchant = screen.findElementByName("merchantFrame").isVisible();

                if (screen.findElementByName("chestFrame") != null)
                    chest = screen.findElementByName("chestFrame").isVisible();

                if (screen.findElementByName("tradeFrame") != null)
                    trade = screen.findElementByName("tradeFrame").isVisible();

                if (screen.findElementByName("BlackMarketFrame") != null)
                    market = screen.findElementByName("BlackMarketFrame").isVisible();

                if (screen.findElementByName("ArcanistFrame") != null)
                    arcanist = screen.findElementByName("ArcanistFrame").isVisible();
                 
                // Slot ids carry their index after '#'; an id such as "inventory#12" selects index
                // 12 of the inventory list, and an id with no '#' does nothing.
                if (id.contains("#")) {

                    final int index = Integer.valueOf(id.split("#")[1]);
                    boolean inventory = id.contains("inventory");
                    NiftyBackedItem slot;

                    // The slot's source is chosen by substring: "inventory", then "trade", then
                    // "Market", and any other id is read as a chest slot; each non-inventory click
                    // also calls interactMode("0").
                    if (inventory) slot = (NiftyBackedItem) NiftyModule.inventory.getSlotList().get(index);
                    else if (id.contains("trade")) {
                       slot = (NiftyBackedItem) NiftyModule.trade.getSlotList().get(index);
                         interactMode("0");
                    } else if (id.contains("Market")) {
                        slot = NiftyModule.blackMarket.getNiftyBackedItem(index);
                        interactMode("0");
                    } else {
                       slot = (NiftyBackedItem) NiftyModule.chest.getSlotList().get(index);
                        interactMode("0");
                    }

                    Object backIt = slot.getBackedItem();

                    if (backIt != null) {
                        final AbstractItem aItem = (AbstractItem) backIt;
                     
                        // Checks run in this order and the first match wins: dead, in combat or
                        // phase shifted (potions and quest items are exempt), slot locked, destroy
                        // mode, sell mode, then the visible frame, and last using the item.
                        if (!getPlayer().isAlive()) {
                            tl("Cannot manage inventory while dead !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                            return null;
                        } else if (!(aItem instanceof Potion) && !(aItem instanceof QuestItem) && (getPlayer().isAggro() || getPlayer().isPhaseShift())) {
                            tl("Cannot manage inventory in combat !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                            return null;
                        } else if (slot.isLocked()) {
                            tl(aItem.getDisplayName() + " is locked !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                            return null;
                        } else if (NiftyModule.interactMode == NiftyModule.DESTROYMODE && inventory && index > 9) {
                            if (aItem.isCanBeDestroyed()) {
                                delayedAction = new Callable<Void>() {
                                    @Override
                                    public Void call() {
                                        getPlayer().getItemManager().remove(index);
                                        playSound("item_destroy");
                                        return null;
                                    }
                                };
                                showPopup("Confirm destroy " + aItem.getDisplayName() + " ?");
                            } else tl(aItem.getDisplayName() + " cannot be destroyed !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        }
                        else if (NiftyModule.interactMode == NiftyModule.SELLMODE && inventory && merchant) {

                            if (aItem.isCanBeSold()) {
                                // Selling also only takes bag slots above 9; a sellable equipped
                                // item is silently ignored.
                                if (index > 9) {
                                    sell(aItem, index);
                                    playSound("item_gold");
                                }
                            } else tl(aItem.getDisplayName() + " cannot be sold !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        }

                        else if (chest) {

                            if (inventory) {
                                // With the chest open, a bag item moves to the chest when it has
                                // room, an equipped item is unequipped into the bag, and a chest
                                // item moves into the bag when it has room.
                                if (aItem.getSlotIndex() > 9) {
                                    if (!NiftyModule.chestManager.isFull()) {
                                        getPlayer().getItemManager().remove(index);
                                        NiftyModule.chestManager.add(aItem);
                                        playSound("item_move");
                                    } else tl("Chest is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                                } else {
                                    if (!getPlayer().getItemManager().isFull()) {
                                        getPlayer().getItemManager().unEquip((Stuff) aItem);
                                        playSound("item_unEquip");
                                        NiftyModule.inventory.updateQAQDEF();
                                    } else tl("Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                                }
                            } else {
                                if (!getPlayer().getItemManager().isFull()) {
                                    NiftyModule.chestManager.remove(index);
                                    getPlayer().getItemManager().add(aItem);
                                    playSound("item_move");
                                } else tl("Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                            }
                        }
                        else if (market) {
                            // The black market refuses items ranked below its minimum and Stuff
                            // with durability under 100 percent; an item must also be unlocked and
                            // sellable before it is pushed for bidding.
                            if (slot.getAbstractItem().getRank().ordinal() < NiftyModule.blackMarket.getMinRankOrdinal())
                                tl("Nobody here is interested in your " + slot.getAbstractItem().getDisplayName() + "...", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());

                            else if (slot.getAbstractItem() instanceof Stuff && ((Stuff) slot.getAbstractItem()).getPercentDura() < 1)
                                tl(slot.getAbstractItem().getDisplayName() + " is not in a good condition.", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());

                            else if (!slot.getAbstractItem().isLocked() && slot.getAbstractItem().isCanBeSold()) {
                                NiftyModule.blackMarket.pushNewItemForBid(slot);
                            }
                        }
                        else if (arcanist) {
                            // With the arcanist open, unlocked Stuff from the bag is placed in the
                            // arcanist window; an equipped item is unequipped instead.
                            if (aItem.getSlotIndex() > 9) {
                                if (!slot.isLocked()) {
                                    if (slot.getAbstractItem() instanceof Stuff) {
                                        NiftyModule.reroll.setWith((Stuff) slot.getAbstractItem(), NiftyModule.inventory);
                                        playSound("item_move");
                                    }
                                }
                            } else {
                                if (!getPlayer().getItemManager().isFull()) {
                                    getPlayer().getItemManager().unEquip((Stuff) aItem);
                                    playSound("item_unEquip");
                                    NiftyModule.inventory.updateQAQDEF();
                                } else tl("Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                            }
                        }
                        // After this bloc : having trade window opened & inventory is equipped/bag
                        else if (trade) {
                            if (inventory) {

                                // Offers in a trade use a copy rebuilt from the item's savable
                                // form, one kind per item class. The original is trade-locked in
                                // the bag with its locked overlay shown, and the copy records the
                                // original's slot in its shortcut index.
                                if (aItem.getSlotIndex() > 9) { //add item

                                    if (!NiftyModule.tradeManager.isFull()) {
                                        if (aItem.isCanBeTraded()) {

                                            AbstractItem copyItem;                  //copy of the item for trading

                                            if (aItem instanceof Stuff) copyItem = AbstractItemManager.getStuffInstance((SavableStuff) aItem.getSavableItem());
                                            else if (aItem instanceof ModifierItem) copyItem = new ModifierItem((SavableModifier) aItem.getSavableItem());
                                            else if (aItem instanceof Potion) copyItem = new Potion((SavableConsommable) aItem.getSavableItem());
                                            else if (aItem instanceof Rune) copyItem = new Rune((SavableConsommable) aItem.getSavableItem());
                                            else {
                                                tl("Trade not implemented yet for this item.", Level.INFO);
                                                return null;
                                            }

                                            slot.getLockedElement().show();
                                            aItem.setTradeLocked(true);       //lock original item 
                                            aItem.setLocked(true);
                                            copyItem.setShortCutSlotIndex(aItem.getSlotIndex());  //keep track of original item slot
                                            NiftyModule.tradeManager.add(copyItem);
                                            playSound("item_move");

                                        } else tl(aItem.getDisplayName() + " cannot be traded !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                                    } else tl("Trade slots are full !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                                } else { //equipped item
                                    if (!getPlayer().getItemManager().isFull()) {
                                        getPlayer().getItemManager().unEquip((Stuff) aItem);
                                        playSound("item_unEquip");
                                        NiftyModule.inventory.updateQAQDEF();
                                    } else tl("Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                                }
                            } else {

                                // Clicking an item in the trade list takes it back: the original
                                // is found through the shortcut index set when it was added,
                                // unlocked, and the copy is removed from the trade manager.
                                if (aItem.getSlotIndex() < 10) { //remove from tradeList
                                    NiftyBackedItem nBi = (NiftyBackedItem) NiftyModule.inventory.getSlotList().get(aItem.getShortCutSlotIndex());  //will have been changed on trade add (see above)
                                    nBi.getLockedElement().hide();
                                    nBi.getAbstractItem().setLocked(false);
                                    nBi.getAbstractItem().setTradeLocked(false);
                                    NiftyModule.tradeManager.remove(aItem, true);
                                    playSound("item_move");
                                }
                            }
                        } // end of trade mode

                        //using item
                        else {
                            if (aItem instanceof Stuff) {

                                // Plain use: Stuff in the bag is equipped, equipped Stuff goes
                                // back to the bag if there is room, and defense values are
                                // refreshed in both cases.
                                if (index > 9) {
                                    getPlayer().getItemManager().equip((Stuff) aItem);
                                    playSound("item_equip");
                                } else {
                                    if (!getPlayer().getItemManager().isFull()) {
                                        getPlayer().getItemManager().unEquip((Stuff) aItem);
                                        playSound("item_unEquip");
                                    } else {
                                        tl("Your Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                                        return null;
                                    }
                                }
                                NiftyModule.inventory.updateQAQDEF();
                            } else if (aItem instanceof ModifierItem) {
                                // A modifier item for a skill the player lacks is ignored.
                                // Otherwise it is consumed only after the popup is confirmed, and
                                // the skill tree is saved once it succeeds.
                                if (getPlayer().getSkillManager().getSkill(((ModifierItem) aItem).getSkillEnum().name()) == null)
                                    return null;

                                delayedAction = new Callable<Void>() {
                                    @Override
                                    public Void call() {
                                        if (getPlayer().getSkillManager().consumeAndDestroyItem((ModifierItem) aItem, getPlayer())) {
                                            Storage.getSoundsManager().playSoundFromList("RuneSoul");
                                            Storage.getWorldManager().runSafeFX("Bind", Storage.getWorldManager().getWorldNode(), getPlayer().getLoc());
                                            tl(aItem.getDisplayName() + " has been sucessfully activated !", Level.INFO, LoggerManager.LOG_COLOR.HUD_COLOR.getColor());
                                            NiftyModule.lanneTia.save();
                                        } else tl("Unabled to activate " + aItem.getDisplayName() + " !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                                        return null;
                                    }
                                };
                                showPopup(aItem + " ?");
                            } else if (aItem instanceof ConsommableItem) {

                                // Runes are handed to the current mod; other consumables are used
                                // through the game manager and the HUD is refreshed right away
                                // with a null notice.
                                if (aItem instanceof Rune) GameManager.mod.useRune(aItem, HudScreenController.this);
                                else {
                                    getGameManager().consommableAction((ConsommableItem) aItem);
                                    update(getPlayer().getObserver(), null);
                                }

                            } else if (aItem instanceof QuestItem) {
                                QuestItem qItem = (QuestItem) aItem;
                                qItem.getQuestItemEnum().use(qItem, getPlayer(), getPlayer().getTarget(), index);
                            }
                            // Any use that reaches here marks the player data changed; early
                            // returns such as a full bag skip this.
                            getPlayer().setDataChanged(true);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Buying resets the interact mode to normal first. The item index is parsed from the selected
     * merchant slot's id after '#', and the store's item class decides which list it is read from.
     */
    public void buy() {
        NiftyModule.interactMode = NiftyModule.NORMALMODE;
        updateInteractMode();
        int index = Integer.valueOf(selectedSellerSlot.getId().split("#")[1]);
        AbstractItem buyItem = null;

        if (NiftyModule.merchant.getItemClassType() == ModifierItem.class) buyItem = NiftyModule.merchant.getModifierItem(index);
        else if (NiftyModule.merchant.getItemClassType() == Potion.class) buyItem = NiftyModule.merchant.getConsommableItem(index);
        else if (NiftyModule.merchant.getItemClassType() == Rune.class) buyItem = NiftyModule.merchant.getConsommableItem(index);
        else buyItem = NiftyModule.merchant.getStuff(index);

        if (buyItem != null) {

            // Potions are capped per type: heal (ordinal 0) and energy (ordinal 1) refuse the
            // purchase when count plus charge is above the cap, for example 8 held plus 3 charge
            // gives 11, refused when the cap is 10; other potions only need a free slot.
            if (buyItem instanceof Potion) { // or do it on server side
                Potion p = (Potion) buyItem;
                boolean pc = false;

                // ordinal 0 is the heal potion, 1 the energy potion
                if (p.getConsommableEnumOrdinal() == 0) pc = (getGameManager().getPlayer().getItemManager().getHealPotionCount() + p.getCharge()) > InventoryManager.maxPotionPerType;
                else if (p.getConsommableEnumOrdinal() == 1) pc = (getGameManager().getPlayer().getItemManager().getEnergyPotionCount() + p.getCharge()) > InventoryManager.maxPotionPerType;
                else pc = getGameManager().getPlayer().getItemManager().isFull();

                if (pc) {
                    tl("You cannot carry anymore !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                    return;
                }
            }

            if (!getPlayer().getItemManager().isFull()) {

                // Pvp stores charge Victory Points from the player's resources, and other stores
                // charge gold held by the chest manager; the item is added only after payment
                // succeeds.
                if (NiftyModule.merchant.getStore().isPvpStore()) {
                    if (getPlayer().getRessource().getPp() >= buyItem.getCost(true)) {
                        getPlayer().getRessource().removeRessource(GeneralRessourceEnum.VP, buyItem.getCost(true));
                        tl("You bought " + buyItem.getName() + " for " + buyItem.getCost(true) + " Victory Point(s).", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                    } else {
                        tl("You can't afford " + buyItem.getName() + " !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        return;
                    }
                } else {
                    if (NiftyModule.chestManager.getGold() >= buyItem.getCost(false)) {
                        NiftyModule.chestManager.substractGold(buyItem.getCost(false));
                        tl("You bought " + buyItem.getName() + " for " + buyItem.getCost(false) + " gold(s).", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
                    } else {
                        tl("You can't afford " + buyItem.getName() + " !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        return;
                    }
                }

                getPlayer().getItemManager().add(buyItem);
                playSound("item_gold");
            } else tl("Inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
        } else tl("buy() : item does not exist !", Level.WARNING);
    }

    /**
     * Credits the sell price to the chest manager's gold before removing the item from its slot; a
     * null item only logs a warning.
     */
    public void sell(AbstractItem aItem, int index) {

        if (aItem != null) {
            NiftyModule.chestManager.addGold(aItem.getSellPrice());
            tl("You sold " + aItem.getName() + " for " + aItem.getSellPrice() + " gold(s).", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
            getPlayer().getItemManager().remove(index);
        } else tl("sell() : stuff does not exist !", Level.WARNING);
    }

    public void releaseSellerSlot() {
        selectedSellerSlot = null;
        selectedBlackMarketSlot = null;
    }

    public void selectSellerSlot(String id, String clickCount) {      //to remove to be reworked
        // Unhighlights the previously selected merchant slot before highlighting the new one, so
        // one slot is marked at a time.
        if (selectedSellerSlot != null) NiftyModule.merchant.updateSlotImage(selectedSellerSlot, false);
        selectedSellerSlot = screen.findElementByName(id);
        NiftyModule.merchant.updateSlotImage(selectedSellerSlot, true);
    }

    @Override
    public void updateInteractMode() { //should be called from each window close for security..

        // Each mode sets the image parameter of the inventory halo's ChangeImage effect; the
        // effect is restarted at the end for every mode, so the new image shows at once.
        switch (NiftyModule.interactMode) {
            case NiftyModule.NORMALMODE:
                ((Effect) NiftyModule.inventory.getImageHalo().getEffectManager().getEffects(EffectEventId.onCustom, ChangeImage.class).get(0)).getParameters().put("active", "/Interface/Gui/Inventory/GUI-inventory_frame_halo_empty.png"); //empty
                // Returning to normal mode also closes an open confirmation popup, dropping any
                // pending destroy or activate action.
                if (popupPanel.getElement().isVisible()) closePopup("1");
                break;
            case NiftyModule.SELLMODE:
                // Sell mode needs the inventory on screen, so a hidden inventory is opened and
                // SELLMODE is assigned again after the toggle.
                if (!getElement(NiftyModule.inventory.getId()).isVisible()) {
                    toggleWindow(NiftyModule.inventory.getId());
                    NiftyModule.interactMode = NiftyModule.SELLMODE;
                }
                ((Effect) NiftyModule.inventory.getImageHalo().getEffectManager().getEffects(EffectEventId.onCustom, ChangeImage.class).get(0)).getParameters().put("active", "/Interface/Gui/Inventory/GUI-inventory_frame_halo_yellow.png");
                break;
            case NiftyModule.DESTROYMODE:
                ((Effect) NiftyModule.inventory.getImageHalo().getEffectManager().getEffects(EffectEventId.onCustom, ChangeImage.class).get(0)).getParameters().put("active", "/Interface/Gui/Inventory/GUI-inventory_frame_halo_red.png");
                break;
        }

        NiftyModule.inventory.getImageHalo().startEffect(EffectEventId.onCustom);
    }

    public void fillEffectSlotWithBuff(AbstractEffect effect) { //should pass the target CombatFlag in args -> to give  ability to apply effect on ennemies
        Element panel;

        // Crowd control and debuff effects go to the debuff panel; every other interaction type
        // goes to the buff panel.
        if (!(effect.getInteractionEnum().equals(InteractionEnum.I_CC) || effect.getInteractionEnum().equals(InteractionEnum.I_DEBUFF)))
            panel = NiftyModule.nifty.getCurrentScreen().findElementByName("buffPanel");
        else
            panel = NiftyModule.nifty.getCurrentScreen().findElementByName("debuffPanel");

        //adding new effect
        NiftyEffect nEffect = new NiftyEffect(effect);
        // The Nifty effect listens to the game effect before it is built into the panel; both
        // panel and parent are laid out again so the new icon gets a position, and binding follows
        // the layout.
        effect.addListener(nEffect);
        nEffect.build(nifty, screen, panel);
        panel.layoutElements();
        panel.getParent().layoutElements();

        //binding I/E-image to effect
        nEffect.customBind(NiftyModule.nifty.getCurrentScreen(), NiftyModule.nifty);
    }


    public void updateDefenseModHud(DefenseInfoRequest dir) {

        Storage.getNiftyManager().setTextToRenderer(getMeralsRessourcePerSecond(), "+" + dir.getMeralsPointPerSecond() + "/s");
        Storage.getNiftyManager().setTextToRenderer(getMeralsRessource(), "" + dir.getMeralsPoint());

        Storage.getNiftyManager().setTextToRenderer(getGuardCount(), "" + dir.getGuardCount());
        Storage.getNiftyManager().setTextToRenderer(getMageCount(), "" + dir.getMageCount());
        Storage.getNiftyManager().setTextToRenderer(getPriestCount(), "" + dir.getPriestCount());

        Storage.getNiftyManager().setTextToRenderer(getGuardLeft(), "" + dir.getGuardLeft() + "/" + dir.getMaxGuard());
        Storage.getNiftyManager().setTextToRenderer(getUpgrade(), "" + dir.getGuardUpgradeCount());

        Storage.getNiftyManager().setTextToRenderer(getGuardPrice(), "" + DefenseMod.MeralsGuardEnum.guard.getPrice());
        Storage.getNiftyManager().setTextToRenderer(getPriestPrice(), "" + DefenseMod.MeralsGuardEnum.priest.getPrice());
        Storage.getNiftyManager().setTextToRenderer(getMagePrice(), "" + DefenseMod.MeralsGuardEnum.mage.getPrice());

        // Upgrade cost is the next level times the cost per level; with 2 upgrades bought and a
        // cost of 50 per level it shows 150.
        Storage.getNiftyManager().setTextToRenderer(getUpgradePrice(), "" + ((dir.getGuardUpgradeCount() + 1) * DefenseMod.guardUpdateCostPerLvl));

        Storage.getNiftyManager().setTextToRenderer(getAssault(), "Assault " + dir.getRushNumber());

        int stillLeft = 0;
        // Five aims are shown. stillLeft counts those with hp above 0; hp values of 100, 0, 40, 0
        // and 0 give 2.
        for (int i = 0; i < 5; i++) {
            int hp = dir.getAimHp(i);
            if (hp > 0) stillLeft++;

            setValueW(getElement("FlagSelectionPanel_aim_hpBar_" + i), hp / 100f, 100f);
            Storage.getNiftyManager().setTextToRenderer("FlagSelectionPanel_aim_hpText_" + i, "" + hp + " %");

            if (dir.isAimAggro(i)) {
                //find a better way
                if (!((Effect) getElement("FlagSelectionPanel_aim_" + i).getEffects(EffectEventId.onCustom, ChangeImage.class).get(0)).isActive()) //sound on aggro start
                    Storage.getSoundsManager().playSoundFromList("Gong");
                getElement("FlagSelectionPanel_aim_" + i).startEffect(EffectEventId.onCustom);
            } else getElement("FlagSelectionPanel_aim_" + i).stopEffect(EffectEventId.onCustom);
        }
        Storage.getNiftyManager().setTextToRenderer("FlagSelectionPanel_aimLeft", "" + stillLeft);
    }

    public void setHpBarValue(float hpRatio) {
        setValueW(hpBar, hpRatio, 100f);
    }

    public void setMpBarValue(float mpRatio) {
        setValueW(mpBar, mpRatio, 100f);
    }

    public void setXpBarValue(float xpRatio) {
        setValueW(xpBar, xpRatio, 543f);
    }

    /**
     * A null skill leaves the slot as it was; the slot is returned either way so calls can be
     * chained.
     */
    public NiftySkill registerSkillSlot(AbstractSkill aSkill, NiftySkill nS) {
        if (aSkill != null)
            nS.setSkill(aSkill);
        return nS;
    }

    /**
     * Slots are keyed by their id, so registering a second slot with the same id replaces the
     * first.
     */
    public NiftyMiniGroupSlot registerMiniGroupSlot(NiftyMiniGroupSlot nmgs) {
        miniGroup.put(nmgs.getId(), nmgs);
        return nmgs;
    }

    public void clearMiniGroup() {
        // Unlike onEndScreen, this does not check that each character still exists before removing
        // the observer.
        for (NiftyMiniGroupSlot miniSlot : miniGroup.values()) {
            GameCharacter gc = this.getGameManager().getGameCharacter(miniSlot.getCharacterId());
            gc.getObserver().deleteObserver(this);
            miniSlot.removeGameCharacter();
        }
    }

    public boolean isAlreadyAddToMiniGroup(int characterId) {
        // Returns true as soon as any slot holds the given character id.
        for (NiftyMiniGroupSlot i : miniGroup.values()) {
            if (i.getCharacterId() == characterId)
                return true;
        }
        return false;
    }

    public void bindPlayerToMiniGroup(GameCharacter gc) {
        // Fills the first free slot in the map's iteration order, which HashMap does not fix; when
        // no slot is free the character is not shown.
        for (NiftyMiniGroupSlot nmgs : miniGroup.values()) {
            if (nmgs.isFree()) {
                nmgs.setGameCharacter(gc);
                break;
            }
        }
    }

    public void removePlayerFromMiniGroupSlot(NiftyMiniGroupSlot nmgs, GameCharacter pl) {
        pl.getObserver().deleteObserver(this);
        nmgs.removeGameCharacter();
    }

    public void removePlayerFromHud(GameCharacter pl) {
        // Removes the character from its mini group slot, then deletes its map spot and group tab
        // line, found by id-based element names; missing elements are skipped.
        for (NiftyMiniGroupSlot i : miniGroup.values()) {
            if (i.getCharacterId() == pl.getId()) {
                removePlayerFromMiniGroupSlot(i, pl);
                break;
            }
        }

        Element del = screen.findElementByName("MapCharacterSpot_" + pl.getId());
        if (del != null) NiftyModule.map.removePlayerSlot(del);

        del = screen.findElementByName("GroupCharacterSlot_" + pl.getId());
        if (del != null) NiftyModule.groupTab.removeSlotLine(del);
    }

    public void hideMe() {
        // Hides and shows the user and option panels without their effects so the change is
        // immediate, and passes the same call on to the mod.
        this.screen.findElementByName("userPanel").hideWithoutEffect();
        this.screen.findElementByName("optionPanel").hideWithoutEffect();
        GameManager.mod.hideMe();
    }

    public void showMe() {
        screen.findElementByName("userPanel").showWithoutEffects();
        screen.findElementByName("optionPanel").showWithoutEffects();
        GameManager.mod.showMe();
    }

    public void showSuccessFrame(int height) {
        // Opens the success frame after closing all others, then saves the player.
        closeAllWindow();
        NiftyModule.success.setWith(height);
        toggleWindow(NiftyModule.success.getId());
        NiftyModule.success.setInteractedLoc(getPlayer().getLoc());
        Storage.getClientSideGameManager().savePlayer();
    }

    public Element getGuardLeft() {
        return guardLeft;
    }

    public void setGuardLeft(Element guardLeft) {
        this.guardLeft = guardLeft;
    }

    public Element getGuardCount() {
        return guardCount;
    }

    public void setGuardCount(Element guardCount) {
        this.guardCount = guardCount;
    }

    public Element getPriestCount() {
        return priestCount;
    }

    public void setPriestCount(Element priestCount) {
        this.priestCount = priestCount;
    }

    public Element getGuardPrice() {
        return guardPrice;
    }

    public void setGuardPrice(Element guardPrice) {
        this.guardPrice = guardPrice;
    }

    public Element getPriestPrice() {
        return priestPrice;
    }

    public void setPriestPrice(Element priestPrice) {
        this.priestPrice = priestPrice;
    }

    public Element getMagePrice() {
        return magePrice;
    }

    public void setMagePrice(Element magePrice) {
        this.magePrice = magePrice;
    }

    public Element getMageCount() {
        return mageCount;
    }

    public void setMageCount(Element mageCount) {
        this.mageCount = mageCount;
    }

    public Element getTiming() {
        return timing;
    }

    public void setTiming(Element timing) {
        this.timing = timing;
    }

    public Element getAssault() {
        return assault;
    }

    public void setAssault(Element assault) {
        this.assault = assault;
    }

    public Element getMeralsRessource() {
        return meralsRessource;
    }

    public void setMeralsRessource(Element meraslRessource) {
        this.meralsRessource = meraslRessource;
    }

    public Element getMeralsRessourcePerSecond() {
        return meralsRessourcePerSecond;
    }

    public void setMeralsRessourcePerSecond(Element meraslRessourcePerSecond) {
        this.meralsRessourcePerSecond = meraslRessourcePerSecond;
    }

    public Element getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Element upgrade) {
        this.upgrade = upgrade;
    }

    public Element getTimingImage() {
        return timingImage;
    }

    public void setTimingImage(Element timingImage) {
        this.timingImage = timingImage;
    }

    public Element getUpgradePrice() {
        return upgradePrice;
    }

    public void setUpgradePrice(Element upgradePrice) {
        this.upgradePrice = upgradePrice;
    }

    public Element getHpBar() {
        return hpBar;
    }

    public void setHpBar(Element hpBar) {
        this.hpBar = hpBar;
    }

    public Element getMpBar() {
        return mpBar;
    }

    public void setMpBar(Element mpBar) {
        this.mpBar = mpBar;
    }
    public HashMap<String, NiftyMiniGroupSlot> getMiniGroup() {
        return miniGroup;
    }

    public void setMiniGroup(HashMap<String, NiftyMiniGroupSlot> miniGroup) {
        this.miniGroup = miniGroup;
    }

    /**
     * Player and game manager are read from Storage on every call instead of being cached; the
     * manager is cast to ClientSideGameManager, so a different manager type throws
     * ClassCastException.
     */
    public Player getPlayer() {
        return Storage.getPlayer();
    }

    public ClientSideGameManager getGameManager() {
        return (ClientSideGameManager) Storage.getGameManager();
    }

    public ZonePortal getZp() {
        return zp;
    }

    public void setZp(ZonePortal zp) {
        this.zp = zp;
    }
}
