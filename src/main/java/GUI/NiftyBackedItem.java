/*
 * Builds one inventory-style slot: a panel holding an image whose icon and hover hint depend on
 * the type of the backed object, with an overlay panel, a hidden lock icon and a halo image nested
 * in it. The child IDs are the slot ID with the prefixes image_, usable_, locked_ and halo_.
 * customBind must run once the screen exists, to resolve these into the element fields that the
 * getters and setters expose. The backed object is fixed into the icon and hint at construction,
 * and setBackedItem changes only the field.
 */
package GUI;

import Enum.TemplateEnum;

import Item.AbstractItem;
import Item.Stuff;

import Skill.AbstractSkill;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.EffectBuilder;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

/**
 * This is the image base, for any backedItem that need to be displayable into the inventory. It can backed or not an item. Children of this class should only customize it.
 */

public class NiftyBackedItem extends PanelBuilder {
	/** item backedItem by this backedItem */
	Object backedItem;
	/**
	 * Also the base for the child element names resolved in customBind.
	 */
	String id;
	Element imageElement;
	Element haloElement;
	Element lockedElement;
	Element usableElement;

	/**
	 * Defaults to a 50 px slot whose click calls manageInventorySlot with this ID.
	 */
	public NiftyBackedItem(String id, AbstractItem backedItem) {
		this(id, "50px", "50px", null, null, backedItem, "manageInventorySlot(" + id + ")");
	}

	public NiftyBackedItem(String id, AbstractItem backedItem, final String method) {
		this(id, "50px", "50px", null, null, backedItem, method);
	}

	public NiftyBackedItem(String id, String width, String height, final String pathOn, final String pathOff, Object backedItem, final String method) {
		super(id);
		this.id = id;
		width(width);
		height(height);
		childLayoutCenter();
		alignCenter();
		valignCenter();
		this.backedItem = backedItem;

		// Skills get a colorBar custom effect that never stops rendering.
		if (backedItem != null && backedItem instanceof AbstractSkill) {
			onCustomEffect(new EffectBuilder("colorBar") {
				{
					effectParameter("color", "#a008");
					effectParameter("length", "1000");
					neverStopRendering(true);
				}
			});
		}

		image(new ImageBuilder("image_" + id) {
			{
				imageMode("Normal");
				childLayoutAbsolute();
				visibleToMouse();
				interactOnMouseOver("resetFocusAndEvents()");
				// An empty method string leaves the image without a click action; a null one
				// throws NullPointerException here.
				if (!method.equalsIgnoreCase("")) {
					interactOnClick(method);
				}

				if (backedItem != null) {
					if (backedItem instanceof Stuff) {
						final Stuff item = (Stuff) backedItem;
						// Items with a unique name use the formatted icon name alone; the others
						// append the armor index to it.
						if (item.getUniqueName() != null) {
							filename("/Interface/Hud/Item/ICO-" + item.getFormatedIcoName() + ".png");
						} else {
							filename("/Interface/Hud/Item/ICO-" + item.getFormatedIcoName() + item.getArmorIndice() + ".png");
						}
						onHoverEffect(new HoverEffectBuilder("hint") {
							{
								effectParameter("hintText", item.printMe());
								effectParameter("hintDelay", "0");
								effectParameter("offsetX", "right");
							}
						});
					} else if (backedItem instanceof Integer) {
						// An Integer is shown as a gold bag with the amount in the hint, e.g. 25
						// reads "25 gold(s)".
						filename("/Interface/Hud/Item/ICO-gold_bag.png");
						onHoverEffect(new HoverEffectBuilder("hint") {
							{
								effectParameter("hintText", backedItem + " gold(s)");
								effectParameter("hintDelay", "0");
								effectParameter("offsetX", "right");
							}
						});
					} else if (backedItem instanceof TemplateEnum) {
						final TemplateEnum template = (TemplateEnum) backedItem;
						// Templates, strings and other types use pathOff as the icon; their hint
						// is the enum name, the string itself, or N/A.
						filename(pathOff);
						onHoverEffect(new HoverEffectBuilder("hint") {
							{
								effectParameter("hintText", template.name());
								effectParameter("hintDelay", "0");
								effectParameter("offsetX", "right");
							}
						});
					} else if (backedItem instanceof String) {
						filename(pathOff);
						onHoverEffect(new HoverEffectBuilder("hint") {
							{
								effectParameter("hintText", backedItem + "");
								effectParameter("hintDelay", "0");
								effectParameter("offsetX", "right");
							}
						});
					} else {
						filename(pathOff);
						onHoverEffect(new HoverEffectBuilder("hint") {
							{
								effectParameter("hintText", "N/A");
								effectParameter("hintDelay", "0");
								effectParameter("offsetX", "right");
							}
						});
					}
				} else {
					// With no backed object the slot shows the empty-slot image.
					filename("/Interface/Hud/HUD-empty_slot.png");
					onHoverEffect(new HoverEffectBuilder("hint") {
						{
							effectParameter("hintText", "N/A");
							effectParameter("hintDelay", "0");
							effectParameter("offsetX", "right");
						}
					});
				}

				// usable element
				panel(new PanelBuilder("usable_" + id) {
					{
						// Overlay panel, visible as built; setNotUsable shows or hides it.
						childLayoutCenter();
						backgroundColor(new Color("#a006"));
						x("6");
						y("5");
						width("40px");
						height("41px");
					}
				});

				// locked element
				image(new ImageBuilder("locked_" + id) {
					{
						x("0");
						y("0");
						imageMode("Normal");
						filename("/Interface/Hud/Item/ICO-locked.png");
						// The lock icon starts hidden, and callers show it while the item is
						// locked.
						visible(false);
					}
				});

				// halo element
				image(new ImageBuilder("halo_" + id) {
					{
						x("0");
						y("0");
						imageMode("Normal");
						filename("/Interface/Hud/Item/ICO-halo_0.png");
					}
				});

				// The hover image swap is added only when an on-image path is given.
				if (pathOn != null) {
					onStartHoverEffect(new HoverEffectBuilder("changeImage") {
						{
							effectParameter("active", pathOn);
							effectParameter("inactive", pathOff);
							neverStopRendering(false);
						}
					});
				}
			}
		});
	}

	public void customBind(Nifty nifty, Screen screen) {
		haloElement = screen.findElementByName("halo_" + id);
		lockedElement = screen.findElementByName("locked_" + id);
		imageElement = screen.findElementByName("image_" + id);
		usableElement = screen.findElementByName("usable_" + id);
	}

	public void setNotUsable(boolean displayState) {
		// true shows the overlay and false hides it.
		usableElement.setVisible(displayState);
	}

	public boolean isLocked() {
		// A slot with no backed object counts as unlocked.
		if (getAbstractItem() != null) {
			return getAbstractItem().isLocked();
		} else
			return false;
	}

	public AbstractItem getAbstractItem() {
		// Casts the backed object, so it throws ClassCastException when the slot backs an Integer,
		// String or TemplateEnum, and it returns null for an empty slot.
		return (AbstractItem) getBackedItem();
	}

	public Object getBackedItem() {
		return backedItem;
	}

	public void setBackedItem(Object backedItem) {
		// Changes only the field; the icon and hint built in the constructor stay as they were.
		this.backedItem = backedItem;
	}

	public String getId() {
		return id;
	}

	public Element getImageElement() {
		return imageElement;
	}

	public void setImageElement(Element imageElement) {
		this.imageElement = imageElement;
	}

	public Element getHaloElement() {
		return haloElement;
	}

	public void setHaloElement(Element haloElement) {
		this.haloElement = haloElement;
	}

	public Element getLockedElement() {
		return lockedElement;
	}

	public void setLockedElement(Element lockedElement) {
		this.lockedElement = lockedElement;
	}
}
