/*
 * Builds the in-game options panel: a background image holding a column of 103 by 34px buttons,
 * each firing the controller method named in its interaction string. The panel starts hidden, and
 * the Back button hides it again through toggleWindowWithCompatibility.
 */
package GUI;

import de.lessvoid.nifty.builder.PanelBuilder;

public class NiftyGameSettingsWindow extends PanelBuilder {

    public NiftyGameSettingsWindow() {
        // The Back button passes this id to toggleWindowWithCompatibility, so the two strings must
        // change together.
        super("panel_niftyGameSettingsWindow");
        width("257px");
        height("434px");
        childLayoutAbsolute();
        valignCenter();
        alignCenter();
        backgroundImage("Interface/Gui/GUI-ingame_options.png");
        visible(false);
        panel(new PanelBuilder() {
            {
                childLayoutAbsolute();
                valignCenter();
                alignCenter();
                height("233");
                width("205");
                x("75");
                y("46");

                panel(new NiftyButton("Help", "showHelp()", 1, "0", "0", "103", "34"));
                panel(new NiftyButton("Controls", "defaultControls()", 1, "0", "38", "103", "34"));
                panel(new NiftyButton("Commands", "commands()", 1, "0", "76", "103", "34"));
                panel(new NiftyButton("Release", "releaseToTown()", 1, "0", "114", "103", "34"));
                panel(new NiftyButton("Recall", "releaseToBind()", 1, "0", "152", "103", "34"));

                // Log out sits 48px below Recall rather than the usual 38px, which sets the
                // session buttons apart from the ones above.
                panel(new NiftyButton("Log out", "logOut()", 1, "0", "200", "103", "34"));
                panel(new NiftyButton("Quit", "quitGame()", 1, "0", "238", "103", "34"));

                panel(new NiftyButton("Back", "toggleWindowWithCompatibility(panel_niftyGameSettingsWindow, false)", 1, "0", "290", "103", "34"));
            }
        });
    }
}
