/*
 * Keeps the client's side of a player-to-player trade: one TradeRequest at a time, the trade
 * window's slots, and the status bytes sent to the other party over the network client. Received
 * requests go through process, which dispatches on status: 1 opens the trade, 2 refreshes the
 * other trader's items, 3 refreshes and then locks, 4 completes the exchange, 5 aborts. Slots 0 to
 * nbSlot-1 hold the local player's offer and slots nbSlot to 2*nbSlot-1 mirror the other trader's
 * offer. A request must be stored, by sendTradeRequest or runTrade, before add, remove or the send
 * methods are used. reset clears the request and the item list.
 */
package Manager;

import Entity.GameCharacter;
import Entity.Player;

import GUI.NiftyBackedItem;
import GUI.NiftyModule;

import Item.AbstractItem;
import Item.Stuff;

import Logger.LoggerManager;

import Main.Storage;

import Requests.TradeRequest;

import Serialization.SavableInventory;

import java.util.logging.Level;

public class TradeManager extends AbstractItemManager{
    /**
     * The single open request, or null when no trade is open; add, remove, sendAbortTradeEvent,
     * acceptTrade and abortTrade use it without a null check.
     */
    private TradeRequest tradeRequest;
    
    /**
     * Slots per side; with 10, the local offer uses indexes 0 to 9 and the mirrored offer uses 10
     * to 19.
     */
    private int nbSlot = 10;
    public TradeManager(int clientId, int itemCount) {
        super(clientId, itemCount);
    }
    /**
     * Dispatches a received trade request according to its status.
     * @param tradeRequest the received request
     */
    public void process(TradeRequest tradeRequest) {
        tl("processTradeRequest() : "+tradeRequest, Level.FINE);
        switch (tradeRequest.getStatus()) {
            case 1: runTrade(tradeRequest); break;
            case 2: updateTrade(tradeRequest); break;
            // Updating before locking makes the window show the trader's final items before it is
            // marked locked.
            case 3: 
                updateTrade(tradeRequest);
                lockTrade(tradeRequest);
            break;
            case 4: acceptTrade(); break;
            case 5: abortTrade(); break;
            default: tl("processTradeRequest() : unrecognized status "+tradeRequest, Level.FINE);
        }
    }
    
    public void reset(){
        // Only local state is cleared; nothing is sent to the other party.
        tradeRequest = null;
        itemList.clear();
    }
    
    @Override
    public void add(AbstractItem item){
        super.add(item);
        // The item is registered under its own slot index, so the request mirrors the local
        // layout, and every add sends a status 2 update.
        tradeRequest.registerTradeItem(item.getSlotIndex(),item);
        sendNofifyTradeEvent();
        
    }
    
    /**
     * Passing update false lets a caller remove several items and send a single update afterwards.
     */
    public void remove(AbstractItem item, boolean update){
        super.remove(item);
        tradeRequest.removeTradeItem(item.getSlotIndex());
        if(update) sendNofifyTradeEvent();
    }
    public void removeFromTraderList(AbstractItem item){
        // Removes the item from this manager's list by slot index only; the request's registered
        // items are left unchanged.
        super.remove(item.getSlotIndex());
        
    }
    
    @Override
    public boolean isFull(){
        // The search ends at nbSlot-1, so the mirrored slots from the other trader never make the
        // local side full.
        return (getNextFreeSpace(INDEX1, nbSlot-1) == -1);
    }
    
    public void sendTradeRequest(int targetClientId){
        // A second trade cannot start while a request is held; the call only logs.
        if(tradeRequest == null){
            tradeRequest = new TradeRequest(getClientId(), targetClientId);
            sendRequest(tradeRequest);
        }else
            tl("close your current trade first !");
    }
    
    public void sendNofifyTradeEvent(){
        if(tradeRequest != null){
           // The same request object is sent again with status 2, carrying the items registered so
           // far.
           tradeRequest.setStatus((byte) 2);
           sendRequest(tradeRequest);
        }else
            tl("sendMofifyTradeEvent() : no request to lock !");
    }
    public void sendLockTradeEvent(){
        if(tradeRequest != null){
            tradeRequest.setStatus((byte) 3);
            sendRequest(tradeRequest);
        }else
            tl("sendLockTradeEvent() : no request to lock !");
    }
    
    public void sendAbortTradeEvent(){
            tradeRequest.setStatus((byte) 5);
            sendRequest(tradeRequest);
            tl("Trade aborded !",Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
    }
    
    public void updateTrade(TradeRequest received){
        // Any update unlocks both sides, so a changed offer must be locked again before it can be
        // accepted.
        NiftyModule.trade.setTraderLocked(false);
        NiftyModule.trade.setLocked(false);
        // Received slot i maps to local slot i+nbSlot; for example, the trader's slot 3 becomes
        // 13. An empty received slot clears the mirrored slot, so the trader's removals also show
        // up locally.
        for(int i=0; i<nbSlot; i++){
            AbstractItem item = received.getRegisteredTradeItem(i);
            if(item != null)
                add(i+nbSlot, item);
            else
                remove(i+nbSlot);
        }
    }
    
    public boolean isUser(TradeRequest received){
       return received.getUserClientId() == getClientId();
    }
    
    
    public void acceptTrade(){
        int tradedCount = 0;
        // Status 4 is set on the local request but is not sent from here.
        tradeRequest.setStatus((byte) 4);
        tl("trade accepted !");
        
        
        //remove items in the trade slot
        for(int i=0; i<nbSlot; i++){
            AbstractItem item = (AbstractItem) ((NiftyBackedItem)NiftyModule.trade.getSlotList().get(i)).getBackedItem();
            if(item != null){
                getPlayer().getItemManager().remove(item.getShortCutSlotIndex());
                remove(item.getSlotIndex());
                tradedCount++;
            }
        }
            
        //recover items from the trader
        for(int i = nbSlot; i<2*nbSlot; i++){
            AbstractItem item = (AbstractItem) ((NiftyBackedItem)NiftyModule.trade.getSlotList().get(i)).getBackedItem();
            if(item != null){
                // Received items are marked as not tradable before they go into the player's
                // inventory.
                item.setCanBeTraded(false);
                remove(item.getSlotIndex());
                // The cast to Stuff selects the item manager's Stuff overload rather than the
                // AbstractItem one.
                if(item instanceof Stuff)
                    getPlayer().getItemManager().add((Stuff)item);
                else
                    getPlayer().getItemManager().add(item);
               
            }
        }
            
        Storage.getNiftyManager().hudScreenController.toggleWindow(NiftyModule.trade.getId()); 
        tl("You just trade "+tradedCount+" item(s) !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
    }
    
    
    public void lockTrade(TradeRequest received){
            tl("trade locked !",Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
            // The received request is not read; only the trader's side is marked locked.
            NiftyModule.trade.setTraderLocked(true);
        
    }
    
    public void abortTrade(){
        // Abort is only recorded and the window toggled; sending status 5 is done by
        // sendAbortTradeEvent.
        tradeRequest.setStatus((byte) 5);
        tl("Trade aborted !",Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
        Storage.getNiftyManager().hudScreenController.toggleWindow(NiftyModule.trade.getId()); 
    }
    
    public void runTrade(TradeRequest tradeRequest){
        tl("runTrade() : "+tradeRequest, Level.FINE);
        GameCharacter gameCharacter;
        // The partner is whichever id is not this client: the user if this client is the target,
        // otherwise the target.
        if(getClientId() == tradeRequest.getTargetClientId())
            gameCharacter = Storage.getGameManager().getGameCharacter(tradeRequest.getUserClientId());
        else
            gameCharacter = Storage.getGameManager().getGameCharacter(tradeRequest.getTargetClientId());
        // If the partner character is not found, the request is not stored and no window opens.
        if(gameCharacter != null){
            this.tradeRequest = tradeRequest;
            // Status is set to 2 so that later sends from this client count as updates.
            this.tradeRequest.setStatus((byte) 2);
            Storage.getNiftyManager().hudScreenController.runTrade(gameCharacter,gameCharacter.getLoc(),false);
            tl("You start trading with "+gameCharacter.getName()+" !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
        }   
    }
    
    public boolean isTradeElligible(GameCharacter gameCharacter){
        // Checks run in order: not self, strictly closer than the interact range, human and not an
        // enemy, alive, not in combat. The first check that fails logs its reason and the method
        // returns false.
        if(!gameCharacter.equals(getPlayer())){
            if(gameCharacter.getLoc().distance(getPlayer().getLoc()) < getPlayer().getINTERACT_RANGE()){
                if(gameCharacter.isHuman() && !GameManager.mod.isEnnemy(gameCharacter, getPlayer())){
                    if(gameCharacter.isAlive()){
                        if(!gameCharacter.isAggro())
                            return true;
                        else
                            tl(gameCharacter.getName()+ " is in combat !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    }else
                        tl(gameCharacter.getName()+ " is dead !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }else
                    tl(gameCharacter.getName()+ " is not a teammate !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            }else
                tl(gameCharacter.getName()+ " is too far away !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
        }else
            tl("You cannot trade with yourself !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
        return false;
    }
    
    public int getRecievedItemCount(){
        int count = 0;
        // Counts the filled slots in the mirrored half of the window.
        for(int i = nbSlot; i<2*nbSlot; i++){
            AbstractItem item = (AbstractItem) ((NiftyBackedItem)NiftyModule.trade.getSlotList().get(i)).getBackedItem();
            if(item != null){
                count++;
            }
        }
        return count;
    }

     @Override
    public SavableInventory getSavableInventory() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void sendRequest(TradeRequest tradeRequest) {
        // Every outgoing trade message goes through the network client held by Storage.
        Storage.getNetWorkManager().getClient().send(tradeRequest);
    }

    private int getClientId() {
        return Storage.getNetWorkManager().getClient().getId();
    }
    
    public TradeRequest getTradeRequest() {
        return tradeRequest;
    }

    public void setTradeRequest(TradeRequest tradeRequest) {
        this.tradeRequest = tradeRequest;
    }
    

    
    public Player getPlayer(){
        return Storage.getPlayer();
    }
    
   
    
   
}
