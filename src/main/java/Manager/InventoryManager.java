/*
 * Manages a character's items over an indexed slot map from the base item manager, where slots
 * INDEX0 to INDEX1 hold equipped stuff and INDEX2 to INDEX3 form the bag. Potions are also tracked
 * in two lists, heal and energy, sorted by power; an added potion whose power matches an existing
 * stack only raises that stack's charge, and observers are told. Equipping picks a target slot,
 * clears conflicting hand slots, moves the displaced item back to the bag, and then rebuilds the
 * owner's weapon bonus, speed and model. Durability loss can destroy gear, and setWith rebuilds
 * the inventory from a saved SavableInventory.
 */
package Manager;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.SlotEnum;
import Enum.TemplateEnum;

import GUI.NiftyModule;

import Item.AbstractItem;
import Item.Armor;
import Item.ConsommableItem;
import Item.ModifierItem;
import Item.Potion;
import Item.QuestItem;
import Item.Stuff;
import Item.Weapon;

import Logger.LoggerManager;

import Serialization.SavableConsommable;
import Serialization.SavableInventory;
import Serialization.SavableItem;
import Serialization.SavableModifier;
import Serialization.SavableQuestItem;
import Serialization.SavableStuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;

public class InventoryManager  extends AbstractItemManager {

    /**
     * Scratch lists for reOrderSlotList; they are cleared at the start of each call and hold no
     * state between calls.
     */
    private ArrayList<AbstractItem> weapons = new ArrayList<>();
    private ArrayList<AbstractItem> armors = new ArrayList<>();
    private ArrayList<AbstractItem> consos = new ArrayList<>();
    private ArrayList<AbstractItem> misc = new ArrayList<>();
    private ArrayList<AbstractItem> all = new ArrayList<>();

    protected final Comparator<AbstractItem> compareQual = new Comparator<AbstractItem>() {
        @Override
        public int compare(AbstractItem t, AbstractItem t1) {
            // Negated so higher quality sorts first: quality 0.8 against 0.5 gives -1, so the 0.8
            // item comes before.
            return -Float.valueOf(t.getQual()).compareTo(t1.getQual());
        }
    };

    protected final Comparator<AbstractItem> compareLvl = new Comparator<AbstractItem>() {
        @Override
        public int compare(AbstractItem t, AbstractItem t1) {
            // Negated so higher level sorts first: level 5 against 3 gives -(1) = -1, so the
            // level-5 item comes before.
            return -Integer.valueOf(t.getLvl()).compareTo(t1.getLvl());
        }
    };

    /**
     * Iterated by fireWeaponDurabilityLoss; nothing in this class adds to it, so its content
     * depends on setWeaponList.
     */
    protected ArrayList<Weapon> weaponList = new ArrayList<>();

    /**
     * Ordered by ascending custom power through sortPotionList, and guarded by synchronizing on
     * the list itself in add and remove.
     */
    private final ArrayList<Potion> healPotionList = new ArrayList<>();
    private final ArrayList<Potion> energyPotionList = new ArrayList<>();

    public static int maxPotionPerType = 20;


    public InventoryManager(int index0, int index1, int index2, int index3) {
        super(index0, index1, index2, index3);
    }





    @Override
    public void add(int index , AbstractItem item){

        // true when the potion was merged into an existing stack of the same power
        boolean merged = false;
        Potion potion = null;

            if (item instanceof Potion) {
                potion = (Potion) item;
                if (potion.getConsommableEnumOrdinal() == 0) {
                    synchronized (healPotionList) {
                        for (Potion p : healPotionList) {
                            // Stacks match on exactly equal custom power. For example, a stack of
                            // power 50 with charge 3, given a new power-50 potion of charge 2,
                            // ends with charge 5, and the incoming object is dropped in favour of
                            // the existing stack.
                            if (p.getCustomPower() == potion.getCustomPower()) {
                                p.setCharge(p.getCharge() + potion.getCharge());
                                merged = true;
                                potion = p;
                                break;
                            }
                        }
                        // With index -1, an unmerged potion is not put in the type list but is
                        // still passed to the base add below.
                        if(!merged && index != -1) {
                            healPotionList.add(potion);
                            sortPotionList(healPotionList);
                        }
                    }
                } else if (potion.getConsommableEnumOrdinal() == 1) {
                    synchronized (energyPotionList) {
                        for (Potion p : energyPotionList) {
                            if (p.getCustomPower() == potion.getCustomPower()) {
                                p.setCharge(p.getCharge() + potion.getCharge());
                                merged = true;
                                potion = p;
                                break;
                            }
                        }
                        if(!merged && index != -1) {
                            energyPotionList.add(potion);
                            sortPotionList(energyPotionList);
                        }
                    }
                }
            }
        // merged can only be true for a potion, so only a merged potion skips the base add; it
        // never gets its own slot.
        if(!merged || !(item instanceof Potion)) {
            super.add(index, item);
        }
        // Observers receive the existing stack, whose charge was just raised, not the incoming
        // potion.
        if(merged){
            setChanged();
            notifyObservers(potion);
        }
    }

    @Override
    public void remove(int index){
        AbstractItem item = itemList.get(index);
        if (item != null) {
            if (item instanceof Potion) {
                Potion potion = (Potion) item;
                if (potion.getConsommableEnumOrdinal() == 0) {
                    synchronized (healPotionList) {
                        healPotionList.remove(potion);
                        sortPotionList(healPotionList);
                    }
                } else if (potion.getConsommableEnumOrdinal() == 1) {
                    synchronized (energyPotionList) {
                        energyPotionList.remove(potion);
                        sortPotionList(energyPotionList);
                    }
                }
            }
            itemList.remove(index);
            clearSlot(item);
        }
    }

    /**
     * Ascending by custom power, so index 0 holds the weakest stack: powers 80, 20, 50 sort to 20,
     * 50, 80.
     */
    public void sortPotionList(ArrayList<Potion> list){
        Collections.sort(list, new Comparator<Potion>() {
            @Override
            public int compare(Potion p1, Potion p2) {
                return Float.valueOf(p1.getCustomPower()).compareTo(p2.getCustomPower());
            }
        });
    }

    /**
     * Sums charges over all heal stacks, so two stacks with charges 3 and 4 give 7, not 2.
     */
    public int getHealPotionCount(){
        int count = 0;
        for(Potion potion : healPotionList){
            count += potion.getCharge();
        }
        return count;
    }

    public int getEnergyPotionCount(){
        int count = 0;
        for(Potion potion : energyPotionList){
            count += potion.getCharge();
        }
        return count;
    }


    /**
     * Returns the lowest-power stack of the type; ordinal 0 selects heal and any other value
     * selects energy; null, with an INFO message, when that list is empty.
     */
    public Potion getNextPotion(int consumableTypeOrdinal){
        if(consumableTypeOrdinal == 0){
            if(!healPotionList.isEmpty()) {
                return healPotionList.get(0);
            }else{
                tl("No more Healing Potion available !", Level.INFO , LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
            }
        }else{
            if(!energyPotionList.isEmpty()) {
                return energyPotionList.get(0);
            }else{
                tl("No more Energy Potion available !", Level.INFO , LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
            }
        }
        return null;
    }

    /**
     * Counts empty bag slots from INDEX2 to INDEX3 inclusive; with INDEX2 10 and INDEX3 29, a bag
     * holding 5 items reports 15.
     */
    public int getFreeSpace(){
        int freeSpace = 0;
        for(int i = INDEX2; i <= INDEX3; i++){
            if(getItem(i) == null)
                freeSpace++;
        }
        return freeSpace;
    }

    /**
     * Case-insensitive match on display name over bag slots only; the lowest matching index wins,
     * and null comes back if none match.
     */
    public AbstractItem getItemByName(String itemName){
        for(int i = INDEX2; i <= INDEX3; i++){
            final AbstractItem item = getItem(i);
            if(item != null){
                if(item.getDisplayName().equalsIgnoreCase(itemName)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Items in the range are grouped by type, with quest and modifier items sharing misc, and each
     * group is sorted by descending level. They are then laid out as weapons, armors, misc,
     * consumables from minIndex upward: for example weapons of level 5 and 3 plus one armor of
     * level 4 end in slots minIndex, minIndex+1 and minIndex+2.
     */
    public void reOrderSlotList(int minIndex , int maxIndex){
        weapons.clear();
        armors.clear();
        consos.clear();
        misc.clear();
        all.clear();

        for(AbstractItem item : itemList.values()){
            if(item != null){
                if(item.getSlotIndex() >= minIndex && item.getSlotIndex() <= maxIndex){
                    if(item instanceof Weapon) {
                        weapons.add(item);
                    }else if(item instanceof Armor){
                        armors.add(item);
                    }else if(item instanceof ConsommableItem){
                        consos.add(item);
                    }else if(item instanceof QuestItem){
                        misc.add(item);
                    }else if(item instanceof ModifierItem){
                        misc.add(item);
                    }
                }
            }
        }

        Collections.sort(weapons,compareLvl);
        Collections.sort(armors,compareLvl);
        Collections.sort(consos,compareLvl);
        Collections.sort(misc,compareLvl);

        all.addAll(weapons);
        all.addAll(armors);
        all.addAll(misc);
        all.addAll(consos);

        for(int i = minIndex ; i <=  maxIndex; i++){
            // The base remove and add are used here, so potion stacks stay in their type lists and
            // potions are not merged again while being moved.
            super.remove(i);
        }

        int start = 0;
        for(int i = 0 ; i < all.size() ; i++){
            // start always equals i, so item i goes to slot minIndex+i.
            super.add(start+minIndex, all.get(start));
            start++;
        }

    }

    public void updateSlot(AbstractItem item){
        populateSlot(item);
    }

    private void destroyStuff(Stuff stuff){
       if(stuff == null){
           tl("unEquip() : Cannot destroy a null object !" , Level.WARNING);
           return;
       }
        remove(stuff);
        tl("destroyStuff() : " + stuff.getLogName() + " has been destroyed.");
    }



    /**
     * The slot index is read before the item is moved, so the weapon model is detached from the
     * slot it occupied; a null argument only logs a warning.
     */
    public void unEquip(Stuff stuff){
        if(stuff == null){
            tl("unEquip() : Cannot unEquip a null object !" , Level.WARNING);
            return;
        }
        int originalIndex = stuff.getSlotIndex();
        remove(stuff);
        add(stuff);
        tl("unEquip() : " + stuff.getLogName() + " has been unequiped.");

        // The weapon bonus and speed are rebuilt after the weapon leaves its slot, so they no
        // longer count it.
        if(stuff instanceof  Weapon){
            owner.buildWeaponBonus(owner.getLvl());
            owner.buildWeaponSpeed();
            owner.unStuffWeapon(SlotEnum.values()[originalIndex]);
        }

    }

    public void equip(Stuff stuff){

        // Players whose templates are not eligible for the item get an error message, and nothing
        // moves.
        if(!NiftyModule.savablePlayer.isTemplateElligible(stuff.getTemplateList())){
            tl("You cannot equip " + stuff.getDisplayName() + " !" , Level.INFO ,  LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return;
        }

        int[] ids = stuff.getStuffEnum().getSlot().getId();
        int finalID = ids[0];
        // Rings and ambidextrous players take the first empty candidate slot; if every candidate
        // is occupied, or only one exists, ids[0] is used and its current item is displaced.
        if(stuff.getSlot() == SlotEnum.RING || NiftyModule.savablePlayer.isTemplateElligible(TemplateEnum.AMBIDEXTRY_USER)){
            if(ids.length > 1){
                for(int i : ids){
                   if(getItem(i) == null){
                       finalID = i;
                       break;
                   }
                }
            }
        }

        // A two-handed item is refused when the inventory is full; otherwise whatever is in slot 9
        // is moved back to the bag.
        if(stuff.getStuffEnum().isThandedWeapon()){
            if(isFull()){
                tl("Your inventory is full !",Level.INFO,  LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }
            if((Stuff)getItem(9) != null) {
                unEquip((Stuff) getItem(9));
            }
        }else if(stuff.getSlot() == SlotEnum.LHAND){
            if((Stuff) getItem(4) != null){
                Stuff lhand = (Stuff) getItem(4);
                if(lhand.getStuffEnum().isThandedWeapon()){
                    unEquip(lhand);
                }
            }
        }

        // If the item still occupies its current slot, typically in the bag, that slot is freed
        // first so the item is not listed twice.
        if(itemList.containsKey(stuff.getSlotIndex())) {
            remove(stuff);
        }

        // The occupant of the target slot goes back to the bag; when the slot is empty, unEquip
        // receives null and only logs a warning.
        unEquip((Stuff) getItem(finalID));
        stuff.setSlotIndex(finalID);
        itemList.put(finalID, stuff);
        tl("equip() : " + stuff.getLogName() + " has been equiped.");
        populateSlot(stuff);

        if(stuff instanceof  Weapon){
            owner.buildWeaponBonus(owner.getLvl());
            owner.buildWeaponSpeed();
        }

        // Weapons with a unique name use it as the model name. Otherwise the name is built from
        // the lowercased enum constant and the rank ordinal, so a constant FOO of rank ordinal 2
        // gives foo_2; the slot index is used as a SlotEnum ordinal.
        if(stuff.getUniqueName() != null && stuff instanceof Weapon){
            owner.stuffWeapon(stuff.getUniqueName() , SlotEnum.values()[stuff.getSlotIndex()]);
        }else {
            owner.stuffWeapon(stuff.getStuffEnum().name().toLowerCase() + "_" + stuff.getRank().ordinal() , SlotEnum.values()[stuff.getSlotIndex()]);
        }

    }

    public void fireWeaponDurabilityLoss(boolean pvp){
        fireDurabilityLoss(getWeaponList(),pvp);
    }

    public void fireArmorDurabilityLoss(boolean pvp){
        fireDurabilityLoss(getArmorList(),pvp);
    }

    /**
     * Each item loses PvE or PvP durability; at zero or below it is destroyed, and a destroyed
     * weapon's model is unstuffed from its slot if the owner shows it there. The return value is
     * always null.
     */
    private Stuff fireDurabilityLoss(ArrayList<? extends Stuff> array , boolean pvp){
        if(array != null) {
            for (Stuff stuff : array){
                if (!pvp) {
                    stuff.removePvEnvDurability();
                } else {
                    stuff.removePvPDurability();
                }

                if (stuff.getDurability() <= 0) {
                    destroyStuff(stuff);
                    tl(stuff.getDisplayName() + " has been broken !",Level.INFO,LoggerManager.LOG_COLOR.COMBAT_SPECIAL_COLOR.getColor());
                    if(stuff instanceof Weapon){
                        if(owner.isStuffed(SlotEnum.values()[stuff.getSlotIndex()])){
                            owner.unStuffWeapon(SlotEnum.values()[stuff.getSlotIndex()]);
                        }
                    }
                }
            }
        }else{
            tl("fireDurabilityLoss() : list is null !",Level.WARNING);
        }
        return null;
    }

    /**
     * Saved stuff with a slot index up to INDEX1 is equipped and the rest goes to the bag. Quest
     * items are rebuilt only when initAll is true; otherwise they fall through to the warning
     * branch and are skipped.
     */
    public void setWith(GameCharacter entity, SavableInventory specificInventory,boolean initAll){
        for(SavableItem savableItem : specificInventory.getInventory()){
            if(savableItem instanceof SavableStuff){
                final Stuff stuffInstance = getStuffInstance((SavableStuff) savableItem);
                if(stuffInstance.getSlotIndex() <= INDEX1){
                    equip(stuffInstance);
                }else{
                    add(stuffInstance);
                }
                continue;
            }else if(savableItem instanceof SavableModifier){
                add(getModifierInstance((SavableModifier)savableItem));
            }else if(savableItem instanceof SavableConsommable){
                add(getConsommableInstance((SavableConsommable)savableItem));
            }else if(savableItem instanceof SavableQuestItem && initAll){
                add(getQuestItemInstance((SavableQuestItem)savableItem));
            }else{
                tl("setWith() : savableItem error : " + savableItem , Level.WARNING);
            }
        }
    }




    /**
     * Builds, for each stat in ObjectStateEnum.statList, a base value plus item bonuses at lvl,
     * then adds the linked-attribute side effect, keyed by enum name. MAXHP is 100 times the
     * template HP bonus, so a bonus of 1.2 with 30 from items gives 150, and RUNSPEED is capped at
     * 245.
     */
    public HashMap<String,Float> getStatsAndBonuses(final int lvl){
        HashMap<String,Float> statsMap = new HashMap<>();

        for(ObjectStateEnum statList : ObjectStateEnum.statList){
            float finalStatValue = 0;
            float sideEffect = 0;

            if(statList.equals(ObjectStateEnum.MAXHP)) {
                finalStatValue = (100 * owner.getTemplateEnum().getHpBonus()) + getBonus(statList.getDisplayText(), lvl);
            }else if (statList.equals(ObjectStateEnum.MAXMP)){
                finalStatValue = (100) + getBonus(statList.getDisplayText(), lvl);
            }else if(statList.equals(ObjectStateEnum.CELERITY)) {
                finalStatValue = (float) ObjectStateEnum.CELERITY.getDefaultValue() + getBonus(statList.getDisplayText(), lvl);
            }else if(statList.equals(ObjectStateEnum.RUNSPEED)) {
                finalStatValue = RaceEnum.valueOf(owner.getRace().getName()).getDefaultRunSpeed() + getBonus(statList.getDisplayText(), lvl);
            }else{
                finalStatValue = owner.getValue(statList) + getBonus(statList.getDisplayText(), lvl);
            }
            if(statList.getLinkedAttribute() != null){
                // This overload computes the side effect at the owner's current level, not at lvl.
                sideEffect = getSideEffectBonus(statList);
            }
            finalStatValue = finalStatValue + sideEffect;

            if(statList.equals(ObjectStateEnum.RUNSPEED)){
                finalStatValue = Math.min(finalStatValue,245);
            }

            statsMap.put(statList.name(), finalStatValue);
        }

        return statsMap;
    }

    public float getSideEffectBonus(ObjectStateEnum objectStateEnum){
        return getSideEffectBonus(objectStateEnum, owner.getLvl());
    }

    /**
     * Example: a linked stat of 40 with 20 bonus at level 10, if CALIB_maxPPPS were 6 and the
     * coefficient 0.5, gives 60 / 60 * 0.5 = 0.5.
     */
    public float getSideEffectBonus(ObjectStateEnum objectStateEnum, int lvl){
        ObjectStateEnum linkedAttribute = objectStateEnum.getLinkedAttribute();
        /*
            sideEffect = (linkedStat + linkedBonus) / (lvl * maxPPPS) * coef
         */
        return ((owner.getValue(linkedAttribute) + getBonus(linkedAttribute.getDisplayText(),lvl)) / (lvl * GameManager.CALIB_maxPPPS )) * objectStateEnum.getLinkedAttributeCoef() ;
    }

    public Float getStatsValue(ObjectStateEnum enumStat){
        return owner.getValue(enumStat);
    }

    @Override
    public SavableInventory getSavableInventory(){
        SavableInventory savableInventory = new SavableInventory(this);
        return savableInventory;
    }

    public ArrayList<Weapon> getWeaponList() {
        return weaponList;
    }

    public void setWeaponList(ArrayList<Weapon> weaponList) {
        this.weaponList = weaponList;
    }

    /**
     * Returns a new list of equipped items other than the right hand, so callers can remove items
     * while iterating; empty slots are skipped.
     */
    public ArrayList<Stuff> getArmorList() {
        ArrayList<Stuff> listArmor = new ArrayList<>();
        for(int i = INDEX0 ; i <= INDEX1 ; i++){
            Stuff stuff = (Stuff) getItem(i);
            if(stuff == null)
                continue;
            if(stuff.getSlot() != SlotEnum.RHAND){
                listArmor.add(stuff);
            }
        }
        return listArmor;
    }

    /**
     * Bag items are always removed; equipped items are removed only when wIndex0 is true.
     */
    public void clearInventory(boolean wIndex0){
        for(AbstractItem item : itemList.values()){
            if(item.getSlotIndex() <= INDEX1){
                if(wIndex0){
                    remove(item);
                }
            }else{

                remove(item);
            }
        }
    }

}
