/*
 * Builds a Nifty GUI panel for one group-member slot: a background, a hidden selection frame, HP
 * and MP bars, a top overlay, a god icon and a name label, each child named from the slot's
 * element id. customBind must run once the screen exists, since it looks up the selection image
 * and slot element that setGameCharacter and removeGameCharacter use. An attached character's
 * observer then drives update, which either toggles the selection frame or redraws bars, icon and
 * name from the observed state. A characterId of -1 marks the slot as free.
 */
package GUI;

import CustomListener.CustomStateEvent;
import CustomListener.StateObserver;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.TemplateEnum;

import ScreenController.AbstractCustomScreenController;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

import java.util.Observable;
import java.util.Observer;

public class NiftyMiniGroupSlot extends AbstractNiftyClickable implements Observer {

   private Element selectedImage;
   private Element slot;
   /**
    * -1 means no character is attached; isFree and removeGameCharacter rely on this value.
    */
   private int characterId = -1;
   private Observable characterObserver;
   private String id;
   private Screen screen;
   private Nifty nifty;

   public NiftyMiniGroupSlot(final String elementId) {
      // 151 by 62 matches the full-size child images, so they cover the whole panel.
      super(elementId, "151", "62");
      this.id = elementId;
      this.childLayoutAbsolute();
      // The element id is embedded in the click call, so the handler learns which slot was
      // clicked.
      interactOnClick("selectCharFromMiniGroup(" + elementId + ")");
      this.visible(false);
      backgroundImage("/Interface/Gui/MiniGroup/GUI-minigroup_background.png");

      this.image(new ImageBuilder(elementId + "_miniGroup_Selected") {

         {
            x("0");
            y("0");
            width("151");
            height("62");
            imageMode("Normal");
            filename("/Interface/Gui/MiniGroup/GUI-minigroup_selected.png");
            visible(false);
         }
      });
      this.image(new ImageBuilder(elementId + "_miniGroup_HP") {

         {
            x("8");
            y("27");
            width("132");
            height("15");
            imageMode("Resize");
            filename("/Interface/Hud/HUD-hpBar.png");
         }
      });
      this.image(new ImageBuilder(elementId + "_miniGroup_MP") {

         {
            x("8");
            y("44");
            width("132");
            height("15");
            imageMode("Resize");
            filename("/Interface/Hud/HUD-mpBar.png");
         }
      });
      // This overlay has no id, so update never looks it up or changes it.
      this.image(new ImageBuilder() {

         {
            x("0");
            y("0");
            width("151");
            height("62");
            imageMode("Normal");
            filename("/Interface/Gui/MiniGroup/GUI-minigroup_top.png");
         }
      });
      this.image(new ImageBuilder(elementId + "_miniGroup_God") {

         {
            x("0");
            y("0");
            width("27");
            height("27");
            imageMode("Normal");
            // Only the initial icon; update swaps it for the icon of the character's god.
            filename("/Interface/Gui/MiniGroup/HUD-bromhar_ico.png");
         }
      });
      this.text(new TextBuilder(elementId + "_miniGroup_Name") {

         {
            this.font("Interface/Fonts/ChaosDialog.fnt");
            // Initial text only; update overwrites it with the character's name and level.
            text("statham");
            color(Color.WHITE);
            x("29");
            y("6");
            valignCenter();
            textHAlignLeft();
            alignLeft();
            width("110");
            height("15");
         }
      });

   }

   @Override
   public void update(Observable o, Object arg) {
      // Select and deselect events only toggle the frame and return early; any other argument,
      // including the null passed by setGameCharacter, falls through to a full redraw.
      if (arg instanceof CustomStateEvent) {
         CustomStateEvent event = (CustomStateEvent) arg;
         if (event.getName().equalsIgnoreCase("MINIGROUP_SELECT_EVENT")) {
            selectedImage.setVisible(true);
            return;
         } else if (event.getName().equalsIgnoreCase("MINIGROUP_DESELECT_EVENT")) {
            selectedImage.setVisible(false);
            return;
         }
      }
      // The observable is cast without a check, so only StateObserver sources may be registered
      // here.
      StateObserver observer = (StateObserver) o;
      Element HPStateElement = this.screen.findElementByName(id + "_miniGroup_HP");
      Element MPStateElement = this.screen.findElementByName(id + "_miniGroup_MP");
            // HP 30 with MAXHP 120 gives 0.25, passed along with the full bar width of 132; float
            // division by a MAXHP of 0 yields Infinity or NaN instead of throwing.
            Float percentHp = (Float) observer.getState(ObjectStateEnum.HP).getValue() / (Float) observer.getState(ObjectStateEnum.MAXHP).getValue();
      ((AbstractCustomScreenController) this.screen.getScreenController()).setValueW(HPStateElement, percentHp, 132f);
      Float percentMp = (Float) observer.getState(ObjectStateEnum.MP).getValue() / (Float) observer.getState(ObjectStateEnum.MAXMP).getValue();
      ((AbstractCustomScreenController) this.screen.getScreenController()).setValueW(MPStateElement, percentMp, 132f);
      // The template is stored as a Float and truncated to an enum index, so 2.0 selects the third
      // TemplateEnum constant.
      Float templateEnumPosition = (Float) observer.getState(ObjectStateEnum.TEMPLATE).getValue();
      TemplateEnum te = TemplateEnum.values()[templateEnumPosition.intValue()];
      // The icon file name is built from the lowercased god name.
      NiftyImage img = nifty.createImage("Interface/Gui/MiniGroup/HUD-" + te.getGod().toLowerCase() + "_ico.png", false);
      ((ImageRenderer) this.screen.findElementByName(id + "_miniGroup_God").getRenderer(ImageRenderer.class)).setImage(img);
      ((TextRenderer) this.screen.findElementByName(id + "_miniGroup_Name").getRenderer(TextRenderer.class)).setText(observer.getName() + "   " + ((Float) observer.getState(ObjectStateEnum.LVL).getValue()).intValue());

   }

   /**
    * Must run after the screen is built and before any character is attached, because the other
    * methods use the elements found here.
    */
   public void customBind(Nifty nifty, Screen screen) {
      this.screen = screen;
      this.nifty = nifty;
      this.selectedImage = screen.findElementByName(id + "_miniGroup_Selected");
      this.slot = screen.findElementByName(id);

   }

   public synchronized boolean isFree() {
      return characterId == -1;
   }

   /**
    * Registers as observer before the first update so later state changes keep redrawing; the
    * forced update fills the slot before it is shown, and the selection frame starts hidden.
    */
   public synchronized void setGameCharacter(GameCharacter gc) {
      gc.getObserver().addObserver(this);
      this.characterObserver = gc.getObserver();
      this.characterId = gc.getId();
      this.slot.enable();
      update(gc.getObserver(), null);
      this.slot.show();
      this.selectedImage.hide();
   }

   /**
    * The slot is unregistered from the previous character's observer, so later updates from it
    * no longer redraw this hidden slot.
    */
   public synchronized void removeGameCharacter() {
      if (this.characterObserver != null) {
         this.characterObserver.deleteObserver(this);
         this.characterObserver = null;
      }
      this.characterId = -1;
      this.slot.hide();
      this.slot.disable();
   }

   public int getCharacterId() {
      return characterId;
   }

   /**
    * Sets the id directly without touching observer registration or visibility, so -1 here marks
    * the slot free while it stays shown.
    */
   public void setCharacterId(int characterId) {
      this.characterId = characterId;
   }

   public String getId() {
      return id;
   }

   /**
    * Changing the id after binding changes the element names update searches for.
    */
   public void setId(String id) {
      this.id = id;
   }
}
