/*
 * Catalogue of the unique items, each constant binding a flag, a display name, an item kind, an
 * armor material and a set of stat types. The flag decides isArmor(): 0 means armor, any other
 * value means not. Entries that omit the material go through the shorter constructor and get
 * PLATE. getRandom() draws one constant uniformly from values(). The setters write to the enum
 * constant itself, so a change is seen by every holder of that constant for the rest of the run.
 */
package Enum;

import com.jme3.math.FastMath;

/**
 * Define a list of all uniques items available in the game
 * @see StuffEnum
 * @see #getRandom() 
 *
 */
public enum UniqueItemEnum {

    /**
     * Arguments run flag, name, kind, then an optional material, then the stat types; every
     * constant here passes exactly four stats.
     */
    The_Rempart(1,"The Rempart", StuffEnum.SHIELD , 
            ArmorMaterialEnum.PLATE , ObjectStateEnum.WILL , ObjectStateEnum.RESPHY , ObjectStateEnum.MAXHP , ObjectStateEnum.REGENHP),   
    The_Codex_of_Chaos(1,"The Codex of Chaos", StuffEnum.BOOK , ObjectStateEnum.SPIRIT , ObjectStateEnum.RESMAG  , ObjectStateEnum.CELERITY , ObjectStateEnum.REGENMP),
    The_Ring_of_Madness(0,"The Ring of Madness", StuffEnum.RING , ArmorMaterialEnum.PLATE , ObjectStateEnum.STRENGTH  , ObjectStateEnum.DEXTERITY , ObjectStateEnum.CELERITY , ObjectStateEnum.RUNSPEED),
    Etheral_Spike(1,"Etheral Spike", StuffEnum.DAGGER ,  ObjectStateEnum.DEXTERITY , ObjectStateEnum.SPIRIT  , ObjectStateEnum.RUNSPEED , ObjectStateEnum.CRITDMG),
    Blessed_Ring(0,"Blessed Ring", StuffEnum.RING , ArmorMaterialEnum.PLATE , ObjectStateEnum.INTELLIGENCE , ObjectStateEnum.REGENHP , ObjectStateEnum.RESPHY , ObjectStateEnum.FORTUNE),
    Amulet_of_the_Banshee(0, "Amulet of the Banshee", StuffEnum.NECKLACE, ArmorMaterialEnum.PLATE, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.WILL, ObjectStateEnum.CRITDMG, ObjectStateEnum.FORTUNE),
    Haunted_Sabatons(0, "Haunted Sabatons", StuffEnum.BOOTS, ArmorMaterialEnum.LEATHER, ObjectStateEnum.WILL, ObjectStateEnum.SPIRIT, ObjectStateEnum.MAXHP, ObjectStateEnum.RUNSPEED),
    Crown_of_Felony(0, "Crown of Felony", StuffEnum.HELM, ArmorMaterialEnum.CLOTH, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.SPIRIT, ObjectStateEnum.CRITICS, ObjectStateEnum.REGENMP),
    The_Reaper(1, "The Reaper", StuffEnum.HAST, ObjectStateEnum.STRENGTH, ObjectStateEnum.WILL, ObjectStateEnum.CRITICS, ObjectStateEnum.POWERCOEF),
    The_Confessor(1, "The Confessor", StuffEnum.SCEPTER, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.SPIRIT, ObjectStateEnum.POWERCOEF, ObjectStateEnum.CRITICS),
    Corrupted_Spaulders(0, "Corrupted Spaulders", StuffEnum.SHOULDERS, ArmorMaterialEnum.CHAIN, ObjectStateEnum.STRENGTH, ObjectStateEnum.RESMAG, ObjectStateEnum.MAXHP, ObjectStateEnum.CRITDMG),
    Sword_of_the_Deepholm(1, "Sword of the Deepholm", StuffEnum.SWORD, ObjectStateEnum.WILL, ObjectStateEnum.DEXTERITY, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.POWERCOEF),
    Quintessence_of_Chaos(1, "Quintessence of Chaos", StuffEnum.ESSENCE, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.RESPHY, ObjectStateEnum.MAXHP, ObjectStateEnum.REGENHP),
    Chitin_Armor(0, "Chitin Armor", StuffEnum.ARMOR, ArmorMaterialEnum.PLATE, ObjectStateEnum.WILL, ObjectStateEnum.STRENGTH, ObjectStateEnum.DEFENSE, ObjectStateEnum.MAXHP),
    Burning_Rage(1, "Burning Rage", StuffEnum.AXE, ObjectStateEnum.STRENGTH, ObjectStateEnum.DEXTERITY, ObjectStateEnum.CELERITY, ObjectStateEnum.CRITICS),
    Warbringer(1, "Warbringer", StuffEnum.THAXE, ObjectStateEnum.STRENGTH,ObjectStateEnum.DEXTERITY, ObjectStateEnum.CELERITY, ObjectStateEnum.RESPHY),
    Destroyer(1, "Destroyer", StuffEnum.THHAMMER, ObjectStateEnum.STRENGTH, ObjectStateEnum.WILL, ObjectStateEnum.CRITICS, ObjectStateEnum.POWERCOEF),
    The_Ruin_of_Faith(1, "The Ruin of Faith", StuffEnum.STAFF, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.DEXTERITY, ObjectStateEnum.CELERITY, ObjectStateEnum.POWERCOEF),
    BoneCracker(1, "BoneCracker", StuffEnum.HAMMER, ObjectStateEnum.STRENGTH, ObjectStateEnum.WILL, ObjectStateEnum.RUNSPEED, ObjectStateEnum.CRITDMG);

    private String name ;
    /**
     * Only compared with 0 in isArmor(); the constants use 0 for rings, the necklace, boots, helm,
     * shoulders and body armor, and 1 for weapons, the shield, the book and the essence.
     */
    private int flag;
    private StuffEnum stuffEnum;
    private ArmorMaterialEnum armorEnum;
    /**
     * Varargs array kept as passed, holding the stats in the order they are declared on the
     * constant.
     */
    private ObjectStateEnum[] objectStateEnum;
       
    UniqueItemEnum(int flag, String name, StuffEnum stuffEnum, ArmorMaterialEnum armorEnum, ObjectStateEnum ...objectStateEnum){
        this.name = name;
        this.stuffEnum = stuffEnum;
        this.armorEnum = armorEnum;
        this.objectStateEnum = objectStateEnum;
        this.flag = flag;
    }
    
     /**
      * Used by the entries that give no material; defaulting to PLATE means getArmorEnum() returns
      * a material for every constant unless setArmorEnum() later changes it.
      */
     UniqueItemEnum(int flag, String name, StuffEnum stuffEnum, ObjectStateEnum ...objectStateEnum){
        this.name = name;
        this.stuffEnum = stuffEnum;
        this.armorEnum = ArmorMaterialEnum.PLATE;
        this.objectStateEnum = objectStateEnum;
        this.flag = flag;
    }
    
    /**
     * max is length-1 because the random range includes both ends; with the 19 constants here the
     * index falls anywhere from 0 to 18.
     */
    public static UniqueItemEnum getRandom(){
        return getRandom(values(), 0, UniqueItemEnum.values().length-1);
    }
    
    /**
     * FastMath.nextRandomInt(min, max) includes both ends, so min and max must both be valid
     * indices into uies with min <= max; a max equal to uies.length throws
     * ArrayIndexOutOfBoundsException. A subrange narrows the draw, e.g. min 2 and max 4 picks one
     * of three entries.
     */
    public static UniqueItemEnum getRandom(UniqueItemEnum[] uies, int min, int max){
        return uies[FastMath.nextRandomInt(min, max)];
    }

    public boolean isArmor(){
        return flag == 0;
    }
       
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StuffEnum getStuffEnum() {
        return stuffEnum;
    }

    public void setStuffEnum(StuffEnum stuffEnum) {
        this.stuffEnum = stuffEnum;
    }

    public ArmorMaterialEnum getArmorEnum() {
        return armorEnum;
    }

    public void setArmorEnum(ArmorMaterialEnum armorEnum) {
        this.armorEnum = armorEnum;
    }

    /**
     * Returns the stored array itself, so writing into it changes the stats of this constant for
     * every caller.
     */
    public ObjectStateEnum[] getObjectStateEnum() {
        return objectStateEnum;
    }

    public void setObjectStateEnum(ObjectStateEnum[] objectStateEnum) {
        this.objectStateEnum = objectStateEnum;
    }
}
