/*
 * Builds one row of a mod panel on a Nifty screen, then drives its displayed values and state. The
 * constructor only declares elements (three buttons, an icon and text fields whose ids end in the
 * row id). customBind must then be given the built screen, so that the Element fields are looked
 * up by id; every setter and state method uses those fields. setE must also be called before
 * update, setBonus or setBase, because they read its unit. setOn, setOff, setCant and setFull
 * switch button and field visibility, cost color and rune image together.
 */
package GUI;

import Enum.SkillStateEnum;

import Tools.Tools_2;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

class ModPanel extends PanelBuilder {

    private String name;
    private Object mod;
    private Element modName;
    private Element base;
    private Element bonus;
    private Element spe;
    private Element cost;
    private Element centerTextName;
    private Element centerValue;
    /**
     * butL holds the butMinor_ button, butP holds butMajor_ and butM holds butMax_.
     */
    private Element butP, butM, butL;
    private Element rune;
    private Element desc;
    private int id;
    /**
     * Its getUnit value decides whether numbers are shown as seconds or as plain values.
     */
    private SkillStateEnum e;
    /**
     * These static images are created when the class is first initialised, so NiftyModule.nifty
     * must already exist by then.
     */
    public static final NiftyImage img_runeOn = NiftyModule.nifty.createImage("Interface/Gui/LanneTia/GUI-lannetia_rune_on.png", false);
    public static final NiftyImage img_runeOff = NiftyModule.nifty.createImage("Interface/Gui/LanneTia/GUI-lannetia_rune_off.png", false);
    public static final NiftyImage img_runeCant = NiftyModule.nifty.createImage("Interface/Gui/LanneTia/GUI-lannetia_rune_cant.png", false);
    public static final NiftyImage img_runeFull = NiftyModule.nifty.createImage("Interface/Gui/LanneTia/GUI-lannetia_rune_full.png", false);

    public ModPanel(int id, String name, ImageBuilder iconImg) {
        super(name);

        this.name = name;
        this.id = id;

        childLayoutAbsolute();
        height("94");
        width("100%");

        // For id 3, the buttons are butMinor_3, butMajor_3 and butMax_3, and they call
        // minorMethod(3), majorMethod(3) and maxMethod(3), so the controller knows which row was
        // clicked.
        panel(new NiftyButton("butMinor_" + id, "minorMethod(" + id + ")", 5, "217", "10", "26", "26"));
        panel(new NiftyButton("butMajor_" + id, "majorMethod(" + id + ")", 6, "244", "10", "26", "26"));
        panel(new NiftyButton("butMax_" + id, "maxMethod(" + id + ")", 7, "271", "10", "26", "26"));

        image(iconImg);

        text(new TextBuilder("modName_" + id) {
            {
                x("44px");
                y("10px");
                font("Interface/Fonts/ChaosTitle15.fnt");
                color(NiftyModule.goldColor);
                textHAlignLeft();
                textVAlignTop();
                text(name);
            }
        });

        text(new TextBuilder("spe_" + id) {
            {
                x("170px");
                y("14px");
                font("Interface/Fonts/ChaosDialog_bold.fnt");
                color(Color.WHITE);
                textHAlignRight();
                textVAlignTop();
                text(name);
            }
        });


        text(new TextBuilder("desc_" + id) {
            {
                x("37px");
                y("35px");
                width("260px");
                font("Interface/Fonts/ChaosDialog.fnt");
                color(Color.BLACK);
                textHAlignLeft();
                valignCenter();
                wrap(true);
                text("Un text de blabla pour check la longueur Un text de blabla pour check la longueur");
            }
        });

        text(new TextBuilder("base_" + id) {
            {
                x("83px");
                y("72px");
                font("Interface/Fonts/ChaosDialog.fnt");
                color(NiftyModule.blueColor);
                textHAlignRight();
                valignCenter();
                text(name);
            }
        });

        text(new TextBuilder("bonus_" + id) {
            {
                x("171px");
                y("72px");
                font("Interface/Fonts/ChaosDialog.fnt");
                color(NiftyModule.blueColor);
                textHAlignRight();
                valignCenter();
                text(name);
            }
        });

        text(new TextBuilder("cost_" + id) {
            {
                x("257px");
                y("72px");
                font("Interface/Fonts/ChaosDialog.fnt");
                color(NiftyModule.blueColor);
                textHAlignRight();
                valignCenter();
                text(name);
            }
        });
    }

    /**
     * Blanks the three value fields without hiding them.
     */
    public void hideValue() {
        setText(bonus, "");
        setText(base, "");
        setText(cost, "");
    }

    /**
     * The bonus field shows bonusT + currentBonus, while the centre value shows only the size of
     * currentBonus. For example, bonusT 5 and currentBonus -2 give a bonus field of 3 and a centre
     * value of 2. The centre name takes the given color and the centre value is reset to white.
     */
    public void update(String nameT, float base, float bonusT, float speT, Color color, float currentBonus, int cost) {
        setModName(nameT);
        setBonus(bonusT + currentBonus);
        setSpe(speT);
        setColor(color);
        setBase(base);
        setCost(cost);
        float bonus = Math.abs(currentBonus);

        setText(getCenterTextNameElement(), nameT);

        // The check ignores case, so a unit of "S" is also treated as milliseconds to convert.
        if (e.getUnit().equalsIgnoreCase("s")) {
            setText(getCenterValueElement(), getValueToSecond(bonus), e.getUnit());
        } else {
            setText(getCenterValueElement(), Tools_2.fCut(bonus), e.getUnit());
        }

        ((TextRenderer) getCenterTextNameElement().getRenderer(TextRenderer.class)).setColor(color);
        ((TextRenderer) getCenterValueElement().getRenderer(TextRenderer.class)).setColor(Color.WHITE);
    }

    /**
     * rune_, text_name_ and text_bonus_ are not built by this class; they are found with the same
     * id-suffix scheme. If an id is not on the screen, the field stays null until a later call
     * uses it.
     */
    public void customBind(Nifty nifty, Screen screen) {
        modName = screen.findElementByName("modName_" + getModId());
        spe = screen.findElementByName("spe_" + getModId());

        base = screen.findElementByName("base_" + getModId());
        bonus = screen.findElementByName("bonus_" + getModId());
        cost = screen.findElementByName("cost_" + getModId());

        centerTextName = screen.findElementByName("text_name_" + getModId());
        centerValue = screen.findElementByName("text_bonus_" + getModId());

        butL = screen.findElementByName("butMinor_" + getModId());
        butP = screen.findElementByName("butMajor_" + getModId());
        butM = screen.findElementByName("butMax_" + getModId());

        rune = screen.findElementByName("rune_" + getModId());
        desc = screen.findElementByName("desc_" + getModId());
    }

    public void showAllButton() {
        butL.setVisible(true);
        butP.setVisible(true);
        butM.setVisible(true);
    }

    public void hideAllButton() {
        butL.setVisible(false);
        butP.setVisible(false);
        butM.setVisible(false);
    }

    public void hideMinorButton() {
        this.butL.setVisible(false);
    }

    /**
     * Despite the name, this leaves the minor button shown and hides the major and max buttons.
     */
    public void hideMajorButton() {
        butP.setVisible(false);
        butM.setVisible(false);
        butL.setVisible(true);
    }

    //region SETTER
    public void setFull() {
        // At full, only the minor button stays visible, bonus and cost are hidden, and the rune
        // shows the full image.
        hideMajorButton();
        spe.setVisible(true);
        bonus.setVisible(false);
        desc.setVisible(true);
        cost.setVisible(false);

        setRune(2);
    }

    /**
     * Cost turns red and the major and max buttons are hidden. When showL is true, the minor
     * button is hidden too, leaving no button visible; the rune shows the cant image.
     */
    public void setCant(boolean showL) {        
        ( (TextRenderer) cost.getRenderer(TextRenderer.class)).setColor(NiftyModule.redColor);
        
        spe.setVisible(true);
        desc.setVisible(true);
        bonus.setVisible(true);
        cost.setVisible(true);
        hideMajorButton();
        
        if(showL){
            hideMinorButton();
        }
        
        setRune(0);
    }

    /**
     * Restores the blue cost color, shows every field and all three buttons, and sets the rune to
     * on.
     */
    public void setOn() {
        ( (TextRenderer) cost.getRenderer(TextRenderer.class)).setColor(NiftyModule.blueColor);
        
        spe.setVisible(true);
        desc.setVisible(true);
        bonus.setVisible(true);
        cost.setVisible(true);

        showAllButton();
        setRune(1);
    }

    /**
     * Greys the name, spe and centre texts, hides the buttons and sets the rune to off. Field
     * visibility is left unchanged, so fields hidden by setFull stay hidden.
     */
    public void setOff() {

        setColor(NiftyModule.grayColor);

        hideAllButton();


        setRune(-1);

        ((TextRenderer) (TextRenderer) getCenterTextNameElement().getRenderer(TextRenderer.class)).setColor(NiftyModule.grayColor);
        ((TextRenderer) (TextRenderer) getCenterValueElement().getRenderer(TextRenderer.class)).setColor(NiftyModule.grayColor);
    }

    /**
     * Only state.getDesc() is used; the description replaces the desc text.
     */
    public void adaptText(SkillStateEnum state, String neededSt) {
        ((TextRenderer) (TextRenderer) this.desc.getRenderer(TextRenderer.class)).setText(state.getDesc());
    }
    //endregion

    //region GETTER
    public int getModId() {
        return id;
    }

    public void setModId(int id) {
        this.id = id;
    }

    public Element getCenterTextNameElement() {
        return centerTextName;
    }

    public void setCenterTextNameElement(Element centerElementName) {
        this.centerTextName = centerElementName;
    }

    public Element getCenterValueElement() {
        return centerValue;
    }

    public void setCenterValueElement(Element centerElementValue) {
        this.centerValue = centerElementValue;
    }


    //endregion

    //region TOOL   
    public String getValueToSecond(float valueInMillis) {
        // Milliseconds are divided by 1000 as a float before Tools_2.fCut formats them with 1 as
        // its second argument; 2500 becomes 2.5.
        return Tools_2.fCut(valueInMillis / 1000, 1);
    }

    public void setText(Element e, Object o) {
        setText(e, o, "");
    }

    /**
     * Builds the text by string concatenation: setCost(12) shows "12", and a null value would show
     * "null" followed by the unit.
     */
    public void setText(Element e, Object o, String unit) {
        ((TextRenderer) (TextRenderer) e.getRenderer(TextRenderer.class)).setText("" + o + unit);
    }

    /**
     * Only the name and spe texts change color; base, bonus and cost keep their own colors.
     */
    public void setColor(Color color) {
        ((TextRenderer) modName.getRenderer(TextRenderer.class)).setColor(color);
        ((TextRenderer) spe.getRenderer(TextRenderer.class)).setColor(color);
    }

    public void setModName(String name) {
        setText(modName, name);
    }

    public void setBonus(float bonus) {
        // Base and bonus use the same branch: a unit of "s" shows seconds converted from
        // milliseconds, and any other unit shows the value as formatted by Tools_2.fCut.
        if (e.getUnit().equalsIgnoreCase("s")) {
            setText(this.bonus, getValueToSecond(bonus), e.getUnit());
        } else {
            setText(this.bonus, Tools_2.fCut(bonus), e.getUnit());
        }
    }

    public void setBase(float base) {
        if (e.getUnit().equalsIgnoreCase("s")) {
            setText(this.base, getValueToSecond(base), e.getUnit());
        } else {
            setText(this.base, Tools_2.fCut(base), e.getUnit());
        }
    }

    public void setSpe(float spe) {
        // The cast truncates, so 7.9 shows "7/10".
        setText(this.spe, "" + (int) spe + "/10");
    }

    /**
     * -1 selects off, 0 cant, 1 on and 2 full; any other value falls back to off.
     */
    public void setRune(int state) {
        switch (state) {
            case -1:
                ((ImageRenderer) rune.getRenderer(ImageRenderer.class)).setImage(img_runeOff);
                break;
            case 0:
                ((ImageRenderer) rune.getRenderer(ImageRenderer.class)).setImage(img_runeCant);
                break;
            case 1:
                ((ImageRenderer) rune.getRenderer(ImageRenderer.class)).setImage(img_runeOn);
                break;
            case 2:
                ((ImageRenderer) rune.getRenderer(ImageRenderer.class)).setImage(img_runeFull);
                break;
            default:
                ((ImageRenderer) rune.getRenderer(ImageRenderer.class)).setImage(img_runeOff);
        }
    }

    public void setCost(int cost) {
        setText(this.cost, cost);
    }

    public SkillStateEnum getE() {
        return e;
    }

    public void setE(SkillStateEnum e) {
        this.e = e;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getMod() {
        return mod;
    }

    public void setMod(Object mod) {
        this.mod = mod;
    }

    public Element getModName() {
        return modName;
    }

    public void setModName(Element modName) {
        this.modName = modName;
    }
    
     //endregion  
}
