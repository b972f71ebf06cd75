/*
 * Builds a vertical panel with a title label over a framed single-line text field. The two shorter
 * constructors fill in defaults and pass everything on to the full one: x and y "0", then black as
 * the label colour. The text field takes the caller's id and starting text.
 */
package GUI;

import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.controls.textfield.builder.TextFieldBuilder;
import de.lessvoid.nifty.tools.Color;

public class NiftyTextBox extends PanelBuilder{

	/**
	 * Uses position "0","0" and passes on to the next constructor, which adds the black colour.
	 */
	public NiftyTextBox(final String id, final String title, final String input, final String width, final String height){
		this(id,title,input,"0","0",width,height);
	}
        
        public NiftyTextBox(final String id, final String title, final String input, final String x, final String y, final String width, final String height){
		this(id,title,input,x,y,width,height,Color.BLACK);
	}

        
        public NiftyTextBox(final String id, final String title, final String input, final String x, final String y, final String width, final String height, final Color color){
		// The outer panel gets a prefixed id, so the bare id stays free for the text field
		// control. That bare id is the one setFocus and lookups of the entered text use.
		super("NiftyTextBox_"+id);
		width(width);
		height(height);
		x(x);
		y(y);
		childLayoutVertical();
		alignCenter();
		valignCenter();
		visibleToMouse(true);

                // The label takes 30% of the box height and wraps long titles. It ignores the
                // mouse so hovering it does not interfere with the field.
                text(new TextBuilder("label"){{
                    height("30%");
                    childLayoutCenter();
                    textHAlignCenter();
                    textVAlignCenter();
                    text(title);
                    font("Interface/Fonts/Default.fnt");
                    wrap(true);
                    color(color);
                    visibleToMouse(false);

                }});

                panel(new PanelBuilder(){{
                                height("70%");
                                childLayoutCenter();
                                // The background image draws the visible frame around the text
                                // field.
                                backgroundImage("Interface/Gui/GUI-textbox.png");
                                height("44px");
                                width("234px");
                                alignCenter();
                                valignCenter();
                                visibleToMouse(true);
                                // The field starts with the input text and accepts at most 20
                                // characters.
                                control(new TextFieldBuilder(id, input){{
                                                height("50%");
                                                width("80%");
                                                alignCenter();
                                                valignCenter();
                                                maxLength(20);
                                                focusable(true);
                                                visibleToMouse(true);
                                                // Hovering over the field calls setFocus with this
                                                // id, so typing can start without a click.
                                                interactOnMouseOver("setFocus("+id+")");
                                }});


                           }});
	}
}
