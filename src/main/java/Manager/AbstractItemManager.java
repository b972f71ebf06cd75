/*
 * Holds a character's items in a map keyed by slot index and tells Observable observers, such as
 * the inventory GUI, about each change with a NiftyInventoryUpdateEvent. Four index bounds split
 * the slots: getBonus reads INDEX0 to INDEX1 as stuff, while add and isFull look for free storage
 * between INDEX2 and INDEX3 inclusive. Static factories roll random loot, consumables and unique
 * items with FastMath, and the getXInstance methods rebuild items from their Savable forms.
 * Subclasses supply getSavableInventory.
 */
package Manager;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;

import Enum.ArmorMaterialEnum;
import Enum.ObjectStateEnum;
import Enum.QuestEventEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;
import Enum.UniqueItemEnum;

import GUI.NiftyInventoryUpdateEvent;

import Item.AbstractItem;
import Item.Armor;
import Item.ConsommableItem;
import Item.Medal;
import Item.ModifierItem;
import Item.Potion;
import Item.QuestItem;
import Item.Rune;
import Item.Stuff;
import Item.Weapon;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Main.Storage;

import Serialization.SavableConsommable;
import Serialization.SavableInventory;
import Serialization.SavableModifier;
import Serialization.SavableQuestItem;
import Serialization.SavableStuff;

import Tools.Tools_2;

import com.jme3.math.FastMath;

import de.lessvoid.nifty.tools.Color;

import java.util.HashMap;
import java.util.Observable;
import java.util.logging.Level;

/**
 * Base class for item containers: items are stored by slot index and
 * observers (the GUI) are notified of every change.
 */
public abstract class AbstractItemManager extends Observable implements LoggerUser{

	// declaration des declimiteurs d'index pour rendre plus malleable la structure des inventaires et leurs differents containers
	protected int INDEX0, INDEX1, INDEX2, INDEX3;

    /**
     * contient les differents item, identifier grace à leur index
     *
     */
    protected HashMap<Integer, AbstractItem> itemList;
    
    /**
     * Set through setOwner; it stays null until then.
     */
    protected GameCharacter owner;
    
    /**
     * The first value fills INDEX0, INDEX1 and INDEX2. For example, (0, 20) gives INDEX0 = INDEX1
     * = INDEX2 = 0 and INDEX3 = 20.
     */
    public AbstractItemManager(int INDEX0_1, int INDEX2_3){
    	this(INDEX0_1, INDEX0_1, INDEX0_1, INDEX2_3);
    }
    
    
    /**
     * Contructeur
     */
    public AbstractItemManager(int INDEX0, int INDEX1, int INDEX2, int INDEX3) {

    	this.INDEX0 = INDEX0;
    	this.INDEX1 = INDEX1;
    	this.INDEX2 = INDEX2;
    	this.INDEX3 = INDEX3;
    	
        // The map is sized for keys 0 to INDEX3 with load factor 1, so filling every slot does not
        // trigger a resize.
        itemList = new HashMap<Integer, AbstractItem>(INDEX3+1, 1f);
        

    }

    

    public static Stuff createStuff(String genName, String uniqueName, StuffEnum se, ArmorMaterialEnum ame, int indexSlotChoice, RankEnum re, float AF, ObjectStateEnum... statListToUpdate) {

        Stuff st = null;
        // A name containing "Weapon" builds a Weapon, and indexSlotChoice picks one of its slot's
        // ids; an index past that array throws. Armor always takes the first id.
        if(genName.contains("Weapon")) {
            st = new Weapon(se, 3f, 100);
            st.setSlotIndex((st.getStuffEnum().getSlot().getId())[indexSlotChoice]);
        } else {
            st = new Armor(se, ame,3f, 100);
            st.setSlotIndex(st.getStuffEnum().getSlot().getId()[0]);
        }
        st.setUniqueItem(true);
        st.setUniqueName(uniqueName);
        st.resetStats();
        for (ObjectStateEnum ose : statListToUpdate) {
            // Each listed stat gets AF + r*(300-AF) with r in [0,1). For example, AF = 100 and r =
            // 0.5 give 200.
            st.setValue(ose.getDisplayText(), (AF+(FastMath.nextRandomFloat()*(300-AF))));
        }
        // Quality is derived from the stats just set, and the rank is applied afterwards.
        st.buildQualityFromStat();
        st.setRank(re);
        return st;
    }

    public static ConsommableItem genConsommablePotion(SkillEnum dur, int rankPotion, int rankFood) {
        
        // rankFood -1 selects the plain potion form. The random factor lies in [0.01, 1.01), and
        // ceil(r*4) gives 1 to 4, or 0 only when r is exactly 0.
        if (rankFood == -1){
            return new Potion(rankPotion, dur, FastMath.nextRandomFloat()+0.01f, (int) Math.ceil(FastMath.nextRandomFloat()*4));
        }else{
            return new Potion(rankFood, (int) Math.ceil(FastMath.nextRandomFloat()*4), rankPotion, dur, FastMath.nextRandomFloat()+0.01f);        
        }
    }
    

    public static ConsommableItem genConsommableRune() {
        // FastMath.nextRandomInt includes both bounds, so the amount is 1, 2 or 3.
        return new Rune(ConsommableItem.ConsommableEnum.getRandomRune().ordinal(), FastMath.nextRandomInt(1, 3));
    }

    public static Stuff genArmor(ArmorMaterialEnum ame, RankEnum rank, float AF, int sizeSlot) {
        return new Armor(StuffEnum.getRandomArmor(), ame,AF, sizeSlot,rank);
    }

    public static Stuff genWeapon(StuffEnum stuffEnum,RankEnum rank, float AF, int sizeSlot) {
        return new Weapon(stuffEnum, AF, sizeSlot, rank);
    }

    public static Stuff genUniqueItem(UniqueItemEnum uniqueItemEnum, int sizeSlot) {
        if(uniqueItemEnum.isArmor())
            return genUniqueArmor(uniqueItemEnum, sizeSlot);
        else
            return genUniqueWeapon(uniqueItemEnum, sizeSlot);
    }
   
    public static Stuff genUniqueArmor(UniqueItemEnum uniqueItemEnum, int sizeSlot) {
        // Unique items always get AF 4 and rank RED; their stats are cleared and then one stat is
        // forced at index 0.
        Stuff s = new Armor(uniqueItemEnum.getStuffEnum(), uniqueItemEnum.getArmorEnum(), 4f, sizeSlot,RankEnum.RED);
        s.resetStats();
        s.setUniqueName(uniqueItemEnum.getName());
        s.forceGeneratedStat(0, uniqueItemEnum.getObjectStateEnum());
        return s;
    }

    public static Stuff genUniqueWeapon(UniqueItemEnum uniqueItemEnum, int sizeSlot) {
        Stuff s = new Weapon(uniqueItemEnum.getStuffEnum(), 4f, sizeSlot,RankEnum.RED);
        s.resetStats();
        s.setUniqueName(uniqueItemEnum.getName());
        s.forceGeneratedStat(0, uniqueItemEnum.getObjectStateEnum());
        return s;
    }

    public static Stuff genLoot(String templateName, RankEnum re, float AF, int sizeSlot) {
        // valueOf throws IllegalArgumentException when the name matches no template.
        return genLoot(TemplateEnum.valueOf(templateName), re, AF, sizeSlot);
    }
    
    public static Stuff genLoot(TemplateEnum te,RankEnum re, float AF, int sizeSlot) {
        // An even split between the template's best armor material and a weapon available to that
        // template.
        if(FastMath.nextRandomFloat()<=.5f) {
            return genArmor(ArmorMaterialEnum.getBestAvailableMaterial(te),re, AF, sizeSlot);
        } else {
            return genWeapon(StuffEnum.getAvailableWeapon(te),re, AF, sizeSlot);
        }
    }

    public static ConsommableItem genConsommable(float variation) {
        
        // When called from genLoot, variation is below 0.2. So [0.14, 0.2) gives heal, [0.06,
        // 0.14) energy, [0.03, 0.06) a random elixir, and anything lower a rune. For example, 0.1
        // yields an energy potion.
        if(variation >= 0.14f){
            return genConsommablePotion(SkillEnum.Heal, 0, -1);
        }else if(variation >= 0.06f){
            return genConsommablePotion(SkillEnum.Energy, 1, -1);
        }else if(variation >= 0.03f){
            return genConsommablePotion(SkillEnum.getRandomElixir(), 2, -1);
        }else{
            return genConsommableRune();
        }
     
    }

    

    public static AbstractItem genLoot(RankEnum re, float AF, int sizeSlot) {
        int indexType;
        float variation = FastMath.nextRandomFloat();
        float subVariation = FastMath.nextRandomFloat();
        // With AF of 2 or more, the split is armor 50% and weapon 50%, with no consumables. Below
        // 2 it is armor 40%, weapon 40% and consumable 20%.
        if(AF>=2) {
            if(variation>=0.5f) {
                indexType = 0;// armor
            } else {
                indexType = 1;// weapon
            }
        } else {
            if(variation>=0.6f) {
                indexType = 0;
            } else if(variation>=0.2f) {
                indexType = 1;
            } else {
                indexType = 2;
            }
        }
        switch(indexType) {
            case 0:
                // subVariation is a separate roll. Half the time the item matches the player's
                // template, which needs Storage.getPlayer() to be set.
                if (subVariation < 0.5){
                    return genArmor(ArmorMaterialEnum.getBestAvailableMaterial(Storage.getPlayer().getTemplateEnum()), re, AF, sizeSlot);
                }else{
                    return genArmor(ArmorMaterialEnum.getRandom(), re, AF, sizeSlot);
                }
                
            case 1:
                if (subVariation < 0.5){
                    return genWeapon(StuffEnum.getAvailableWeapon(Storage.getPlayer().getTemplateEnum()), re, AF, sizeSlot);
                }else{
                     return genWeapon(StuffEnum.getRandomWeapon(), re, AF, sizeSlot);
                }
               
            case 2:
                // The same variation is reused here, so only the sub-0.2 branches of
                // genConsommable can be reached.
                return genConsommable(variation);
            default:
                return null;
        }
    }

    public void updateStat(ObjectStateEnum e) {

    	// Observable sends nothing unless setChanged is called first, and every notifying method
    	// here calls it.
    	setChanged();
        notifyObservers(new NiftyInventoryUpdateEvent(e));

    }

    /**
     * Des qu'un item vient d'être déréférencé, on prévient le GUI pour
     * vider son slot
     */
    protected void clearSlot(AbstractItem item) {

    	setChanged();
        notifyObservers(new NiftyInventoryUpdateEvent(item, false));

    }

    /**
     * Des qu'un nouvel item vient d'être référencé, on prévient le GUI pour
     * remplir son slot
     */
    protected void populateSlot(AbstractItem item) {

        setChanged();
        notifyObservers(new NiftyInventoryUpdateEvent(item, true));

        if(item instanceof QuestItem){
            QuestItem qitem = (QuestItem) item;
            // Quest items also fire a rescue event and then a pick event carrying their slot
            // index, after the GUI has been notified.
            qitem.getQuestItemEnum().fireEventNotify(new CustomStateEvent<Integer>(QuestEventEnum.rescue.name(), qitem, 0, 1, item.getSlotIndex(), null));
            qitem.getQuestItemEnum().fireEventNotify(new CustomStateEvent<Integer>(QuestEventEnum.pick.name(), qitem, 0, 1, item.getSlotIndex(), null));
             
        }
    }
    
    /**
     * add the Item at the first free space in the inventory container (between
     * INDEX2 and INDEX3)
     *
     * @param item
     */
    public void add(AbstractItem item) {

        // When storage is full the slot is -1, and add(int, item) stores nothing there.
        add(getNextFreeSpace(INDEX2, INDEX3), item);

    }

    /**
     * Add the item to the right place depending on the Inventary State.
     *
     * @param id slot number, free slot number
     * @param item
     */
    public void add(int id, AbstractItem item) {

        // -1 is no slot (storage full), so nothing is stored.
        if (id == -1)
            return;
        // The slot is written into the item first so that remove(item) can find its key later. put
        // replaces whatever was stored at id, and no clearSlot event is sent for that item.
        item.setSlotIndex(id);
        this.itemList.put(id, item);
        populateSlot(item);

    }

    /**
     * @param id
     */
    public void remove(int id) {

        AbstractItem item = this.itemList.get(id);
        // An empty slot is a no-op and sends no event.
        if(item != null){
            this.itemList.remove(id);
            clearSlot(item);
        }

    }

    /**
     * Remove the item.
     *
     * @param item
     */
    public void remove(AbstractItem item) {

        // The key comes from the item's own slot index, which add assigned.
        int key = item.getSlotIndex();
        remove(key);
    }

    /**
     * Remove the item from the fast shortcut list.
     *
     * @param item
     */
    public void removeTraded(AbstractItem item) {

        // This uses the shortcut slot index as the map key instead of the regular slot index.
        int key = item.getShortCutSlotIndex();
        remove(key);

    }

    
    /**
     * 
     * @return
     */
    public boolean isFull() {
        // The storage counts as full when no key from INDEX2 to INDEX3 inclusive is empty.
        return getNextFreeSpace(INDEX2, INDEX3)==-1;
    }
   
    /**
     * HashMap<Integer,AbstractItem> Return the next free space indice as Index
     */
    protected int getNextFreeSpace(int startingPoint, int finalPoint) {
    	
        // Both bounds are inclusive and the first gap wins. For example, with range 5..10 and
        // slots 5 and 6 taken, this returns 7.
        for (int i = startingPoint; i <= finalPoint; i++) {
            if(this.itemList.get(i)==null) 
                return i;
        }
        return -1;
    }
   
    
    /**
     * findInstance
     *
     * @param savbConso
     */
    public static ConsommableItem getConsommableInstance(SavableConsommable savbConso) {
        
        // The saved ordinal indexes values() directly, so an out-of-range ordinal throws. Runes
        // and potions are checked first, and everything else becomes a Medal.
        ConsommableItem.ConsommableEnum consEnum = ConsommableItem.ConsommableEnum.values()[savbConso.getConsoEnumOrdinal()];
        ConsommableItem consoItem;
      
        if(consEnum.isRune()){
            consoItem = new Rune(savbConso);
        }else if(consEnum.isPotion()){
            consoItem = new Potion(savbConso);
        }else{
            consoItem = new Medal(savbConso);
        }       
        
        return consoItem;

    }

    /**
     * findInstance
     *
     * @param qi
     */
    public static QuestItem getQuestItemInstance(SavableQuestItem qi) {
        return new QuestItem(qi);
    }

    public static ModifierItem getModifierInstance(SavableModifier sm) {
        return new ModifierItem(sm);
    }
    
    
    public static Stuff getStuffInstance(SavableStuff sstuff){
    	
    	StuffEnum stuff = StuffEnum.valueOf(sstuff.getStuffEnumName());
    	
    	Stuff s=null;
    	try {
			// Reflection needs the slot's stuff class to have a public constructor taking
			// SavableStuff. Any failure is logged and null is returned.
			s = (Stuff) stuff.getSlot().getStuffInstanceClass().getConstructor(SavableStuff.class).newInstance(sstuff);
		} catch (Exception e) {
			Tools_2.exceptionToLogger(e);
		}
        return s;
    }
    
    

    public AbstractItem getItem(int indexKey) {
        return itemList.get(indexKey);
    }

    /**
     * Return basic Bonus
     */
    public int getBonus(String statText, int index) {
        
        int bonus = 0;
        boolean intNeed = false;
        
        // Only stats in classicStatList, matched case-insensitively, have the inherited
        // coefficient applied.
        for (ObjectStateEnum objectStateEnum : ObjectStateEnum.classicStatList) {
            if(objectStateEnum.getDisplayText().equalsIgnoreCase(statText)){
                intNeed = true;
                break;
            }  
        }
        // Every item from INDEX0 to INDEX1 inclusive is cast to Stuff, so a non-Stuff item there
        // throws ClassCastException.
        for (int i = INDEX0; i <= INDEX1; i++) {
            Stuff item = (Stuff) getItem(i);
            if (item != null) {
                if (statText.equalsIgnoreCase("Armor factor")) {
                    // The armor bonus is ceil(coef*af) clamped to [0, af]. For example, coef 0.5
                    // and af 7 give ceil(3.5) = 4.
                    bonus += (int) FastMath.clamp(FastMath.ceil(item.getHeritedCoef(index) * item.getAf()), 0, item.getAf());
                
                }else if(statText.equalsIgnoreCase("Defense")){
                    bonus += (int) item.getDefense();
                } else {
                    float heritedCoef = item.getHeritedCoef(index);
                    // Stats that are not classic count at their full value.
                    if(!intNeed)
                        heritedCoef = 1f;
                    bonus += (int) FastMath.clamp(FastMath.ceil(heritedCoef * item.getValue(statText)), 0, item.getValue(statText));
                }
            }
        }

        return bonus;

    }

    /**
     * Return hashmap
     */
    public HashMap<Integer, AbstractItem> getItemList() {
        return itemList;
    }

    /**
     * Swapping the map sends no observer events, so the GUI is not told about the change.
     */
    public void setItemList(HashMap<Integer, AbstractItem> itemList) {
        this.itemList = itemList;
    }

    public abstract SavableInventory getSavableInventory();

	public int getINDEX0() {
		return INDEX0;
	}

	public int getINDEX1() {
		return INDEX1;
	}

	public int getINDEX2() {
		return INDEX2;
	}

	public int getINDEX3() {
		return INDEX3;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(GameCharacter owner) {
		this.owner = owner;
	}

	/**
	 * @return the owner
	 */
	public GameCharacter getOwner() {
		return owner;
	}

    @Override
    public void tl(Object txt) {
        tl(txt, Level.FINEST);
    }

    @Override
    public void tl(Object txt, Level level) {
        // Without a colour, the logger's default colour is used.
        tl(txt, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }
    
    
    public void tl(Object txt, Level level, Color col){

        LoggerManager.tl(txt, level, col);
    
    }
}
