/*
 * Builds equipment items whose stats are rolled at random. generateNextGen picks a level and a
 * rank, then draws classic stats and special stats without repeats; the static
 * playerMainObjectStateEnum is drawn first, with a chance that grows with rank. forceGeneratedStat
 * rolls a power for each chosen stat through getRolledPower, converts it into a stat value,
 * renames the item after its strongest roll and recomputes quality. The roll and reroll methods
 * all end with buildQualityFromStat. Durability, defense and cost are derived from material, rank,
 * level and quality, and every use and cooldown method throws UnsupportedOperationException.
 */
package Item;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.ArmorMaterialEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.SlotEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import Requests.ActionRequest;

import Skill.AbstractSkill;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 *
 * @Summary Class for weapon, armor. The stuff comes with generated stats,
 * the value of the stuff depends of the quality and the lvl of the Object. The
 * stuff can be added to a CharacterSheet in an equipment slot.
 *
 */
public abstract class Stuff extends AbstractItem implements StuffInterface {

    /**
     * Shared by every instance. When it is null, generateNextGen gives no stat priority over the
     * others.
     */
    public static ObjectStateEnum playerMainObjectStateEnum;
    protected SlotEnum slot;
    protected StuffEnum stuffEnum;
    protected SkillEnum skillEnum;
    protected float durability;
    protected ArmorMaterialEnum material;
    /**
     * Holds the stats chosen by the last forceGeneratedStat call, so that rerollAllStatPower can
     * roll the same stats again. It stays null until a generation has run.
     */
    protected ObjectStateEnum[] initialRolledStatList;
    protected byte armorIndice = 1;

    /**
     * Holds raw rolls before ObjectStateEnum.convert is applied, so it is not the sum of the
     * stored stat values.
     */
    protected float basePower;// tot of stat power
    /**
     * Refreshed from the rank at the start of every forceGeneratedStat call.
     */
    protected float powerFeed; // power feed given by the rank
    protected float qualPower;
    protected float powerMax;
    protected float powerMin;
    protected float moyPower;
    protected float maxPower;
    protected float powerCap;

    public Stuff() {
        super();
    }

    /**
     * For savable item
     *
     * @param name
     * @param lvl
     * @param rank
     * @param qual
     * @param stuffEnum
     * @param stats
     * @param skill
     * @param uniqueName
     */
    protected Stuff(String name, int lvl, RankEnum rank, float qual
            , StuffEnum stuffEnum, HashMap<String, Float> stats, AbstractSkill skill, String uniqueName) {

        // Restores an item from saved values without rolling anything. The given stats are added
        // into the existing stats map.
        super(name, lvl, rank, qual);
        this.slot = stuffEnum.getSlot();
        this.stuffEnum = stuffEnum;
        this.uniqueName = uniqueName;
        // An item counts as unique exactly when it carries a unique name.
        this.uniqueItem = uniqueName != null;
        this.stats.putAll(stats);
        // A null skill leaves skillEnum null.
        this.skillEnum = skill == null ? null : skill.getSkillEnum();
        canBeDestroyed = true;
        canBeDroped = true;
        canBeSold = true;
        canBeStuffed = true;
        canBeTraded = true;
        // Every constructor here starts at -1. Weapon(SavableStuff) then replaces it with the
        // saved index.
        slotIndex = -1;
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

    /**
     * Used for fresh items. Level, rank and stats are left for generateNextGen. The slot is read
     * from stuffEnum, so stuffEnum must not be null.
     */
    protected Stuff(StuffEnum stuffEnum) {
        super();
        this.slot = stuffEnum.getSlot();
        this.stuffEnum = stuffEnum;
        canBeDestroyed = true;
        canBeDroped = true;
        canBeSold = true;
        canBeStuffed = true;
        canBeTraded = true;
        slotIndex = -1;
    }

    @Override
    public void generateNextGen(int lvl, float itemBoost) {
        // A null minRank makes the rank random.
        generateNextGen(lvl, itemBoost, null);
    }

    /**
     * Generate the next gen of the stuff. A lvl of 0 picks a random lvl. The
     * integer part of itemBoost raises the random rank, its fractional part
     * boosts the rolls.
     *
     * @param lvl
     * @param itemBoost
     * @param minRank
     */
    public void generateNextGen(int lvl, float itemBoost, RankEnum minRank) {

        // 0 do random otherway set fixed lvl
        if (lvl != 0) {
            this.lvl = lvl;
        } else {//random lvl between 1-100            
            // jME's nextRandomInt includes both bounds, so any level from 1 to 100 can come out.
            this.lvl = FastMath.nextRandomInt(1, 100);
        }
        // The fractional part of the boost, e.g. itemBoost 1.25 gives rest 0.25 and an integer
        // part of 1.
        float rest = itemBoost % 1f;
        if (minRank == null) {//random rank
            // Adds the integer boost to the rolled rank's ordinal and caps the sum at 4. For
            // example, a rolled ordinal 3 with boost 2 gives 5, which is capped to 4.
            int boost = Math.min(RankEnum.getRank(FastMath.nextRandomFloat()).ordinal() + (int) itemBoost, 4);
            this.rank = RankEnum.values()[boost];
        } else {
            // With an explicit rank, the integer part of itemBoost is ignored and only rest takes
            // effect.
            this.rank = minRank;
        }

        // Needs material to be set before this call, because getMaxDurability reads it.
        this.durability = getMaxDurability();

        int nbGenS = rank.getSTUFF_NB_STAT();
        int nbGenSpeS = rank.getSTUFF_NB_STAT_SPE();

        // For ORANGE, the counts drop to 2 classic stats and 1 special stat when the random value
        // minus rest falls below 0.3. With rest 0 that is a 30% chance; with rest 0.25 the random
        // value must be below 0.55, so 55%.
        if (rank.equals(RankEnum.ORANGE)) {
            if ((FastMath.nextRandomFloat() - rest) < 0.3f) {
                nbGenSpeS = 1;
                nbGenS = 2;
            }
        }

        // Copied into a mutable list so that picked stats can be removed without touching the
        // shared array.
        List<ObjectStateEnum> initialList = new ArrayList<>();
        initialList.addAll(Arrays.asList(ObjectStateEnum.classicStatList));
        List<ObjectStateEnum> genList = new ArrayList<>();

        //add mainstat with a chance growing with the rank
        if ((FastMath.nextRandomFloat() - rest) < (0.2f * (rank.ordinal() + 1)) && playerMainObjectStateEnum != null) {
            genList.add(playerMainObjectStateEnum);
            initialList.remove(playerMainObjectStateEnum);
            // The main stat counts toward the classic total and leaves the pool, so it cannot be
            // drawn twice.
            nbGenS--;
        }

        // Each pick is removed from the pool, so no stat repeats. The pool must hold at least
        // nbGenS entries.
        for (int i = 0; i < nbGenS; i++) {
            ObjectStateEnum tmp = initialList.get(FastMath.nextRandomInt(0, initialList.size() - 1));
            genList.add(tmp);
            initialList.remove(tmp);
        }
        //then specials stat
        initialList.clear();
        initialList.addAll(Arrays.asList(ObjectStateEnum.specialStatList));
        for (int i = 0; i < nbGenSpeS; i++) {
            ObjectStateEnum tmp = initialList.get(FastMath.nextRandomInt(0, initialList.size() - 1));
            genList.add(tmp);
            initialList.remove(tmp);
        }

        // Passing rest along also lets the fractional boost raise the roll floor in
        // getRolledPower.
        forceGeneratedStat(rest, genList.toArray(new ObjectStateEnum[genList.size()]));
    }

    /**
     * Sets every attribute stat to 0.
     */
    public void resetStats() {

        // Only attribute states are cleared, and quality is not recomputed here.
        for (ObjectStateEnum ose : ObjectStateEnum.values()) {
            if (ose.isAttributeState()) {
                setValue(ose.getDisplayText(), 0f);
            }
        }
    }

    public ObjectStateEnum reRollFixedStat(float rest, ObjectStateEnum ose) {

        // Rolls a fresh power for the same stat and overwrites it, then returns the unchanged
        // enum.
        float powerInput = getRolledPower(rest);
        float rolledPower = ose.convert(powerInput);
        setValue(ose.getDisplayText(), rolledPower);
        buildQualityFromStat();

        return ose;
    }

    public ObjectStateEnum reRollRandomStat(float rest, ObjectStateEnum ose) {

        // Collects the stats of the same group (classic or special) whose value is still 0. There
        // must be at least one, or get(0) has no element.
        List<ObjectStateEnum> fillList = new ArrayList<>();
        if (ose.isClassicStat()) {
            for (ObjectStateEnum oses : ObjectStateEnum.classicStatList) {
                if (getValue(oses.getDisplayText()) == 0) {
                    fillList.add(oses);
                }
            }
        } else {
            for (ObjectStateEnum oses : ObjectStateEnum.specialStatList) {
                if (getValue(oses.getDisplayText()) == 0) {
                    fillList.add(oses);
                }
            }
        }

        //pick a random empty stat of the same type to replace the given one
        Collections.shuffle(fillList);
        float strMA = getRolledPower(rest);
        float rolledPower = fillList.get(0).convert(strMA);
        setValue(fillList.get(0).getDisplayText(), rolledPower);
        // The replacement is written first, then the old stat is cleared.
        setValue(ose.getDisplayText(), 0f);

        buildQualityFromStat();

        return fillList.get(0);
    }

    public float getRolledPower(float rest) {

        // Without a two-handed multiplier, rank ordinal 2 and rest 0.25 give minRoll 200 + 25 × 3
        // = 275. The roll is a random int in [275, 500], clamped to [125, 500]. A two-handed
        // weapon doubles all three figures, giving a roll in [550, 1000] clamped to [250, 1000].
        float maxRoll = 500;
        float multi = 1f;
        if (stuffEnum.isThandedWeapon()) {
            multi = 2f;
        }

        //minRoll = rank bases * 100 + rest(pic)
        float minRoll = (rank.ordinal() * 100 * (int) multi) + ((((int) (rest * 100f)) * (5 - rank.ordinal())) * (int) multi);
        float max = maxRoll * (int) multi;
        return FastMath.clamp(FastMath.nextRandomInt((int) minRoll, (int) max), 100f * multi + ((int) (rest * 100f) * multi), maxRoll * multi);

    }

    /**
     * Rerolls the power of the initially rolled stats
     *
     * @param rest
     */
    public void rerollAllStatPower(float rest) {
        // Reuses the stats of the last generation. forceGeneratedStat or generateNextGen must have
        // run first.
        forceGeneratedStat(rest, initialRolledStatList);
    }

    /**
     * Force generation with list of enums
     *
     * @param rest
     * @param genS
     */
    public void forceGeneratedStat(float rest, ObjectStateEnum... genS) {
        this.initialRolledStatList = genS;
        float maxPowerMax = 0;
        // Only a strictly greater roll replaces the current best, so on a tie the suffix comes
        // from the first strongest stat.
        int maxPowerStatIndex = 0;
        float rolledPower;
        powerFeed = rank.getPowerFeed();
        basePower = 0;
        for (ObjectStateEnum ose : genS) {
            int statIndex = ose.ordinal();
            rolledPower = getRolledPower(rest);
            if (rolledPower > maxPowerMax) {
                maxPowerMax = rolledPower;
                maxPowerStatIndex = ose.ordinal();
            }
            // basePower is reset before the loop, so it holds the total of this roll only.
            basePower += rolledPower;
            // Each raw roll is converted to its stat's own scale before storing, while basePower
            // keeps the raw sum.
            rolledPower = ObjectStateEnum.values()[statIndex].convert(rolledPower);
            setValue(ObjectStateEnum.values()[statIndex].getDisplayText(), rolledPower);
        }
        // Every suffix starts with "of ", so the suffix of an earlier roll is cut off first and a
        // reroll replaces it.
        int suffixStart = name.lastIndexOf(" of ");
        name = (suffixStart > 0 ? name.substring(0, suffixStart) : name) + " " + getNameSuffixe(maxPowerStatIndex, maxPowerMax);
        buildQualityFromStat();
    }

    public void updateNameSuffixe() {
        // Picks the stat with the largest stored (converted) value, not the largest raw roll. The
        // name is rebuilt from the StuffEnum name, which drops any other prefix.
        int maxPowerStatIndex = -1;
        float maxPowerMax = 0;
        for (ObjectStateEnum ose : ObjectStateEnum.statList) {
            if (getStats().get(ose.getDisplayText()) != null && getStats().get(ose.getDisplayText()) > maxPowerMax) {
                maxPowerMax = getStats().get(ose.getDisplayText());
                maxPowerStatIndex = ose.ordinal();
            }
        }
        name = stuffEnum.getName() + " " + getNameSuffixe(maxPowerStatIndex, maxPowerMax);
    }

    public void buildQualityFromStat() {
        if (stuffEnum.isThandedWeapon()) {
            // Quality is the stat total divided by 5000 for two-handed weapons and by 2500
            // otherwise. A total of 1250 gives 0.25 or 0.5.
            this.qual = getTotalStat() / 5000;
        } else {
            this.qual = getTotalStat() / 2500;
        }
    }

    public float getTotalStat() {
        float tot = 0;
        // The seven primary stats are added as stored, and the remaining stats are weighted by
        // their convert coefficient.
        tot += getValue(ObjectStateEnum.STRENGTH.getDisplayText());
        tot += getValue(ObjectStateEnum.WILL.getDisplayText());
        tot += getValue(ObjectStateEnum.DEXTERITY.getDisplayText());
        tot += getValue(ObjectStateEnum.INTELLIGENCE.getDisplayText());
        tot += getValue(ObjectStateEnum.SPIRIT.getDisplayText());
        tot += getValue(ObjectStateEnum.RESMAG.getDisplayText());
        tot += getValue(ObjectStateEnum.RESPHY.getDisplayText());
        tot += getValue(ObjectStateEnum.MAXHP.getDisplayText()) * ObjectStateEnum.MAXHP.getConvertCoef();
        tot += getValue(ObjectStateEnum.MAXMP.getDisplayText()) * ObjectStateEnum.MAXMP.getConvertCoef();
        tot += getValue(ObjectStateEnum.REGENHP.getDisplayText()) * ObjectStateEnum.REGENHP.getConvertCoef();
        tot += getValue(ObjectStateEnum.REGENMP.getDisplayText()) * ObjectStateEnum.REGENMP.getConvertCoef();
        tot += getValue(ObjectStateEnum.CELERITY.getDisplayText()) * ObjectStateEnum.CELERITY.getConvertCoef();
        tot += getValue(ObjectStateEnum.CRITDMG.getDisplayText()) * ObjectStateEnum.CRITDMG.getConvertCoef();
        tot += getValue(ObjectStateEnum.RUNSPEED.getDisplayText()) * ObjectStateEnum.RUNSPEED.getConvertCoef();
        tot += getValue(ObjectStateEnum.CRITICS.getDisplayText()) * ObjectStateEnum.CRITICS.getConvertCoef();
        tot += getValue(ObjectStateEnum.FORTUNE.getDisplayText()) * ObjectStateEnum.FORTUNE.getConvertCoef();
        tot += getValue(ObjectStateEnum.POWERCOEF.getDisplayText()) * ObjectStateEnum.POWERCOEF.getConvertCoef();
        tot += getValue(ObjectStateEnum.DEFCOEF.getDisplayText()) * ObjectStateEnum.DEFCOEF.getConvertCoef();
        return tot;
    }

    public String getNameSuffixe(int maxPowerStatIndex, float maxPowerMax) {
        float multi = -1;
        if (stuffEnum.isThandedWeapon()) {
            multi = 2f;
        } else {
            multi = 1f;
        }

        // With a one-handed ceiling of 500, a roll below 330 gives the first suffix, 330 to below
        // 415 the second, and 415 or more the third. Two-handed weapons double these bounds.
        float rollCeilInGame = 500f * multi;

        if (maxPowerMax < rollCeilInGame * 0.66f) {// below 66% of ceil
            return StuffEnum.list_qualif.get(maxPowerStatIndex)[0];
        } else if (maxPowerMax >= rollCeilInGame * 0.66f && maxPowerMax < rollCeilInGame * 0.83f) { // 66% - 83% of ceil
            return StuffEnum.list_qualif.get(maxPowerStatIndex)[1];
        } else if (maxPowerMax >= rollCeilInGame * 0.83f) {// 83% of ceil and above
            return StuffEnum.list_qualif.get(maxPowerStatIndex)[2];
        } else {

            // Only a NaN maxPowerMax fails all three comparisons and reaches this branch.
            return "[SUFFIXE-" + maxPowerStatIndex + "]";
        }
    }

    public Byte use(GameCharacter character) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter character, GameCharacter target, ActionRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter character, GameCharacter target) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(Class<? extends Entity_2> type, GameCharacter character) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <H> Byte use(H type, GameCharacter character) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public float getLvlCoef(int lvlCap) {
        // Level over cap, held in [0, 1]. Level 30 with cap 60 gives 0.5, and level 90 with cap 60
        // gives 1.
        return FastMath.clamp((float) lvl / (float) lvlCap, 0, 1);
    }

    public float getStuffCompoBonus(int lvlCap) {
        // For example, a level coefficient of 0.5 and qual 0.4 give 0.2.
        return getLvlCoef(lvlCap) * qual;
    }

    /**
     * AF
     *
     * @return
     */
    public abstract float getAf();

    /*
     * GETTER/SETTER
     */
    public byte getArmorIndice() {
        return armorIndice;
    }

    public void setArmorIndice(byte armorIndice) {
        this.armorIndice = armorIndice;
    }

    public ArmorMaterialEnum getMaterial() {
        return material;
    }

    public void setMaterial(ArmorMaterialEnum material) {
        this.material = material;
    }

    public boolean isTemplateElligible(TemplateEnum te) {
        // Linear search over the subclass's template list.
        for (TemplateEnum x : getTemplateList()) {
            if (te.equals(x)) {
                return true;
            }
        }
        return false;
    }

    public float getPercentDura() {
        // Current durability as a fraction of the rank-scaled maximum.
        return (float) durability / getMaxDurability();
    }

    public float getMaxDurability() {
        float base = material.getMaxDurability();
        // Equals base × (ordinal + 1), e.g. base 100 at ordinal 2 gives 300.
        return base + (base * rank.ordinal());
    }

    public int getPercentDuraOn100() {
        // Truncates, so 0.999 shows as 99.
        return (int) (getPercentDura() * 100);
    }

    public final float getDefense() {
        // Equals (ordinal + 1) × 7 × coefficient, e.g. ordinal 2 with coefficient 1 gives 21.
        return ((rank.ordinal() + 1) * 7f * stuffEnum.getDefenseCoef());
    }

    @Override
    public int getCost(boolean buyOfSell) {
        // With lvl 10 and qual 0.5, the true branch gives 100 × 1.5 × 1.2076 = 181. The false
        // branch gives 100 + 100 × 1.5 × 10 = 1600.
        float enhancment = qual + 1f;
        if (buyOfSell) {
            return (int) ((float) lvl * lvl * enhancment * 1.2076f);
        } else {
            return (int) Math.max(100 + (lvl * lvl * enhancment * 10), 1);
        }
    }

    /* Getter and Setter */
    public SlotEnum getSlot() {
        return slot;
    }

    public void setSlot(SlotEnum slot) {
        this.slot = slot;
    }

    public SkillEnum getSkillEnum() {
        return skillEnum;
    }

    public void setSkillEnum(SkillEnum skillEnum) {
        this.skillEnum = skillEnum;
    }

    public StuffEnum getStuffEnum() {
        return stuffEnum;
    }

    public void setStuffEnum(StuffEnum stuffEnum) {
        this.stuffEnum = stuffEnum;
    }

    public void setBasePower(float basePower) {
        this.basePower = basePower;
    }

    public float getBasePower() {
        return basePower;
    }

    public float getPowerFeed() {
        return powerFeed;
    }

    public float getQualPower() {
        return qualPower;
    }

    public float getPowerMax() {
        return powerMax;
    }

    public float getPowerMin() {
        return powerMin;
    }

    public float getMoyPower() {
        return moyPower;
    }

    public float getMaxPower() {
        return maxPower;
    }

    public float getPowerCap() {
        return powerCap;
    }

    public float getDurability() {
        return durability;
    }

    public void setDurability(float durability) {
        this.durability = durability;
    }

    public void removePvEnvDurability() {
        // PvE wear removes 1 point per call, PvP wear removes 3.
        durability -= 1;
    }

    public void removePvPDurability() {
        durability -= 3;
    }
}
