/*
 * Builds the HUD tile for one active effect: a 50px icon with a hover highlight and hint, plus a
 * remaining-time caption. The constructor picks the icon and the hint text from the effect's name
 * and power. customBind must then resolve the slot, image and time elements through ids derived
 * from the effect id. Through listenEvent, a time-left event updates the caption and a null event
 * removes the tile from the screen.
 */
package GUI;

import CustomListener.AbstractListenerEvent;
import CustomListener.ListenerLink;

import Effect.AbstractEffect;

import Enum.SkillEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Tools.Tools_2;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.logging.Level;

public class NiftyEffect extends PanelBuilder implements ListenerLink.ListenerInterface, LoggerUser {

    /**
     * effect link to this nifty element
     */
    private AbstractEffect effect;
    /**
     * hover text effect
     */
    private String info;
    /**
     * self reference element
     */
    private Element effectSlot;
    /**
     * self time left element
     */
    private Element timeLeft;
    /**
     * unique id
     */
    private String id;
    /**
     * Image effect slot
     */
    private Element img_effectSlot;
    /**
     * screen reference
     */
    private Screen screen;
    /**
     * Effect's start time
     */
    private long startTime;

    /**
     * ctor<br />
     * Create a new nifty effect up against an effect.
     *
     * @param effect
     */
    public NiftyEffect(final AbstractEffect effect) {
        // Adds the effect duration to the current millisecond clock, so the stored value marks
        // when that duration runs out, counted from construction.
        startTime = System.currentTimeMillis() + effect.getDuration();
        this.effect = effect;
        // The image, hover and time element ids all derive from this, and customBind finds the
        // elements again through them.
        id = "effectSlot_" + effect.getId();
        id(id);
        childLayoutVertical();
        alignCenter();
        valignCenter();
        height("65");
        width("50");

        String icoPath = "";

        // The name checks run in order and the first substring match wins, so a name containing
        // both BUFFBOOK and MEDAL gets the book icon.
        if (effect.getName().contains("BUFFBOOK")) {
            icoPath = "/Interface/Hud/Item/ICO-book0.png";
            info = effect.printMe("Blessing of Gods");

        } else if (effect.getName().contains("ELIXIR")) {
            // Power is taken as an absolute value and truncated to int, so -50 picks elixir2; any
            // level other than 30, 50 or 70 falls back to elixir1.
            switch ((int) Math.abs(effect.getPower())) {
                case 30:
                    icoPath = "/Interface/Hud/Item/ICO-elixir1.png";
                    break;
                case 50:
                    icoPath = "/Interface/Hud/Item/ICO-elixir2.png";
                    break;
                case 70:
                    icoPath = "/Interface/Hud/Item/ICO-elixir3.png";
                    break;
                default:
                    icoPath = "/Interface/Hud/Item/ICO-elixir1.png";
                    break;
            }

            // The parent skill id indexes SkillEnum by ordinal; an id outside the enum's range
            // throws here, outside any try block.
            info = effect.printMe(SkillEnum.values()[effect.getParentSkillId()].getDesc());

        } else if (effect.getName().contains("DEBUFF")) {
            final SkillEnum se = SkillEnum.values()[effect.getParentSkillId()];
            // Every debuff shares one fixed icon, and its hint uses the skill constant's name
            // rather than its description.
            icoPath = "/Interface/Skills/" + "Destruction" + ".png";
            info = effect.printMe(se.name());

        } else if (effect.getName().contains("MEDAL")) {
            // Uses the same absolute-power lookup as elixirs: 15, 30 and 50 pick bronze, silver
            // and gold, and any other value defaults to bronze.
            switch ((int) Math.abs(effect.getPower())) {
                case 15:
                    info = effect.printMe("Bronze Medal of Courage", "15");
                    icoPath = "/Interface/Hud/Item/ICO-MedalBronze.png";
                    break;
                case 30:
                    info = effect.printMe("Silver Medal of Courage", "30");
                    icoPath = "/Interface/Hud/Item/ICO-MedalSilver.png";
                    break;
                case 50:
                    info = effect.printMe("Gold Medal of Courage", "50");
                    icoPath = "/Interface/Hud/Item/ICO-MedalGold.png";
                    break;
                default:
                    info = effect.printMe("Bronze Medal of Courage", "15");
                    icoPath = "/Interface/Hud/Item/ICO-MedalBronze.png";
                    break;

            }

        } else {
            // display skill and effect
            try {
                // Takes the text before the first underscore of the effect material; for example,
                // a material "Fire_small" would give the icon /Interface/Skills/Fire.png.
                final String materialPrefix = effect.getEffectDefinition().getEffectMaterial().split("_")[0];
                icoPath = "/Interface/Skills/" + materialPrefix + ".png";
                info = effect.printMe(materialPrefix);
            } catch (final Exception e) {
                // Any exception from the definition or material lookup lands here, and the tile
                // still gets the book icon and a hint built from the effect name.
                tl("NiftyEffect() : Exception with " + effect.getName(), Level.WARNING);
                // default value
                icoPath = "/Interface/Hud/Item/ICO-book0.png";
                info = effect.printMe(effect.getName());
            }
        }

        // final copy of icoPath for the inner builder
        final String finalIcoPath = icoPath;
        // Anonymous builder initializers run immediately, so info must already be set when the
        // hint effect below reads it.
        image(new ImageBuilder() {
            {
                x("0");
                y("0");
                width("50");
                height("50");
                imageMode("Normal");
                filename(finalIcoPath);
                valignCenter();
                alignCenter();
                childLayoutCenter();

                panel(new PanelBuilder("img_" + id) {
                    {

                        width("38px");
                        height("38px");
                        childLayoutOverlay();

                        // This transparent overlay pulses to a faint white over 500ms when
                        // hovering starts and fades back when hovering ends.
                        panel(new PanelBuilder("hover_" + id) {
                            {
                                valignCenter();
                                alignCenter();
                                backgroundColor("#0000");
                                childLayoutOverlay();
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

                        // The hint shows info with no delay, offset to the right of the icon.
                        onHoverEffect(new HoverEffectBuilder("hint") {
                            {
                                effectParameter("hintText", info);
                                effectParameter("hintDelay", "0");
                                effectParameter("offsetX", "right");
                            }
                        });
                    }
                });
            }
        });

        // Prepare remaining Time text
        text(new TextBuilder("time_" + id) {
            {
                x("0");
                width("100%");
                height("15");
                font("Interface/Fonts/ChaosDialog.fnt");
                alignCenter();
                textHAlignCenter();
                textVAlignCenter();
                // Placeholder text shown until the first time-left event calls updateTime.
                text("UNSET");
                color(Color.WHITE);
            }
        });
    }

    /**
     * Must run after the screen is built and before listenEvent or updateTime use these elements;
     * the nifty argument is not stored.
     */
    public void customBind(final Screen screen, final Nifty nifty) {
        this.screen = screen;
        img_effectSlot = screen.findElementByName("img_" + id);
        effectSlot = screen.findElementByName(id);
        timeLeft = screen.findElementByName("time_" + id);
    }

    @Override
    public <T> void listenEvent(final AbstractListenerEvent<T> event) {

        // A null event is the removal signal: the slot is marked for removal and its parent laid
        // out again; if customBind never ran, nothing happens.
        if (event == null) {
            if (effectSlot != null) {
                // removing current Effect from Nifty UI
                effectSlot.markForRemoval();
                effectSlot.getParent().layoutElements();
            }
        } else if (event.getName().equalsIgnoreCase("EFFECT_TIMELEFT_INFO")) {
            // For this event name, info1 must be a Float.
            updateTime((Float) event.getInfo1());
        }
    }

    public void updateTime(final Float f) {
        // Above 60 seconds the time is shown in whole minutes, truncated, so 125 gives 2min; 60
        // and below go through Tools_2.fCut with an s suffix.
        if (f > 60) {
            ((TextRenderer) timeLeft.getRenderer(TextRenderer.class)).setText((int) (f / 60) + "min");
        } else {
            ((TextRenderer) timeLeft.getRenderer(TextRenderer.class)).setText(Tools_2.fCut(f) + "s");
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean matchWith(final AbstractEffect ef) {
        // Matching relies on AbstractEffect.equals to identify the effect this tile was built for.
        return ef.equals(effect);
    }

    public AbstractEffect getEffect() {
        return effect;
    }

    public String getInfo() {
        return info;
    }

    public Element getEffectSlot() {
        return effectSlot;
    }

    public String getId() {
        return id;
    }

    public Element getImg_effectSlot() {
        return img_effectSlot;
    }

    @Override
    public final void tl(final Object o) {
        // Effect tile logging defaults to FINER.
        tl(o, Level.FINER);
    }

    @Override
    public final void tl(final Object o, final Level level) {
        LoggerManager.tl(o, level);
    }
}
