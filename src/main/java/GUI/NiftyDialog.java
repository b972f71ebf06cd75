/*
 * Builds a dialog window whose body is a wrapped, centered black text element inside the inherited
 * main panel. customBind resolves the two title elements and the body text by id, and must run
 * before openAction or updateDialog use them. updateDialog replaces all three texts from an
 * ActionDialog and lays each element out again.
 */
package GUI;

import Interaction.ActionDialog;

import Main.Storage;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

public class NiftyDialog extends NiftyWindow {

    /**
     * ctor empty dialog.
     */
    public NiftyDialog() {
        // Empty title and text; the content arrives later through updateDialog.
        this("", "");
    }

    /**
     * ctor dialog with positioning informations.
     *
     * @param title
     * @param dialog
     * @param xPos
     * @param yPos
     */
    public NiftyDialog(final String title, final String dialog, final String xPos, final String yPos) {
        // Position is applied after full construction, so it overrides the 0px defaults passed to
        // the superclass.
        this(title, dialog);
        x(xPos);
        y(yPos);
    }

    /**
     * ctor classic dialog.
     *
     * @param title
     * @param dialog
     */
    public NiftyDialog(final String title, final String dialog) {
        super("dialogFrame", "DIALOG", title, dialog, "0px", "0px");
        backgroundImage("/Interface/Gui/GUI-dialog_frame.png");

        // text panel
        main.childLayoutAbsolute();
        main.alignCenter();
        // customBind finds the body through this id, so the two must match.
        main.text(new TextBuilder("text_dialog_dialogFrame") {
            {
                text(dialog);
                x("0px");
                y("0px");
                width("100%");
                font("Interface/Fonts/ChaosDialog.fnt");
                textHAlignCenter();
                textVAlignTop();
                color(Color.BLACK);
                wrap(true);
            }
        });
    }

    @Override
    public void openAction() {
        // Wrapping is switched on after the inherited open, and each element's grandparent is laid
        // out again so wrapped text can resize the panels around it.
        super.openAction();
        ((TextRenderer) title1.getRenderer(TextRenderer.class)).setLineWrapping(true);
        title1.getParent().getParent().layoutElements();
        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setLineWrapping(true);
        title2.getParent().getParent().layoutElements();
        ((TextRenderer) dialog.getRenderer(TextRenderer.class)).setLineWrapping(true);
        dialog.getParent().getParent().layoutElements();
    }

    /**
     * change the displayed titles and dialog text
     *
     * @param title
     * @param dialog
     */
    public void updateDialog(final String title, final ActionDialog dialog) {

        ((TextRenderer) title1.getRenderer(TextRenderer.class)).setText(title.toUpperCase());
        ((TextRenderer) title1.getRenderer(TextRenderer.class)).setLineWrapping(true);
        // The title is upper-cased and laid out again right after its text changes.
        title1.layoutElements();

        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setText(dialog.getActionDialogEnum().getTitle());
        ((TextRenderer) title2.getRenderer(TextRenderer.class)).setLineWrapping(true);
        title2.layoutElements();

        ((TextRenderer) this.dialog.getRenderer(TextRenderer.class)).setText(dialog.adaptText(Storage.getPlayer(), dialog.getText()));
        ((TextRenderer) this.dialog.getRenderer(TextRenderer.class)).setLineWrapping(true);
        // The parameter named dialog shadows the field, so the body element is reached through
        // this.dialog; its text first passes through adaptText with the current player.
        this.dialog.layoutElements();
    }

    @Override
    public void customBind(final Nifty nifty, final Screen screen) {
        this.screen = screen;
        this.nifty = nifty;

        setTitle1(screen.findElementByName("text_title1_dialogFrame"));
        setTitle2(screen.findElementByName("text_title2_dialogFrame"));
        setDialog(screen.findElementByName("text_dialog_dialogFrame"));
    }
}
