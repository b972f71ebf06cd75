package GUI;

import Item.AbstractItem;

import Manager.ChestManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.Observable;
import java.util.Observer;

public class NiftyTrade extends NiftyWindowSlot implements Observer {

    
    /**
    * This element displays the name of the player on the trade,
    * in cyan if it has got a locked selection.
    */
    private TextRenderer playerName;

    /**
    * This element displays the name of the trader on the trade,
    * in cyan if it has got a locked selection.
    */
    private TextRenderer traderName;

    /**
     * Whether the player has locked his selection.
     */
    private boolean locked = false;

    /**
     * Whether the trader has locked his selection.
     */
    private boolean traderLocked = false;

    /**
     * NiftyTrade extends NiftyWindowSlot that itself extends NiftyWindow.
     * The constructor lays out the NiftyBackedItem slots of the player and of
     * the trader and registers each of them with its slot index.
     * In that class, Nifty elements are getting the HUD interface prepared.
     * The binding with the Java elements will be performed later in the customBind method.
     * @param name - A label that will be attached to the ID of this NiftyWindowSlot.
     * @param title - The title is at the top of the Panel.
     * @param subtitle - The subtitle is below the title.
     */
    public NiftyTrade(String name, String title, String subtitle) {

            // Slot indexes 0 to 9 belong to the player and 10 to 19 to the trader; cancelTrade and
            // customBind rely on this split of 20.
            super("tradeFrame", name, title, subtitle, "0px", "0px");

            

            backgroundImage("Interface/Gui/GUI-trade_frame.png");

            interactOnMouseOver("resetFocusAndEvents()");

    	
            /*
             * One slot corresponds here to a NiftyBackedItem.
             * The slots of the player (indexes 0 to 9) are created first.
             */
            main.childLayoutAbsolute();
            main.y("85px");
            main.x("30px");
            main.valignCenter();
            main.panel(new PanelBuilder(){{

                            childLayoutAbsolute();
                            valignCenter();
                            alignLeft();
                            x("0px");
                            y("0px");
                            width("140px");
                            height("100%");


                            text(new TextBuilder("trade_player_name"){{
                                            x("0px");
                                            y("0px");
                                            width("100%");
                                            height("60px");
                                            wrap(true);
                                            text("");
                                            font("Interface/Fonts/ChaosTitle15.fnt");
                                            alignCenter();
                                            textHAlignCenter();
                                            textVAlignCenter();
                            }});

                            panel(new PanelBuilder(){{

                                            childLayoutAbsolute();
                                            valignCenter();
                                            alignCenter();
                                            x("20px");
                                            y("30px");

                                            for(int i=0;i<10;i++){
                                                    NiftyBackedItem item = new NiftyBackedItem("trade_player_slot#"+i, null);
                                                    // Two columns 50px apart and rows 53px apart. For
                                                    // example, slot 5 sits at x 50px, y 106px.
                                                    item.x(((i%2)*50)+"px");
                                                    item.y(((i/2)*53)+"px");
                                                    this.panel(registerBackedItem(item, i));
                                            }
                            }});

                    }});
            /*
             * The slots of the trader (indexes 10 to 19) are created then.
             */
            main.panel(new PanelBuilder(){{

                            childLayoutAbsolute();
                            valignCenter();
                            alignLeft();
                            x("161px");
                            y("0px");
                            width("140px");
                            height("100%");


                            text(new TextBuilder("trade_trader_name"){{
                                            x("0px");
                                            y("0px");
                                            width("100%");
                                            height("60px");
                                            wrap(true);
                                            text("");
                                            font("Interface/Fonts/ChaosTitle15.fnt");
                                            alignCenter();
                                            textHAlignCenter();
                                            textVAlignCenter();
                            }});

                            panel(new PanelBuilder(){{

                                    childLayoutAbsolute();
                                    valignCenter();
                                    alignCenter();
                                    x("20px");
                                    y("30px");

                                    for(int i=10;i<20;i++){
                                            NiftyBackedItem item = new NiftyBackedItem("trade_trader_slot#"+i, null);
                                            item.x(((i%2)*50)+"px");
                                            // Subtracting 5 rows puts slot 10 at the top. For
                                            // example, slot 13 sits at x 50px, y 53px.
                                            item.y(((i/2-5)*53)+"px");
                                            this.panel(registerBackedItem(item, i));
                                    }
                            }});

                    }});


            // Accept only toggles the lock; Cancel closes the window, and closing runs
            // closeAction.
            bot.panel(new NiftyButton("Accept","103","34","toggleTradeLock()",1));
            bot.panel(new NiftyButton("Cancel","103","34","toggleWindow("+id+")",1));






    }

    /**
     * This method overrides the NiftyWindow's closeAction method.
     * It closes the window & cancels every slots items. It also cancels
     * the negotiation with the trader by sending him an abort event
     * if the trade hasn't finished.
     */ 	
    @Override
    public void closeAction(){

            super.closeAction();

            // Items are returned before the abort is sent and before the manager is reset, since
            // cancelTrade still reads from the trade manager.
            cancelTrade();
            
            // Resets the lock informations on the window
            setLocked(false);
            setTraderLocked(false);

            //Sends to trader the change of status only if the trade hasn't finished.
            if(NiftyModule.tradeManager.getTradeRequest().getStatus()!= 4 && NiftyModule.tradeManager.getTradeRequest().getStatus()!= 5){
                NiftyModule.tradeManager.sendAbortTradeEvent();
            }

            NiftyModule.tradeManager.reset();
    }

    /**
     * Cancels the trade for every item in the slot by removing items from lists,
     * and resetting their status.
     */
    public void cancelTrade(){

            AbstractItem item;

            for(int i=0;i<20;i++){

                    item = (AbstractItem) slotList.get(i).getBackedItem();

                    if(item!=null){
                        
                        // Update the player's point of view
                        if(i<10){

                            // Player items are unlocked in the inventory slot they came from,
                            // found through their shortcut slot index.
                            NiftyBackedItem nbi = (NiftyBackedItem) NiftyModule.inventory.getSlotList().get(item.getShortCutSlotIndex());
                            nbi.getLockedElement().hide();
                            // Sets locked as false And remove lock inside List

                            nbi.getAbstractItem().setTradeLocked(false);
                            nbi.getAbstractItem().setLocked(false);

                            NiftyModule.tradeManager.remove(item, false);

                         // Update the trader's point of view
                        }else{
                            NiftyModule.tradeManager.removeFromTraderList(item);
                        }
                   }		
                }

    }

    /**
     * This method is fired when the trader, or the player,
     * tries to change his trade selection. The change is received
     * within a NiftyInventoryUpdateEvent, and the matching slot of
     * the trade window is updated. Updates coming from a ChestManager are ignored.
     */
    @Override
    public void update(java.util.Observable obj, Object arg) {

        // A chest update carries no NiftyInventoryUpdateEvent, so it must return before the cast.
        if(obj instanceof ChestManager) return;

        // Resets the lock informations on the window
        setLocked(false);
        setTraderLocked(false);

        NiftyInventoryUpdateEvent evt = (NiftyInventoryUpdateEvent) arg;

        // The event's slot index must fall in 0 to 19.
        NiftyBackedItem ni = slotList.get(evt.getItem().getSlotIndex());

        tl("TRADE EVENT = "+evt.isToBeDisplayed()+" "+evt.getItem().getSlotIndex());

        updateWindowAbstractItemSlot(ni, evt.isToBeDisplayed(), evt.getItem());

    }

    /**
     * This is the custom bind to use in order to link the Nifty elements
     * to the Java elements. It gets the second title and the name renderers,
     * then it calls the binding of every backed item.
     */
    @Override
    public void customBind(final Nifty nifty, final Screen screen) {
            this.nifty = nifty;
            this.screen = screen;

            // The element id is derived from the fixed window id "tradeFrame".
            setTitle2(screen.findElementByName("text_title2_tradeFrame"));


            setPlayerNameRenderer(screen.findElementByName("trade_player_name").getRenderer(TextRenderer.class));

            setTraderNameRenderer(screen.findElementByName("trade_trader_name").getRenderer(TextRenderer.class));

            // Covers all 20 slots of both sides. This must match the count built in the
            // constructor.
            for(int i=0;i<20;i++){
                ((NiftyBackedItem) getSlotList().get(i)).customBind(nifty, screen);
            }

    }

    /**
     * Sets the trader's name.
     * @param name - the name of the trader.
     */
    public void setWithTrader(String name){
        // Requires customBind first. Before that, traderName and title2 are null.
        traderName.setText(name);
        title2.getRenderer(TextRenderer.class).setText("Trading with " + name);
    }

    /**
     * Sets the player's name.
     * @param name - the name of the player.
     */
    public void setWithPlayer(String name){
        playerName.setText(name);
    }

    /**
     * This method returns the text element with the player's name.
     * @return The player name element.
     */
    public TextRenderer getPlayerName() {
            return playerName;
    }

    /**
     * Sets the renderer of the player's name.
     * @param playerName - the player name element.
     */
    private void setPlayerNameRenderer(TextRenderer playerName) {
            this.playerName = playerName;
    }

    /**
     * This method returns the text element with the name of trader.
     * @return The trader name element.
     */
    public TextRenderer getTraderName() {
            return traderName;
    }

    /**
     * Sets the renderer of the trader's name.
     * @param traderName - the trader name element.
     */
    private void setTraderNameRenderer(TextRenderer traderName) {
            this.traderName = traderName;
    }

    /**
     * @return True if player has already locked his trade.
     */
    public boolean isLocked() {
            return locked;
    }


    /**
     * Sets this boolean's locking state
     * @param locked - this boolean's locking state
     */
    public void setLocked(boolean locked) {

        this.locked = locked;
        /*
         * Set the color of the name as cyan if it is locked
         * or white if not. 
         */
        if(locked){

            // "#0fff" is opaque cyan, which marks a locked selection.
            getPlayerName().setColor(new Color("#0fff"));
        }
        else{
            getPlayerName().setColor(Color.WHITE);
        }
    }

    /**
     * @return True if trader has already locked his trade.
     */
    public boolean isTraderLocked() {
            return traderLocked;
    }

    /**
     * Sets this boolean's locking state
     * @param traderLocked - this boolean's locking state
     */
    public void setTraderLocked(boolean traderLocked) {

        this.traderLocked = traderLocked;

        if(traderLocked){
            getTraderName().setColor(new Color("#0fff"));
        }
        else{
            getTraderName().setColor(Color.WHITE);
        }
    }


}
