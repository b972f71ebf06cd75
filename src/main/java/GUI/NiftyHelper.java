/*
 * Builds a hidden advisor window holding a difficulty star, a difficulty caption and four labelled
 * progress bars, then refreshes them from the current player's stats. customBind must run before
 * any refresh, because it stores the screen and looks up the star and caption elements that
 * updateHelperScreen writes to. A refresh happens on every open, and on each Observer notification
 * while the window is visible. Each bar's width and hover hint come from updateProgressImg, which
 * scales a stat value against its cap.
 */
package GUI;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.TemplateEnum;

import Main.Storage;

import Manager.GameManager;

import Tools.Tools_2;

import com.jme3.math.FastMath;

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
import de.lessvoid.nifty.layout.align.HorizontalAlign;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.SizeValue;

import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class NiftyHelper extends NiftyWindow implements Observer  {
    private Element star;
    private Element difficulty_text;
    private Element difficulty;
    /**
     * Full bar width in pixels, used both when building each bar and as the upper clamp when
     * resizing it.
     */
    private final int barOriginalWidth=128;
    private LinkedHashMap<String, Element> panIDList = new LinkedHashMap<>();


    public NiftyHelper() {
        super("HelperFrame", "WEAPONS MASTER", "Dalanas 'Fearless' Morth", "", "0", "0");
        super.backgroundImage("Interface/Gui/GUI-Advisor_frame.png");
        visible(false);
        // Absolute layout makes the x and y values in the builders below act as fixed pixel
        // positions inside the frame.
        main.childLayoutAbsolute();
        
        //stars
        main.image(new ImageBuilder("star_image_"+id) {{
            x("119");
            y("28");
            width("62");
            height("62");
            imageMode("Normal");
            filename("/Interface/Gui/Map/GUI-star_diff1.png");
            
             // The hint starts empty; updateHelperScreen fills in the difficulty name later.
             onHoverEffect(new HoverEffectBuilder("hint") {
                        {
                            // The empty hint text is replaced with the difficulty name on each
                            // refresh.
                            effectParameter("hintText", "");
                            effectParameter("hintDelay", "0");
                            effectParameter("offsetX", "right");
                        }
                    });
        }});

        //difficulty_txt
        main.text(new TextBuilder("difficulty_txt_" + id) {
            {
                x("0");
                y("90");
                width("100%");
                height("25");
                wrap(true);
                text("difficulty_txt_");
                font("Interface/Fonts/ChaosTitle15.fnt");
                alignCenter();
                textHAlignCenter();
                textVAlignCenter();
            }
        });


        
        // progress pan
        addProgressPan(id + "_progress_MAIN", TemplateEnum.Priest.getMainStat(), 170);
        addProgressPan(id + "_progress_AF", ObjectStateEnum.AF, 210);
        addProgressPan(id + "_progress_RESMAG", ObjectStateEnum.RESMAG, 250);
        addProgressPan(id + "_progress_RESPHY", ObjectStateEnum.RESPHY, 290);


    }

    /**
     * Adds a centred full-width label and, at x 87, a 30-pixel-high holder with a 5-pixel bar at
     * its bottom. The bar is named by the given id, so updateProgressImg can resize it, and it
     * reads the hint from the holder, its parent.
     */
    public final void addProgressPan(String id, ObjectStateEnum stat, int y) {
        main.text(new TextBuilder(id + "_TEXT") {
            {
                x("0");
                y("" + (y-3));
                width("100%");
                height("25");
                text(stat.getDisplayText());
                font("Interface/Fonts/ChaosTitle15.fnt");
                alignCenter();
                textHAlignCenter();
                textVAlignCenter();
            }
        });
        main.panel(new PanelBuilder() {

            {
                x("87");
                y("" + (y-3));
                childLayoutAbsolute();
                width("" + barOriginalWidth);
                height("30");
                alignLeft();

                panel(new PanelBuilder(id) {

                    {
                        x("0");
                        y("25");
                        width("" + barOriginalWidth);
                        height("5");
                        backgroundColor("#0fff");
                        alignCenter();
                        childLayoutAbsolute();
                    }
                });

                // This hover hint sits on the outer holder, which is why updateProgressImg reads
                // it through element.getParent().
                onHoverEffect(new HoverEffectBuilder("hint") {
                    {
                        effectParameter("hintText", "");
                        effectParameter("hintDelay", "0");
                        effectParameter("offsetX", "right");
                    }
                });
            }
        });

    }

    @Override
    public void openAction() {
        super.openAction();
        // Refreshing after the parent's open action means a window that was hidden during updates
        // still shows current values.
        updateHelperScreen();
    }

    /**
     * Updates the helper window with information about the current elements to
     * consider.
     */
    public void updateHelperScreen() {
        GameCharacter player = Storage.getPlayer();
        float maxLvl = GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY);
        float qa = player.getQA(player.simulateWeaponBonus((int) maxLvl), maxLvl, true);
        float qDef = player.getQDef(-1, maxLvl, true);
        // Book level divided by 15, clamped to 0..2 and truncated: book level 20 gives 1.33, so
        // index 1; book level 45 gives 3, clamped to 2.
        int difficultyLevel = (int) FastMath.clamp(player.getSkillManager().getBookLvl() / 15f, 0, 2);
        float overall = ((qa / (maxLvl * 25f + 750f) + qDef / (maxLvl * 25f + 750f)) / 1.5f);
        
        ObjectStateEnum mainStat = Storage.getPlayer().getTemplateEnum().getMainStat();
        // main stat label follows the player's template
        Element mainText = screen.findElementByName(id + "_progress_MAIN_TEXT");
        ((TextRenderer) mainText.getRenderer(TextRenderer.class)).setText(mainStat.getDisplayText());
        ((TextRenderer) mainText.getRenderer(TextRenderer.class)).setTextHAlign(HorizontalAlign.center);
        // Re-laying out the label and its parent makes the new text and centring take effect.
        mainText.layoutElements();
        mainText.getParent().layoutElements();
        // One cap, the calibration constant times the player's level, is shared by the main stat
        // and both resistances; AF uses the player's own AF cap instead.
        float statCap = GameManager.CALIB_maxPPPS * Storage.getPlayer().getLvl();
        // Each bar value is the item bonus for that stat at the player's level plus the player's
        // own value for the stat.
        float mainValue = Storage.getPlayer().getItemManager().getBonus(mainStat.getDisplayText(), Storage.getPlayer().getLvl()) + Storage.getPlayer().getValue(mainStat);
        updateProgressImg(id + "_progress_MAIN", mainValue, statCap);
        float afValue = Storage.getPlayer().getItemManager().getBonus(ObjectStateEnum.AF.getDisplayText(), Storage.getPlayer().getLvl()) + Storage.getPlayer().getValue(ObjectStateEnum.AF);
        updateProgressImg(id + "_progress_AF", afValue, Storage.getPlayer().getAfCap());
        float resPhyValue = Storage.getPlayer().getItemManager().getBonus(ObjectStateEnum.RESPHY.getDisplayText(), Storage.getPlayer().getLvl()) + Storage.getPlayer().getValue(ObjectStateEnum.RESPHY);
        updateProgressImg(id + "_progress_RESPHY", resPhyValue, statCap);
        float resMagValue = Storage.getPlayer().getItemManager().getBonus(ObjectStateEnum.RESMAG.getDisplayText(), Storage.getPlayer().getLvl()) + Storage.getPlayer().getValue(ObjectStateEnum.RESMAG);
        updateProgressImg(id + "_progress_RESMAG", resMagValue, statCap);


        //star
        ((ImageRenderer) star.getRenderer(ImageRenderer.class)).setImage(NiftyModule.nifty.createImage("/Interface/Gui/Map/GUI-star_diff" + (difficultyLevel + 1) + ".png", false));
        // The star image index is difficultyLevel + 1, so images diff1 to diff3 are used. The enum
        // needs at least three constants for index 2.
        String s = NiftyMap.DifficultyEnum.values()[difficultyLevel].name();
        ((Effect) star.getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText", s);
        
        //difficulty_txt
        ((TextRenderer) difficulty_text.getRenderer(TextRenderer.class)).setText(s);

        // buildWeaponBonus is given the player's current level, while the simulateWeaponBonus call
        // above is given maxLvl.
        player.buildWeaponBonus(player.getLvl());
    }

    /**
     * Updates the progress image
     * @param progressId progress image id
     * @param value value
     * @param max current max value
     */
    public void updateProgressImg(String progressId, float value, float max) {
        // Example: value 50 and max 200 give ratio 0.25, so the bar becomes 32 pixels wide. Any
        // ratio of 1 or more fills all 128 pixels.
        float ratio = (value / max);
        Element element = screen.findElementByName(progressId);
        // The lower bound of 1 keeps the bar at least 1 pixel wide even when the value is zero or
        // negative.
        float clamp = FastMath.clamp(barOriginalWidth * ratio, 1.0f, barOriginalWidth);
        // SizeValue takes a string, so the clamped width is truncated to whole pixels and
        // concatenated.
        element.setConstraintWidth(new SizeValue((int) clamp + ""));
        // The bar and its holder are re-laid out so the new width shows at once.
        element.layoutElements();
        element.getParent().layoutElements();
        ((Effect) element.getParent().getEffectManager().getEffects(EffectEventId.onHover, Hint.class).get(0)).getParameters().put("hintText", ((int) value + " / " + (int) max + "  (" + Tools_2.fCut(ratio * 100.0f, 1) + "%)"));
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        
        // The stored screen is used by every later findElementByName call in the refresh methods.
        this.screen = screen;
        this.nifty = nifty;
        
        
        // These names match the builder ids used in the constructor, so both depend on the same
        // id.
        star = screen.findElementByName("star_image_"+id);
        difficulty_text = screen.findElementByName("difficulty_txt_"+id);
        
    }
    
    @Override
    public void update(Observable o, Object arg) {
        // A hidden window skips the work; openAction refreshes it when it is next shown.
        if(isVisible()) {
            updateHelperScreen();
        }
    }
    

    public Element getStar() {
        return star;
    }

    /**
     * customBind overwrites this field, and updateHelperScreen writes its image and hint to
     * whatever element it holds.
     */
    public void setStar(Element star) {
        this.star = star;
    }

    public Element getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Element difficulty) {
        this.difficulty = difficulty;
    }

    
}
