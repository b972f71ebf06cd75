/*
 * Concrete weapon item built on Stuff. Fresh weapons are created from a StuffEnum and rolled at
 * once through Stuff.generateNextGen, while saved weapons are rebuilt from a stored name, stats
 * and durability without rolling. Every construction path sets the material to PLATE, and
 * getSavableItem saves PLATE, so armor factor and durability come from that material and the
 * StuffEnum coefficients. printMe renders a multi-line tooltip, which can be scaled to a
 * comparison level through getHeritedCoef.
 */
package Item;

import Enum.ArmorMaterialEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import Serialization.SavableStuff;

import Tools.Tools_2;

import com.jme3.math.FastMath;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Weapon extends Stuff {

    protected float spdB;
    protected float defense;
    public static float MIN_WEAPON_BONUS = 0;
    public static float MAX_WEAPON_BONUS = 1;

    public Weapon(StuffEnum stuffEnum, int lvl, RankEnum rank) {
       // A level of 0 and a null rank are passed on to generateNextGen, which then picks them at
       // random.
       this(stuffEnum, lvl, 0f, rank, 0f);
    }

    public Weapon(StuffEnum stuffEnum, float overBonus) {
       this(stuffEnum, 0, 0f, null, overBonus);
    }

    public Weapon(StuffEnum stuffEnum, float overBonus,int lvl, RankEnum rank) {
       this(stuffEnum, lvl, 0f, rank, overBonus);
    }

    public Weapon(StuffEnum stuffEnum, float overBonus,int lvl) {
       this(stuffEnum, lvl, 0f, null, overBonus);
    }

    /**
     * Material must be set before generateNextGen, because it reads getMaxDurability. That call
     * also replaces the durability set just above with the rank-scaled maximum. For example,
     * Weapon(se, 1.5f) gets a random level, a rank raised by 1 and rest 0.5.
     */
    public Weapon(StuffEnum stuffEnum,Integer lvl, Float qual, RankEnum rank,Float overBonus) {
        super(stuffEnum);
        this.name = stuffEnum.getName();
        slotIndex = -1;
        spdB = stuffEnum.getSpdCoef();
        material = ArmorMaterialEnum.PLATE;
        durability = material.getMaxDurability();
        super.generateNextGen(lvl, overBonus, rank);
    }

    public Weapon(String name, StuffEnum stuffEnum, Integer lvl, Float qual, RankEnum rank, Float bonus, HashMap<String, Float> stats, Float durability,String unique) {

        // The restore path performs no rolling. Defense depends only on rank and the StuffEnum, so
        // computing it before the material is set is fine.
        super(name, lvl, rank, qual, stuffEnum, stats, null, unique);
        this.spdB = stuffEnum.getSpdCoef();
        this.defense = getDefense();
        this.durability = durability;

        material = ArmorMaterialEnum.PLATE;

    }
    
    public Weapon(SavableStuff stuff) {

        // The rank comes back from its saved ordinal and the StuffEnum from its saved name.
        // valueOf throws IllegalArgumentException for a name with no matching constant.
        super(stuff.getName(),(int) stuff.getValue(ObjectStateEnum.LVL.name()), RankEnum.values()[stuff.getRank()], stuff.getQual(), StuffEnum.valueOf(stuff.getStuffEnumName()), stuff.getUserData(), stuff.getSkill(),stuff.getUniqueName());
        this.slotIndex = stuff.getSlotIndex();
        
        material = ArmorMaterialEnum.PLATE;
        this.durability = stuff.getDurability();
        this.spdB = StuffEnum.valueOf(stuff.getStuffEnumName()).getSpdCoef();
        this.defense = getDefense();
        this.canBeTraded = stuff.isCanBeTraded();
        this.canBeArcanised = stuff.isCanBeArcanised();
    }

    @Override
    public String getShortName() {
        return stuffEnum.getName();
    }
    
    @Override
   public SavableStuff getSavableItem() {
       // Saves stuffEnum.name() and the rank ordinal, which are the forms Weapon(SavableStuff)
       // reads back.
       return new SavableStuff(getName(),getLvl(), stuffEnum.name(), ArmorMaterialEnum.PLATE.name(), stats, slotIndex, qual,rank.ordinal(),durability, canBeTraded, canBeArcanised, getUniqueName());
   }

   @Override
    public String getFormatedIcoName() {
        if(uniqueName!=null){
            // A unique name keeps its case; a regular name is lowercased. Both have spaces
            // replaced by underscores, e.g. "Long Sword" becomes "long_sword".
            return uniqueName.trim().replaceAll(" ", "_");
        }
       return stuffEnum.getName().toLowerCase().trim().replaceAll(" ", "_");
    }

    @Override
    public String printMe(Object... ob) {
        String s3 = "  ";
        String s4 = "";
        int compareLvl = -1;
        // A single argument is read as the level to compare against; otherwise compareLvl stays
        // -1, meaning no comparison.
        if (ob != null && ob.length == 1) {
            compareLvl = (int) ob[0];
        }
        String displayName = getDisplayName();
        String title = getClass().getSimpleName() + " lvl " + lvl;
        String part3 = "";

        float q = 0;
        if (compareLvl != -1) {
            q = getQAFromWeapon(compareLvl);
            // When the comparison level is below the weapon's level, the value at the weapon's own
            // level is shown in parentheses.
            if (compareLvl < lvl) {
                part3 = "  (" + Tools_2.fCut(getQAFromWeapon(lvl), 1) + ")";
            }
        } else {
            q = getQAFromWeapon(lvl);
        }

        String part1 = "";
        // A non-zero armor factor switches the first line to Defense, otherwise it shows Damage.
        if (getAf() != 0) {
            part1 = "Quality  " + (int) (qual * 100) + "%" + s3 + "Defense  " + Tools_2.fCut(getDefense(), 1) + "%";
        } else {
            part1 = "Quality  " + (int) (qual * 100) + "%" + s3 + "Damage  " + Tools_2.fCut(q, 1) + part3;
        }

        String part4 = "";
        float af;
        if (compareLvl != -1) {
            af = (int) FastMath.ceil(getAf() * getHeritedCoef(compareLvl));
            if (compareLvl < lvl) {
                part4 = " (" + (int) (getAf() * getScaleLaddderLvl()) + ")";
            }
        } else {
            af = (int) FastMath.ceil(getAf());
        }
        
        String part2 = "";
        if (getAf() != 0) {
            part2 = "";
            part2 = "ArmorFactor  " + af + part4 + s3 + "Durability  " + getPercentDuraOn100() + "%";
        } else {
            part2 = "WSpeed  " + spdB + s3 + "Durability  " + getPercentDuraOn100() + "%";
        }

        //Stat
        String part6 = "";
        // The TreeMap orders stats by enum declaration order. Stat keys are matched
        // case-insensitively to display texts, and keys that match no enum are not printed.
        Map<ObjectStateEnum, Float> printList = new TreeMap<>();
        for (String str : stats.keySet()) {
            for (ObjectStateEnum ose : ObjectStateEnum.values()) {
                if (str.equalsIgnoreCase(ose.getDisplayText())) {
                    printList.put(ose, stats.get(str));
                }
            }
        }
        for (ObjectStateEnum ose : printList.keySet()) {
            if (ose.getDisplayText().equalsIgnoreCase("LVL")) {
                continue;
            }
            Float power = printList.get(ose);
            String part5 = "";
            // Only values above 50 are scaled to the comparison level.
            if (compareLvl != -1 && power.intValue() > 50) {
                power = getCutValue(power * getHeritedCoef(compareLvl));
                if (compareLvl < lvl) {
                    part5 = " (" + (int)(float)printList.get(ose) + ")";
                }
            } else {
                power = getCutValue(power);
            }
            // Zero values are hidden. Fractional special stats print as is, other fractional stats
            // go through getRoundedValue, and whole values print as ints.
            if (power != 0) {
                if (power % 1 != 0) {
                    if (ose.isSpecialStat()) {
                        part6 += System.lineSeparator() + ose.getDisplayText() + " " + power + part5;
                    } else {
                        part6 += System.lineSeparator() + ose.getDisplayText() + " " + getRoundedValue(power) + part5;
                    }

                } else {
                    part6 += System.lineSeparator() + ose.getDisplayText() + " " + power.intValue() + part5;
                }
            }
        }

        String result = displayName
                + System.lineSeparator() + title
                + System.lineSeparator() + part1
                + System.lineSeparator() + part2
                + System.lineSeparator() + System.lineSeparator() + part6.trim() + s4;
        return result;
    }

    public float getQAFromWeapon(int lvl) {
        // At level 10 the factor is (750 + 250) × 0.5 = 500. getLvlCoef uses the weapon's own
        // level against this cap, so a level 10 weapon with qual 0.4 gives 1 × 0.4 × 500 = 200.
        return getStuffCompoBonus(lvl) * (750 + (25 * lvl)) * .5f;
    }

    /*
     * GETTER/SETTER
     */

    public float getSpdB() {
        return spdB;
    }

    public void setSpdB(float spdB) {
        this.spdB = spdB;
    }

    @Override
    public TemplateEnum[] getTemplateList() {
        return stuffEnum.getTemplateList();
    }

    @Override
    public float getAf() {
        // Scales material armor factor by the StuffEnum coefficient, times 100.
        return 100 * material.getAf() * stuffEnum.getAFCoef();
    }

}
