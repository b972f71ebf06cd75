/*
 * Builds the chest window: a 42-slot item grid and a gold readout, layered on NiftyWindowSlot.
 * customBind must run once the screen exists and before loadCharacter, update or setPlayerGold,
 * because it resolves the gold renderer, the title element and each slot's bindings that those
 * methods use. As an Observer, update receives either an Integer gold amount or a
 * NiftyInventoryUpdateEvent, which refreshes the slot at the item's slot index.
 */
package GUI;

import Serialization.SavablePlayer;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.Observable;
import java.util.Observer;

public class NiftyChest extends NiftyWindowSlot implements Observer {

    /**
     * Character inventory owner
     */
    SavablePlayer player;
    /**
     * Text area containing user own Gold
     */
    TextRenderer playerGold;

    public NiftyChest() {
        super("chestFrame", "CHEST", "Character", "", "0px", "0px");
        backgroundImage("/Interface/Gui/GUI-account_chest.png");

        // chest slot setup
        panel(new PanelBuilder() {
            {
                childLayoutAbsolute();
                x("31px");
                y("91px");

                // Six columns at a 50px step and rows at a 53px step give seven rows; slot 13
                // lands at x 50px, y 106px.
                for (int i = 0; i < 42; i++) {
                    final NiftyBackedItem item = new NiftyBackedItem("chest_slot#" + i, null);
                    item.x((i % 6 * 50) + "px");
                    item.y((i / 6 * 53) + "px");

                    // Slots are registered with their loop index, and customBind later reads slots
                    // 0 to 41 from the slot list by position.
                    panel(registerBackedItem(item, i));
                }
            }
        });

        panel(new PanelBuilder() {
            {
                childLayoutCenter();
                x("241px");
                y("39px");

                // customBind looks up this id to obtain the gold renderer.
                text(new TextBuilder("chest_player_gold") {
                    {
                        x("0px");
                        y("20px");
                        width("70px");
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
        });
    }

    @Override
    public void openAction() {
        // The sound plays before the inherited open behaviour runs.
        runSoundFromController("Chest_open");
        super.openAction();
    }

    /**
     * Preparing frame to Account, depending on {@link SavablePlayer} character.
     *
     * @param sp
     *            player character where to load Inventory
     */
    public void loadCharacter(final SavablePlayer sp) {
        // title2 is set in customBind, so the chest must be bound before a character is loaded;
        // the player's name then replaces the title text.
        player = sp;
        // set title
        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setText(sp.getName());
    }

    @Override
    public void update(final Observable observable, final Object value) {

        // Display User Gold
        if (value instanceof Integer) {

            // Integer values are gold totals, and the return keeps them away from the event cast
            // below.
            playerGold.setText("" + value);
            return;
        }

        // Any value that is not an Integer is treated as an inventory event; any other type throws
        // ClassCastException here.
        final NiftyInventoryUpdateEvent event = (NiftyInventoryUpdateEvent) value;
        updateWindowAbstractItemSlot(slotList.get(event.getItem().getSlotIndex()), event.isToBeDisplayed(), event.getItem());
    }

    @Override
    public void customBind(final Nifty nifty, final Screen screen) {

        this.screen = screen;
        this.nifty = nifty;

        setPlayerGoldRenderer((TextRenderer) screen.findElementByName("chest_player_gold").getRenderer(TextRenderer.class));
        setTitle2(screen.findElementByName("text_title2_chestFrame"));

        // Binds all 42 slots built in the constructor, so this count must match the grid loop.
        for (int i = 0; i < 42; i++) {
            ((NiftyBackedItem) getSlotList().get(i)).customBind(nifty, screen);
        }
    }

    /**
     * Text area containing user own Gold
     *
     * @param playerGold
     */
    public void setPlayerGoldRenderer(final TextRenderer playerGold) {
        this.playerGold = playerGold;
    }

    /**
     * Update player Gold displayed
     *
     * @param g
     */
    public void setPlayerGold(final int g) {
        // Has the same effect as the Integer branch of update and also needs customBind to have
        // run.
        playerGold.setText("" + g);
    }

}
