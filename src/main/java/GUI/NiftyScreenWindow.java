/*
 * Builds a Nifty panel that acts as a window made of three sections stacked top to bottom: a title
 * strip of 20%, a main area of 60% and a bottom area of 20%. The panel fades in when its screen
 * starts and fades out when it ends, over 300 ms each. The top, main and bot builders are public
 * so callers can add children to them before the window is built. An overload adds a background
 * image over a transparent background colour.
 */
package GUI;

import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;

public class NiftyScreenWindow extends PanelBuilder {

    public TextBuilder titleBuilder;
    public PanelBuilder top, main, bot;
    public String id;

    public NiftyScreenWindow(String id, String title) {
        // By default the window is 50% wide and 80% tall.
        this(id, title, "50%", "80%");
    }

    public NiftyScreenWindow(String id, String title, String width, String height) {
        super(id);
        this.id = id;
        childLayoutVertical();
        width(width);
        height(height);
        // Lets the window receive mouse events.
        visibleToMouse(true);

        onStartScreenEffect(new EffectBuilder("fade") {
            {
                length(300);
                // The fade goes from the "#0" start to the "#f" end over 300 ms, and the end
                // effects below run the reverse.
                effectParameter("start", "#0");
                effectParameter("end", "#f");
            }
        });
        onEndScreenEffect(new EffectBuilder("fade") {
            {
                length(300);
                effectParameter("start", "#f");
                effectParameter("end", "#0");
            }
        });
        onEndScreenEffect(new EffectBuilder("fade") {
            {
                length(300);
                effectParameter("start", "#f");
                effectParameter("end", "#0");
            }
        });
        // The title text is wrapped and fills the whole top strip. Its id is the window id
        // followed by "_title".
        titleBuilder = new TextBuilder(id + "_title") {
            {
                text(title);
                font("Interface/Fonts/Default.fnt");
                wrap(true);
                height("100%");
                width("100%");
            }
        };

        //top
        top = new PanelBuilder(id + "TOP") {
            {
                childLayoutVertical();
                valignCenter();
                alignCenter();
                height("20%");
                width("100%");
                text(titleBuilder);
            }
        };

        //main panel
        main = new PanelBuilder(id + "CENTER") {
            {
                childLayoutVertical();
                valignCenter();
                alignCenter();
                height("60%");
                width("100%");
            }
        };

        //bot panel
        bot = new PanelBuilder("BOT") {
            {
                childLayoutVertical();
                valignCenter();
                alignCenter();
                height("20%");
                width("100%");
            }
        };

        // Children are added in this order, which is the top-to-bottom order in the vertical
        // layout. The heights 20% + 60% + 20% add up to the full window.
        panel(top);
        panel(main);
        panel(bot);
    }

    public NiftyScreenWindow(String id, String title, String image, String width, String height) {
        this(id, title, width, height);
        // The background colour "#0000" has zero alpha, so only the image shows behind the
        // sections.
        backgroundImage(image);
        backgroundColor("#0000");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Only changes the field; the builder id passed to super(id) in the constructor stays as
        // it was.
        this.id = id;
    }

    public void tl(Object o) {
        // Writes straight to standard output.
        System.out.println(o);
    }
}
