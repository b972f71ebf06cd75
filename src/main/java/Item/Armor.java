/*
 * An armor piece built from a stuff type and a material. The material drives durability, armor
 * factor and templates, except for necklaces and rings, which are forced to chain or plate and use
 * the stuff's own templates. Fresh pieces normalise the material, compose the name and then
 * generate stats. Saved pieces are rebuilt from SavableStuff by parsing the "MATERIAL_index"
 * string that getSavableItem writes. printMe builds a multi-line description, optionally scaled to
 * a user's level.
 */
package Item;

import Enum.ArmorMaterialEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import Serialization.SavableStuff;

import com.jme3.math.FastMath;

import java.util.HashMap;
import java.util.TreeMap;

public class Armor extends Stuff {

    public Armor(StuffEnum stuffEnum, ArmorMaterialEnum material, float qual) {
        this(stuffEnum, material, 0, 0f, null, qual);
    }

    public Armor(StuffEnum stuffEnum, ArmorMaterialEnum material, float qual, int lvl, RankEnum rank) {
        this(stuffEnum, material, lvl, 0f, rank, qual);
    }

    public Armor(StuffEnum stuffEnum, ArmorMaterialEnum material, float qual, int lvl) {
        this(stuffEnum, material, lvl, 0f, null, qual);
    }

    //Base constructor
    public Armor(StuffEnum stuffEnum, ArmorMaterialEnum material, Integer lvl, Float qual, RankEnum rank, Float quality) {
        super(stuffEnum);
        // Must run before durability and the name are computed, since it can swap the material and
        // also sets armorIndice.
        this.material = getUsableMaterial(stuffEnum, material);
        durability = this.material.getMaxDurability();
        name = this.material.getName() + " " + this.stuffEnum.getName();
        // Runs last, after the material, durability and name are set; the shorter constructors
        // pass a null rank here.
        super.generateNextGen(lvl, quality, rank);
    }

    public Armor(String uniqueName, StuffEnum stuffEnum, ArmorMaterialEnum material, Integer lvl, Float qual, RankEnum rank, Float durability, HashMap<String, Float> stats, Float dura, Integer armorIndice, String itemUniqueName) {
        super(uniqueName, lvl, rank, qual, stuffEnum, stats, null, itemUniqueName);
        this.durability = dura;
        this.material = material;
        // armorIndice must be non-null for unboxing and is narrowed to a byte.
        this.armorIndice = armorIndice.byteValue();
    }

    public Armor(SavableStuff savableStuff) {
        // Rank is restored by ordinal, and the level is read from the LVL entry in the saved
        // stats.
        super(savableStuff.getName(),
                (int) savableStuff.getValue(ObjectStateEnum.LVL.name()),
                RankEnum.values()[savableStuff.getRank()],
                savableStuff.getQual(),
                StuffEnum.valueOf(savableStuff.getStuffEnumName()),
                savableStuff.getUserData(),
                null,
                savableStuff.getUniqueName());

        // "LEATHER_0" splits into material LEATHER and index 0. A name without the suffix keeps
        // index 1.
        String[] materialSplit = savableStuff.getMaterialEnumName().split("_");
        if (materialSplit.length == 2) {
            material = getUsableMaterial(this.stuffEnum, ArmorMaterialEnum.valueOf(materialSplit[0]));
            // Replaces the random index that getUsableMaterial just set, so a restored piece keeps
            // its saved index.
            armorIndice = Byte.parseByte(materialSplit[1]);
        } else {
            material = getUsableMaterial(this.stuffEnum, ArmorMaterialEnum.valueOf(savableStuff.getMaterialEnumName()));
            armorIndice = 1;
        }

        durability = savableStuff.getDurability();
        slotIndex = savableStuff.getSlotIndex();
        canBeTraded = savableStuff.isCanBeTraded();
        canBeArcanised = savableStuff.isCanBeArcanised();

    }

    /**
     * Has a side effect on armorIndice: leather gets a random 0 or 1, and any other material gets
     * 1. Necklaces are then forced to chain with a random index from 1 to 3, and rings to plate
     * with index 1.
     */
    private ArmorMaterialEnum getUsableMaterial(StuffEnum testedST, ArmorMaterialEnum testedAM) {

        if (testedAM.equals(ArmorMaterialEnum.LEATHER)) {
            armorIndice = (byte) FastMath.nextRandomInt(0, 1);
        } else {
            armorIndice = 1;
        }

        if (testedST.equals(StuffEnum.NECKLACE)) {
            armorIndice = (byte) FastMath.nextRandomInt(1, 3);
            return ArmorMaterialEnum.CHAIN;
        } else if (testedST.equals(StuffEnum.RING)) {
            armorIndice = 1;
            return ArmorMaterialEnum.PLATE;
        } else {
            return testedAM;
        }
    }

    @Override
    public String getShortName() {
        return material.getName() + " " + stuffEnum.getName();
    }

    @Override
    public SavableStuff getSavableItem() {
        // The material string joins the name and index with "_", matching the parsing in the
        // SavableStuff constructor; rank must be non-null for ordinal().
        return new SavableStuff(getName(), getLvl(), stuffEnum.name(), material.name() + "_" + armorIndice, stats, slotIndex, qual, rank.ordinal(), durability, canBeTraded, canBeArcanised, uniqueName);
    }

    @Override
    public String getFormatedIcoName() {
        if (uniqueName != null) {
            return uniqueName.trim().replaceAll(" ", "_");
        } else {
            // For example, a name "Leather" with stuff "Boots" gives "leather_boots".
            return (material.getName() + "_" + stuffEnum.getName()).toLowerCase().trim().replaceAll(" ", "_");
        }
    }

    @Override
    public String printMe(Object... args) {
        String spaceBetweenTwoStats = "  ";
        String stuffName = getDisplayName();
        int levelUse = -1;

        // A single argument is read as the user's level and must be an Integer; otherwise -1 means
        // no level scaling.
        if (args != null && args.length == 1) {
            levelUse = (int) args[0];
        }

        String levelName = this.getClass().getSimpleName() + " lvl " + lvl;
        String qualityName = "Quality " + (int) (qual * 100) + "%";

        String armorFactor = "";

        int armorFactorUse;
        String armorFactorValue = "";

        if (getAf() != 0) {
            if (levelUse != -1) {
                // The factor is scaled by the user's coefficient and rounded up. For an armor
                // factor of 40 on a level-50 item, a level-25 user sees 10, followed by "(20)",
                // the value at the item's own level.
                armorFactorUse = (int) FastMath.ceil(getAf() * getHeritedCoef(levelUse));

                if (levelUse < lvl) {
                    armorFactorValue = " (" + (int) (getAf() * getScaleLaddderLvl()) + ")";
                }
            } else {
                armorFactorUse = (int) FastMath.ceil(getAf());
            }

            armorFactor += "ArmorFactor  " + (int) armorFactorUse + armorFactorValue + spaceBetweenTwoStats + "Durability  " + getPercentDuraOn100() + "%";

        } else {
            armorFactor += "Durability  " + getPercentDuraOn100() + "%";
        }

        // The TreeMap orders stats by enum ordinal. Stat keys are matched case-insensitively
        // against display texts, and unmatched keys are not shown.
        TreeMap<Integer, Float> statsTmap = new TreeMap<>();
        for (String keyStat : stats.keySet()) {
            for (ObjectStateEnum esttt : ObjectStateEnum.values()) {
                if (keyStat.equalsIgnoreCase(esttt.getDisplayText())) {
                    statsTmap.put(esttt.ordinal(), stats.get(keyStat));
                }
            }
        }

        String statsDisplay = "";
        for (Integer index : statsTmap.keySet()) {
            ObjectStateEnum objSE = ObjectStateEnum.values()[index];

            if (objSE.getDisplayText().equalsIgnoreCase("LVL")) {
                continue;
            }

            Float value = statsTmap.get(index);
            float valueUse;
            String heritedInfo = "";
            // Only stats above 50 are scaled; for example, 80 with a coefficient of 0.4 gives
            // 32.0.
            if (levelUse != -1 && value.intValue() > 50) {
                valueUse = getCutValue(value * getHeritedCoef(levelUse));

                if (levelUse < lvl) {
                    heritedInfo = " (" + getRoundedValue(value * getScaleLaddderLvl()) + ")";
                }
            } else {
                valueUse = getCutValue(value);
            }

            // Zero values are hidden. Fractional special stats keep one decimal, other fractional
            // stats are rounded, and whole values print as integers.
            if (valueUse != 0) {
                if (valueUse % 1 != 0) {
                    if (objSE.isSpecialStat()) {
                        statsDisplay += System.lineSeparator() + objSE.getDisplayText() + " " + valueUse + heritedInfo;
                    } else {
                        statsDisplay += System.lineSeparator() + objSE.getDisplayText() + " " + getRoundedValue(valueUse) + heritedInfo;
                    }
                } else {
                    statsDisplay += System.lineSeparator() + objSE.getDisplayText() + " " + (int) valueUse + heritedInfo;
                }
            }

        }

        return stuffName + System.lineSeparator() + levelName + System.lineSeparator() + qualityName + System.lineSeparator() + armorFactor + System.lineSeparator() + System.lineSeparator() + statsDisplay.trim();
    }

    @Override
    public float getAf() {
        // For example, a material factor of 0.5 and a stuff coefficient of 0.8 give 100 × 0.5 ×
        // 0.8 = 40.
        return 100 * material.getAf() * stuffEnum.getAFCoef();
    }

    @Override
    public TemplateEnum[] getTemplateList() {
        // Necklaces and rings take their templates from the stuff type, since their material is
        // forced.
        if (stuffEnum.equals(StuffEnum.NECKLACE) || stuffEnum.equals(StuffEnum.RING)) {
            return stuffEnum.getTemplateList();
        } else {
            return material.getTemplateList();
        }
    }
}
