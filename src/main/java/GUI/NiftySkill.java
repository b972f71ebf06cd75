/*
 * Builds the Nifty image element for one skill slot in the HUD. The slot shows the skill's
 * picture, a hover highlight and a hint with the skill's description, and a shortcut-key label in
 * its corner. A clickable cooldown overlay calls fireSkill with the skill name, and two custom
 * effects on it use the skill's cooldown as their length. After the screen is built, customBind
 * finds the generated elements by their names. updateToolTip then rewrites the effect parameters
 * from the skill's current cooldown and description. Log output goes through LoggerManager.
 */
package GUI;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Main.Storage;

import Skill.AbstractSkill;

import Tools.Tools_2;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.impl.ColorBar;
import de.lessvoid.nifty.effects.impl.Hint;
import de.lessvoid.nifty.effects.impl.TextColor;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;

import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class NiftySkill extends ImageBuilder implements Observer, LoggerUser {

    /**
     * Stays null for an empty slot.
     */
    AbstractSkill skill;
    /**
     * info is the hint text; reUse is the cooldown as a string, used as the length of both custom
     * effects.
     */
    String info, reUse;
    Element skillSlot, panCD, panTxt;

    public NiftySkill(final AbstractSkill skill, int index) {
        String skillName, image, keyChar;
        // A null skill gives a placeholder slot named "Empty", with the empty-slot image, no key
        // label and a cooldown of "0".
        if (skill == null) {
            skillName = "Empty";
            image = "/Interface/Hud/HUD-empty_slot.png";
            keyChar = "";
            reUse = "0";
            info = "Empty";
        } else {
            skillName = skill.getName();
            this.skill = skill;
            image = "/Interface/Skills/" + skillName + ".png";
            if (Storage.getCfgManager() != null) {
                // The label shows the key bound to the skill's shortcut reference. Without a
                // config manager the label is blank and a warning is logged.
                keyChar = Storage.getCfgManager().getKeyChar(skill.getShortCutRef());
            } else {
                keyChar = "";
                tl("NiftySkill() : unabled to display shortCutRef, CfgManager is null", Level.WARNING);
            }
            // The cooldown from the manager is passed through Tools_2.fCut with 0, and the
            // resulting string becomes the length of the colorBar and textColor effects.
            reUse = Tools_2.fCut(skill.getModifiedCoolDownFromManager().floatValue(), 0);
            info = skill.printMe();
        }

        // Only the outer id includes the slot index. The inner element ids use the skill name
        // alone, and customBind looks them up by those names.
        id(skillName + index);
        childLayoutCenter();
        alignCenter();
        valignCenter();
        // A mouse-over calls the screen controller's resetFocusAndEvents().
        interactOnMouseOver("resetFocusAndEvents()");

        image(new ImageBuilder(skillName) {
            {
                imageMode("Normal");
                filename(image);
                valignCenter();
                alignCenter();
                childLayoutCenter();
                panel(new PanelBuilder("skillSlot_" + skillName) {
                    {

                        // The slot is a 38px square, and its children are stacked on top of each
                        // other.
                        width("38px");
                        height("38px");
                        childLayoutOverlay();
                        panel(new PanelBuilder(skillName + "_effect") {
                            {
                                valignCenter();
                                alignCenter();
                                backgroundColor("#0000");
                                childLayoutOverlay();
                                // Hovering pulses from transparent to translucent white over 500
                                // ms without repeating; leaving the slot runs the reverse.
                                onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                    {
                                        effectParameter("period", "500");
                                        effectParameter("startColor", "#0000");
                                        effectParameter("endColor", "#fff3");
                                        effectParameter("cycle", "false");
                                    }
                                });
                                onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {
                                    {
                                        effectParameter("period", "500");
                                        effectParameter("startColor", "#fff3");
                                        effectParameter("endColor", "#0000");
                                        effectParameter("cycle", "false");
                                    }
                                });
                            }
                        });
                        panel(new PanelBuilder(skillName + "_effect") {
                            {
                                // Absolute layout places the 9x11 key label at (29,25), so it ends
                                // at x 38 and y 36, in the bottom-right corner of the 38px slot.
                                childLayoutAbsolute();
                                text(new TextBuilder(skillName + "_txtQk") {
                                    {
                                        text(keyChar);
                                        height("11");
                                        width("9");
                                        x("29");
                                        y("25");
                                        textHAlignCenter();
                                        textVAlignCenter();
                                        font("Interface/Fonts/ChaosDialog_bold.fnt");
                                        color("#000f");
                                        backgroundColor("#fff7");
                                    }
                                });
                            }
                        });
                        // The hint sits on the skillSlot panel with no delay, and updateToolTip
                        // later finds it there by its Hint type.
                        onHoverEffect(new HoverEffectBuilder("hint") {
                            {
                                effectParameter("hintText", info);
                                effectParameter("hintDelay", "0");
                                effectParameter("offsetX", "right");
                            }
                        });
                        /*callback toolTip*/
                        panel(new PanelBuilder(skillName + "_panCD") {
                            {
                                childLayoutCenter();
                                backgroundColor("#0000");
                                visible(true);
                                visibleToMouse(true);
                                // A click calls the controller's fireSkill with the skill name as
                                // its argument.
                                interactOnClick("fireSkill(" + skillName + ")");
                                // This custom effect runs only when something starts it;
                                // updateToolTip keeps its length in step with the cooldown.
                                onCustomEffect(new EffectBuilder("colorBar") {
                                    {
                                        effectParameter("color", "#1138");
                                        effectParameter("length", reUse);
                                    }
                                });
                                text(new TextBuilder(skillName + "_txtCD") {
                                    {
                                        // The text starts empty and fully transparent; its
                                        // textColor effect turns it white for the cooldown length.
                                        text("");
                                        font("Interface/Fonts/Default.fnt");
                                        color("#0000");
                                        onCustomEffect(new EffectBuilder("textColor") {
                                            {
                                                effectParameter("color", "#ffff");
                                                effectParameter("length", reUse);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }); //end panel
            }
        });
    }

    public void customBind(final Screen screen, final Nifty nifty) {
        // Needs a non-null skill and a screen already built from this builder, because the names
        // must match the ones generated in the constructor.
        skillSlot = screen.findElementByName("skillSlot_" + skill.getName());
        panCD = screen.findElementByName(skill.getName() + "_panCD");
        panTxt = screen.findElementByName(skill.getName() + "_txtCD");

    }

    public void setSkill(AbstractSkill skill) {
        this.skill = skill;
    }

    public void removeSkill() {
        this.skill = null;
    }

    @Override
    public void update(Observable ob, Object o) {
    }

    public void updateToolTip() {
        try {
            // Each lookup takes the first effect of the given type. Any exception, for example
            // from fields left null when customBind was not called, is printed and swallowed.
            reUse = Tools_2.fCut(skill.getModifiedCoolDownFromManager().floatValue(), 0);
            ((Effect) skillSlot.getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText", skill.printMe());
            ((Effect) panCD.getEffectManager().getEffects(EffectEventId.onCustom, ColorBar.class).get(0)).getParameters().put("length", reUse);
            ((Effect) panTxt.getEffectManager().getEffects(EffectEventId.onCustom, TextColor.class).get(0)).getParameters().put("length", reUse);
            // Asks the slot's parent to lay out its elements again after the parameter changes.
            skillSlot.getParent().layoutElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void tl(Object o) {
        // The one-argument form logs at FINER.
        tl(o, Level.FINER);
    }

    @Override
    public final void tl(Object o, Level level) {
        LoggerManager.tl(o, level);
    }
}
