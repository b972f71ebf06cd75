/*
 * Builds and drives a hidden Nifty window for spending points on per-skill modifiers. The
 * constructor lays out the frame, an XP bar, one clickable icon per template skill, five modifier
 * panels and a stat list, and customBind then looks up the rendered elements by the ids chosen
 * here. loadSkill binds the selected skill's modifiable settings to the panels by rank and stores
 * that rank on each SkillModifier as its gui id, so change events that the SkillManager sends to
 * listenEvent can find their panel again. updateGraphic recomputes every shown value from the
 * SkillManager, while save, reset and respe tie the window to stored state; the save caption turns
 * blue after a modifier change and white after a save or reset.
 */
package GUI;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;
import CustomListener.ListenerLink;

import Entity.GameCharacter;

import Enum.ModifierStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.TemplateEnum;

import Main.Storage;

import Skill.AbstractSkill;

import LanneTia.ModifierSetting;
import LanneTia.SkillManager;
import LanneTia.SkillModifier;

import Tools.Tools_2;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.impl.Hint;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;
import de.lessvoid.nifty.tools.SizeValue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Registered as a listener on the player's SkillManager, so modifier and xp changes arrive through
 * listenEvent.
 */
public class NiftyLanneTia extends NiftyWindow implements ListenerLink.ListenerInterface {

    /**
     * Holds exactly five ModPanels keyed 0 to 4, filled by the left panel builder. A key is the
     * rank of a ModifierSetting, and TreeMap iteration in ascending key order keeps the stat rows
     * in the same order as the panels.
     */
    private TreeMap<Integer, ModPanel> modList = new TreeMap<Integer, ModPanel>();
    /**
     * Filled in customBind with only the halo elements that were found; openAction and
     * updateGraphic hide them all before one is shown.
     */
    private ArrayList<Element> haloList = new ArrayList<Element>();
    /**
     * The XP bar panel is built this wide, and updateXpBar passes it to setValueW together with
     * the xp ratio.
     */
    private final int xpFullWidth = 272;

    private Element skillDesc;
    private Element skillImg;
    private Element markPanTooltip;
    private Element markDesc;
    /**
     * Caption element of the save button; its colour marks pending changes, blue after a modifier
     * event and white after save or reset.
     */
    private Element saveBut;
    private Element lvl;
    private Element xp;
    /**
     * Filled while the stats panel is built and read again by updateGraphic; list order gives the
     * row order of the classic stats.
     */
    private List<SkillStateEnum> classicModifier = new ArrayList<SkillStateEnum>();

    private PanelBuilder left;

    public NiftyLanneTia(final GameCharacter player) {
        // The id set by the superclass is reused below in the close button action and in the panel
        // ids.
        super("LanneTiaFrame", "0px", "0px");
        width("875px");
        height("620px");
        visible(false);
        panel(new PanelBuilder() {
            {
                childLayoutAbsolute();
                backgroundColor(Color.BLACK);
                alignLeft();
                x("323px");
                y("47px");
                width(xpFullWidth + "px");
                height((18) + "px");
                // Starts at 0% width, so the bar stays empty until updateXpBar resizes it.
                image(new ImageBuilder("panel_xp") {
                    {
                        x("0px");
                        y("0px");
                        imageMode("resize");
                        width("0%");
                        height("100%");
                        filename("Interface/Hud/HUD-xpBar.png");
                    }
                });
            }

        });

        image(new ImageBuilder("img_lanneTia") {
            {
                x("0px");
                y("0px");
                imageMode("Normal");
                childLayoutAbsolute();
                // The frame image depends on the template, e.g. a template named Guardian loads
                // GUI-lannetia_frame_guardian.png.
                filename("/Interface/Gui/LanneTia/GUI-lannetia_frame_" + player.getTemplateEnum().name().toLowerCase() + ".png");
            }
        });

        // The close action passes this window's id, so it toggles only this window.
        panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "761px", "9px", "26px", "26px"));

        text(new TextBuilder("txt_lvl") {
            {
                childLayoutCenter();
                textHAlignCenter();
                textVAlignCenter();
                font("Interface/Fonts/ChaosScore.fnt");
                x("448px");
                y("74px");
                text("12");
                color(Color.BLACK);
            }
        });

        {
            NiftyButton but = new NiftyButton("but_save", "103", "34", "saveLanneTia()", 1, "Save", false);
            but.x("31px");
            but.y("235px");
            panel(but);
        }
        {
            NiftyButton but = new NiftyButton("but_reset", "103", "34", "resetLanneTia()", 1, "Cancel", false);
            but.x("31px");
            but.y("275px");
            panel(but);
        }
        text(new TextBuilder("text_PointLeft") {
            {
                x("62px");
                y("380px");
                width("43px");
                font("Interface/Fonts/ChaosScore.fnt");
                textHAlignCenter();
                color(Color.BLACK);
                textVAlignCenter();
                text("1527");
            }
        });

        text(new TextBuilder("text_PointUsed") {
            {
                x("62px");
                y("468px");
                width("43px");
                font("Interface/Fonts/ChaosScore.fnt");
                textHAlignCenter();
                color(Color.BLACK);
                textVAlignCenter();
                text("256");
            }
        });


        // Counts skills so each icon gets its own row.
        int i = 0;
        for (final SkillEnum skill : player.getTemplateEnum().getSkills()) {
            final int row = i++;

            image(new ImageBuilder("img_" + skill.name()) {

                {
                    childLayoutCenter();
                    x("792px");
                    // Rows are 68px apart starting at 130px: row 0 sits at 130px, row 2 at 130 +
                    // 136 = 266px.
                    y((row * 68 + 130) + "px");
                    filename("/Interface/Skills/" + skill.name() + ".png");
                    interactOnMouseOver("resetFocusAndEvents()");

                    // The halo id is built from the skill name, and loadSkill, customBind and
                    // updateGraphic look it up by the same pattern. It starts hidden;
                    // updateGraphic shows only the current skill's halo.
                    image(new ImageBuilder("img_Halo_" + skill.name()) {

                        {
                            filename("Interface/Gui/LanneTia/GUI-lannetia_halo.png");
                            visible(false);
                            visibleToMouse(false);
                        }
                    });

                    // A transparent overlay covering 80% of the icon takes the click and hover
                    // effects, leaving the icon image itself unchanged.
                    panel(new PanelBuilder(skill.name() + "_effect") {

                        {

                            childLayoutOverlay();
                            valignCenter();
                            alignCenter();
                            width("80%");
                            height("80%");
                            backgroundColor("#0000");
                            // Clicking the transparent overlay calls loadSkill with the skill's
                            // enum name, which must match what getLanneTia().getSkill accepts.
                            interactOnClick("loadSkill(" + skill.name() + ")");

                            // On hover the overlay fades from fully transparent to #fff3 without
                            // looping; the end effect below runs the same fade in reverse.
                            onStartHoverEffect(new HoverEffectBuilder("colorPulsate") {

                                {
                                    effectParameter("period", "200");
                                    effectParameter("startColor", "#0000");
                                    effectParameter("endColor", "#fff3");
                                    effectParameter("cycle", "false");
                                }

                            });

                            onEndHoverEffect(new HoverEffectBuilder("colorPulsate") {

                                {
                                    effectParameter("period", "200");
                                    effectParameter("startColor", "#fff3");
                                    effectParameter("endColor", "#0000");
                                    effectParameter("cycle", "false");
                                }

                            });
                        }
                    });
                }
            });
        }


        // Built before main on purpose: the stats builder inside main iterates modList, which is
        // only filled here.
        left = new PanelBuilder("leftPanel_" + id) {

            {
                childLayoutVertical();
                width("300px");
                height("498px");
                x("458px");
                y("95px");

                // spacer above the mod panels
                panel(new PanelBuilder() {

                    {
                        childLayoutCenter();
                        height("26px");
                    }

                });

                // Creates five panels with ids 0 to 4; those ids are the keys and must cover every
                // rank a ModifierSetting can have, or loadSkill gets null from modList.
                for (int i = 0; i < 5; i++) {
                    ImageBuilder b = new ImageBuilder("rune_" + i) {

                        {
                            x("8px");
                            y("5px");
                            filename("Interface/Gui/LanneTia/GUI-lannetia_rune_on.png");
                        }
                    };
                    ModPanel panel = new ModPanel(i, "mod" + i, b);
                    modList.put(i, panel);
                    panel(panel);
                }
            }
        };

        // Main area: skill title image, description, mark block and a panel of stat rows.
        main = new PanelBuilder("mainPanel_" + id) {

            {

                childLayoutAbsolute();
                width("300px");
                height("498px");
                x("153px");
                y("95px");

                // Default title image; loadSkill replaces it and updateGraphic resizes it when the
                // mark applies.
                image(new ImageBuilder("img_skill") {

                    {
                        childLayoutAbsolute();
                        x("0px");
                        y("17px");
                        imageMode("Normal");
                        height("113");
                        filename("Interface/Gui/LanneTia/SkillsTitle/Guardian/GUI-lannetia_ExaltedStrikes.png");
                    }
                });


                text(new TextBuilder("text_desc") {

                    {
                        x("6px");
                        y("143px");
                        width("300px");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        color(Color.BLACK);
                        textVAlignTop();
                        textHAlignCenter();
                        wrap(true);
                        text("Test de description de skill, need un zoli text bien long pour le wrap !!\n"
                                + "Test de description de skill, need un zoli text bien long pour le wrap !!\n"
                                + "Test de description de skill, need un zoli text bien long pour le wrap !!");
                    }
                });

                // Shown only when the mark's linked skill is the current one; updateGraphic sets
                // its text.
                text(new TextBuilder("mark_desc") {

                    {
                        x("6px");
                        y("316px");
                        width("300px");
                        font("Interface/Fonts/ChaosDialog.fnt");
                        color(Color.WHITE);
                        textVAlignTop();
                        textHAlignCenter();
                        wrap(true);
                        text("Test de description de skill, need un zoli text bien long pour le wrap !!\n"
                                + "Test de description de skill, need un zoli text bien long pour le wrap !!");
                    }
                });

                // Hover target for the mark hint; updateGraphic overwrites the hintText parameter
                // with the mark's description.
                panel(new PanelBuilder("pan_markTooltip") {

                    {
                        childLayoutCenter();
                        width("38");
                        height("38");
                        x("131");
                        y("268");
                        backgroundColor("#0000");

                        onHoverEffect(new HoverEffectBuilder("hint") {

                            {
                                effectParameter("hintText", "tooltip text");
                                effectParameter("hintDelay", "0");
                                effectParameter("offsetX", "right");
                            }
                        });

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


                panel(new PanelBuilder() {

                    {
                        childLayoutAbsolute();
                        imageMode("Normal");
                        width("270px");
                        height("104px");
                        x("17px");
                        y("373px");

                        int i = 0;
                        // Cleared first so building the panel again does not duplicate the seven
                        // entries.
                        classicModifier.clear();
                        classicModifier.add(SkillStateEnum.Power);
                        classicModifier.add(SkillStateEnum.Energy);
                        classicModifier.add(SkillStateEnum.Cooldown);
                        classicModifier.add(SkillStateEnum.Range);
                        classicModifier.add(SkillStateEnum.Radius);
                        classicModifier.add(SkillStateEnum.Mastery);
                        classicModifier.add(SkillStateEnum.Length);

                        for (final SkillStateEnum m : classicModifier) {
                            final int row = i++;

                            text(new TextBuilder("txtClassic_" + m.name()) {

                                {
                                    childLayoutCenter();
                                    textHAlignLeft();
                                    textVAlignCenter();
                                    font("Interface/Fonts/ChaosDialog.fnt");
                                    x("0px");
                                    // Rows are 16px apart, so the seven rows cover y = 0 to 96px
                                    // inside the 104px panel.
                                    y((row * 16) + "px");
                                    text(m.name());
                                    color(NiftyModule.goldColor);
                                }
                            });
                            text(new TextBuilder("txtClassic_bonus_" + m.name()) {

                                {
                                    childLayoutCenter();
                                    textHAlignLeft();
                                    textVAlignCenter();
                                    font("Interface/Fonts/ChaosDialog.fnt");
                                    x("90");
                                    y((row * 16) + "px");
                                    text("N/A");
                                    color(Color.WHITE);
                                }
                            });
                        }

                        int j = 0;
                        // modList already holds the five panels here, giving five name and bonus
                        // rows next to the classic stats.
                        for (final ModPanel m : modList.values()) {
                            final int row = j++;

                            text(new TextBuilder("text_name_" + m.getModId()) {

                                {
                                    x("140");
                                    y((row * 16) + "px");
                                    font("Interface/Fonts/ChaosDialog.fnt");
                                    color(NiftyModule.goldColor);
                                    textHAlignLeft();
                                    textVAlignCenter();
                                    text("testMod_" + m.getModId() + " : ");
                                }
                            });

                            text(new TextBuilder("text_bonus_" + m.getModId()) {

                                {
                                    x("230");
                                    y((row * 16) + "px");
                                    font("Interface/Fonts/ChaosDialog.fnt");
                                    color(Color.WHITE);
                                    textHAlignLeft();
                                    textVAlignCenter();
                                    text("100%");
                                }
                            });
                        }
                    }
                });
            }
        };

        // Left panel is added before main, matching the order they were built in.
        panel(left);
        panel(main);

    }

    /**
     * Persists the skill manager through the client game manager, then resets the caption to white
     * to show nothing is pending.
     */
    public void save() {
        Storage.getClientSideGameManager().saveSkillManager();

        TextRenderer r = ((TextRenderer) saveBut.getRenderer(TextRenderer.class));
        r.setColor(Color.WHITE);
    }

    /**
     * Queued through Storage.app.enqueue instead of called directly, so the tooltip update runs
     * when the app works through its queue.
     */
    public void updateSkillToolTip() {

        Storage.app.enqueue(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                Storage.getNiftyManager().updateSkillTooltip();
                return null;
            }
        });
    }

    /**
     * Queued like the tooltip update; the ratio is xp over max xp, e.g. 50 of 200 xp gives 0.25 of
     * the 272px width.
     */
    public void updateXpBar() {

        Storage.app.enqueue(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    // The float cast makes this a floating-point division, so a max xp of zero
                    // yields Infinity or NaN instead of throwing.
                    Storage.getNiftyManager().hudScreenController.setValueW(xp,
                            (float) NiftyLanneTia.this.getLanneTia().getXp() / NiftyLanneTia.this.getLanneTia().getMaxXp(), xpFullWidth);

                } catch (Exception e) {
                    // Any failure, such as xp not yet bound, is only logged and the bar keeps its
                    // old width.
                    tl("updateXpBar() : cannot updateXpBar");
                }
                return null;
            }
        });
    }

    @Override
    public void openAction() {
        runSoundFromController("window_lannetia_open");

        for (Element e : haloList) {
            e.setVisible(false);
        }
        updateGraphic();
        reset();
    }

    /**
     * Resets spent points, saves right away, and reloads the current skill so the panels show the
     * new values.
     */
    public void respe() {
        getLanneTia().respe();
        save();
        loadSkill(getLanneTia().getGui_CurrentSkill().getName());
    }

    /**
     * Restores the SkillManager from the saved player's network data, throwing away unsaved
     * training, then reloads the current skill and clears the pending marker on the caption.
     */
    public void reset() {
        getLanneTia().setWithNetworkData(NiftyModule.savablePlayer.getSavableLanneTia().getNetWorkData());
        loadSkill(getLanneTia().getGui_CurrentSkill().getName());
        TextRenderer r = ((TextRenderer) saveBut.getRenderer(TextRenderer.class));
        r.setColor(Color.WHITE);
    }

    /**
     * g is a panel index 0 to 4; the modifier comes from the panel's binding set in loadSkill, so
     * these calls need a skill loaded first.
     */
    public void trainToMax(int g) {
        getLanneTia().setSpeToMax(modList.get(g).getE());
    }

    public void train(int g) {
        getLanneTia().train(modList.get(g).getE());
    }

    public void unTrain(int g) {
        getLanneTia().unTrain(modList.get(g).getE());
    }

    /**
     * Called from customBind; events then arrive in listenEvent.
     */
    public void listenToLanneTia() {
        getLanneTia().addListener(this);
    }

    /**
     * Switches the window to a skill: sets it as the SkillManager's current skill, swaps title and
     * description, binds each modifiable setting to the panel of its rank, then calls
     * updateGraphic.
     */
    public void loadSkill(String skillName) {

        // Hides the previous skill's halo before the current skill changes, since the element name
        // is built from that skill.
        if (getLanneTia().getGui_CurrentSkill() != null) {
            Element e = screen.findElementByName("img_Halo_" + getLanneTia().getGui_CurrentSkill().getName());
            e.setVisible(false);
        }
        final AbstractSkill skill = getLanneTia().getSkill(skillName);
        getLanneTia().setGui_CurrentSkill(skill);

        // The title path uses the saved player's template index, so a skill without a title image
        // for that template throws here.
        try {
            ((ImageRenderer) skillImg.getRenderer(ImageRenderer.class)).setImage
                    (nifty.createImage("Interface/Gui/LanneTia/SkillsTitle/"+TemplateEnum.values()[NiftyModule.savablePlayer.getTemplate()].name()+"/GUI-lannetia_" + skillName + ".png", false));
        } catch (Exception e) {
            // Falls back to the default title image so the window still shows a title.
            tl("loadSkill() : skillTitle img not found", Level.WARNING);
            ((ImageRenderer) skillImg.getRenderer(ImageRenderer.class)).setImage
                    (nifty.createImage("Interface/Gui/LanneTia/SkillsTitle/Guardian/GUI-lannetia_ExaltedStrikes.png", false));
        }
        ((TextRenderer) skillDesc.getRenderer(TextRenderer.class)).setText(skill.getSkillEnum().getDesc());

        // Every panel is switched off first, so a rank this skill does not use stays off instead
        // of keeping the last skill's data.
        for (ModPanel panel : modList.values()) {
            panel.setOff();
        }

        for (ModifierSetting c : skill.getSkillEnum().getSettings().values()) {
            if (c.isModifiable()) {
                SkillStateEnum modifier = c.getSkillStateEnum();
                SkillModifier mod = Storage.getPlayer().getSkillManager().getMod(skill.getName(), modifier);
                // The setting's rank chooses the panel, e.g. rank 2 fills modList key 2.
                ModPanel panel = modList.get(c.getRank());
                panel.setE(modifier);
                // Storing the rank on the modifier lets listenEvent and updateGraphic find this
                // panel from the modifier alone.
                mod.setGuiId(c.getRank());
                panel.adaptText(modifier, skillName);
                float bonus = getLanneTia().getBonus(skill, modifier);
                float val = getLanneTia().getValue(skill, modifier);
                // Power values are shown as magnitudes, so a value of -40 displays as 40.
                if (modifier == SkillStateEnum.Power) {
                    bonus = Math.abs(bonus);
                    val = Math.abs(val);
                }

                int nextCost = (int) mod.getCostNextP();
                panel.update(modifier.name(), bonus, mod.getSkillEnum().getSettings().get(modifier).getCoefBonus(), mod.getSpe(), NiftyModule.goldColor, val, nextCost);
            }
        }
        updateGraphic();
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {

        listenToLanneTia();

        this.screen = screen;
        this.nifty = nifty;
        lvl = screen.findElementByName("txt_lvl");
        skillImg = screen.findElementByName("img_skill");
        skillDesc = screen.findElementByName("text_desc");
        markPanTooltip = screen.findElementByName("pan_markTooltip");
        markDesc = screen.findElementByName("mark_desc");
        // The save button's caption element is looked up, not the button, because only its text
        // colour changes.
        saveBut = screen.findElementByName("but_save_caption");
        xp = screen.findElementByName("panel_xp");

        // Only halos found on screen are kept, so a missing icon does not add null to haloList.
        for (SkillEnum se : getLanneTia().getTemplateEnum().getSkills()) {
            Element e = screen.findElementByName("img_Halo_" + se.name());
            if (e != null) {
                haloList.add(e);
            }
        }

        for (ModPanel p : modList.values()) {
            p.customBind(nifty, screen);
        }

        setGuiPointUsed(getLanneTia().getPointUsed());
        setGuiPointLeft(getLanneTia().getPointLeft());

        // Starts on the skill at index 1 of the SkillManager.
        loadSkill(getLanneTia().getSkill(1).getName());
    }

    @Override
    public <T> void listenEvent(AbstractListenerEvent<T> ale) {
        if (ale != null) {
            CustomStateEvent cse = (CustomStateEvent) ale;
            // Events named xp carry no modifier; for them updateGraphic alone refreshes level and
            // XP bar.
            if (!cse.getName().equalsIgnoreCase("xp")) {
                SkillModifier mod = (SkillModifier) cse.getOwner();
                SkillStateEnum modifier = mod.getSkillStateEnum();
                ModPanel p = modList.get(mod.getGuiId());
                AbstractSkill skill = getLanneTia().getSkill(mod.getSkillEnum().name());
                Float val = getLanneTia().getValue(skill, modifier);
                float bonus = getLanneTia().getBonus(skill, modifier);


                // The spe level comes from the event's new value, e.g. a new value of 3.0 shows as
                // 3.
                p.update(mod.getSkillStateEnum().name(), bonus, mod.getSkillEnum().getSettings().get(modifier).getCoefBonus(), ((Float) cse.getNewInfo()).intValue(), NiftyModule.goldColor, val,(int) mod.getCostNextP());
                TextRenderer r = ((TextRenderer) saveBut.getRenderer(TextRenderer.class));
                // Marks unsaved changes; save and reset set the caption back to white.
                r.setColor(NiftyModule.blueColor);
            }
        }
        // Runs for every event so points left, colours and the mark block follow each change.
        updateGraphic();
    }

    /**
     * Recomputes everything shown for the current skill; it requires a current skill, as set by
     * loadSkill.
     */
    public void updateGraphic() {
        final AbstractSkill curSkill = getLanneTia().getGui_CurrentSkill();
        setGuiPointUsed(getLanneTia().getPointUsed());
        setGuiPointLeft(getLanneTia().getPointLeft());

        // The mark skill is read from the player's skill slot at index -4.
        SkillEnum mark = Storage.getPlayer().getSkillByIndex(-4).getSkillEnum();
        // The mark counts as active when its effect's linked skill names the current skill.
        boolean markActive = SkillEnum.valueOf(mark.getEffect().getEffectDefinition().getLinkedSkill()) == curSkill.getSkillEnum();

        if (markActive) {
            // With the mark active the title image grows to 307x358 to include the mark art;
            // otherwise it returns to 300x113.
            skillImg.setConstraintHeight(new SizeValue("358"));
            skillImg.setConstraintWidth(new SizeValue("307"));
        } else {
            skillImg.setConstraintHeight(new SizeValue("113"));
            skillImg.setConstraintWidth(new SizeValue("300"));
        }
        // The parent is laid out again so the new size constraints take effect.
        skillImg.getParent().layoutElements();

        if (markActive) {
            // Takes the first Hint effect of the tooltip panel and changes its hintText to the
            // mark's description.
            Effect tt = ((Effect) markPanTooltip.getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0));
            tt.getParameters().put("hintText", mark.getDesc());
            markPanTooltip.show();
            markDesc.show();
        } else {
            markPanTooltip.hide();
            markDesc.hide();
        }
        ((TextRenderer) markDesc.getRenderer(TextRenderer.class)).setText("The " + mark.getDisplayName() + " relies on the " + curSkill.getSkillEnum().getDisplayName() + "'s modifier : " + mark.getEffect().getEffectDefinition().getSkillStateEnum().name().toUpperCase());

        ((TextRenderer) lvl.getRenderer(TextRenderer.class)).setText("" + (int) getLanneTia().getBookLvl());
        // Level text is set just above; the XP bar follows through the queued update.
        updateXpBar();

        for (SkillStateEnum sse : classicModifier) {
            
            // Only the null check uses the skill's own value; the shown number comes from the
            // SkillManager's value for the skill.
            Float val = curSkill.getValue(sse);

            TextRenderer text = ((TextRenderer) screen.findElementByName("txtClassic_bonus_" + sse.name()).getRenderer(TextRenderer.class));
            TextRenderer nameRend = ((TextRenderer) screen.findElementByName("txtClassic_" + sse.name()).getRenderer(TextRenderer.class));
            if (val != null) {
                float valToShow = Math.abs(getLanneTia().getValue(curSkill, sse).floatValue());
                String unit = sse.getUnit();
                // Values with unit s are divided by 1000 and cut with one digit, e.g. 2500 becomes
                // 2.5 then gets the s unit.
                if (sse.getUnit().equalsIgnoreCase("s")) {
                    text.setText("" + Tools_2.fCut(valToShow / 1000f, 1) + unit);
                } else {
                    text.setText("" + Tools_2.fCut(valToShow) + unit);
                }

                // A zero value greys out the whole row; a non-zero one shows gold name and white
                // value.
                if (valToShow == 0f) {
                    nameRend.setColor(NiftyModule.grayColor);
                    text.setColor(NiftyModule.grayColor);
                } else {
                    nameRend.setColor(NiftyModule.goldColor);
                    text.setColor(Color.WHITE);
                }
            } else {
                text.setText("0");
                nameRend.setColor(NiftyModule.grayColor);
                text.setColor(NiftyModule.grayColor);
            }
        }

        // All halos are hidden before the current skill's halo is shown, so only one is ever
        // visible.
        for (Element e : haloList) {
            e.setVisible(false);
        }

        if (getLanneTia().getGui_CurrentSkill() != null) {
            Element e = screen.findElementByName("img_Halo_" + getLanneTia().getGui_CurrentSkill().getName());
            if (e != null) {
                e.setVisible(true);
            }
        }

        // Only modifiable settings have a panel, so the others are skipped.
        for (ModifierSetting c : getLanneTia().getGui_CurrentSkill().getSkillEnum().getSettings().values()) {
            if (!c.isModifiable()) {
                continue;
            }
            SkillStateEnum modifier = c.getSkillStateEnum();
            SkillModifier mod = getLanneTia().getMod(getLanneTia().getGui_CurrentSkill().getName(), modifier);

            // The panel comes from the gui id stored by loadSkill, not from the setting's rank.
            ModPanel p = modList.get(mod.getGuiId());

            if (mod.getSkillEnum().equals(getLanneTia().getGui_CurrentSkill().getSkillEnum())) {
                // The ACTIVE state selects the look: 1 trainable, 0 off in black, -1 off in grey;
                // other values leave the panel unchanged.
                switch (mod.getValue(ModifierStateEnum.ACTIVE).intValue()) {
                    case 1:
                        // A spe of 10 counts as fully trained and is shown gold.
                        if (mod.getSpe() == 10) {
                            p.setFull();
                            p.setColor(NiftyModule.goldColor);
                            break;
                        }
                        // When the next level costs more than the points left the panel turns red;
                        // setCant gets true only while nothing is trained yet.
                        if (getLanneTia().getPointLeft() < mod.getCostNextP()) {
                            p.setCant(mod.getSpe() == 0);
                            p.setColor(NiftyModule.redColor);
                            break;
                        }
                        p.setOn();
                        // At spe 0 there is nothing to untrain, so the minor button is hidden and
                        // the panel stays white.
                        if (mod.getSpe() == 0) {
                            p.hideMinorButton();
                            p.setColor(Color.WHITE);
                        } else {

                            p.setColor(NiftyModule.goldColor);
                        }
                        break;
                    // Inactive modifier: panel off in black.
                    case 0:
                        p.setOff();
                        p.setColor(Color.BLACK);
                        break;
                    // Modifier state -1: panel off in grey.
                    case -1:
                        p.setOff();
                        p.setColor(NiftyModule.grayColor);
                        break;
                }

            }
        }

    }

    /**
     * The float is cast to int, so 12.9 points shows as 12.
     */
    public void setGuiPointUsed(float value) {
        ((TextRenderer) screen.findElementByName("text_PointUsed").getRenderer(TextRenderer.class)).setText("" + (int) value);
    }

    public void setGuiPointLeft(float value) {
        ((TextRenderer) screen.findElementByName("text_PointLeft").getRenderer(TextRenderer.class)).setText("" + (int) value);
    }

    /**
     * Not cached: each call reads the current player's SkillManager through Storage.
     */
    public SkillManager getLanneTia() {
        return Storage.getPlayer().getSkillManager();
    }

    /**
     * Returns the modifier bound to panel id by the last loadSkill.
     */
    public SkillStateEnum getSkillStateEnumFromGUIMod(int id) {
        return modList.get(id).getE();
    }
}
