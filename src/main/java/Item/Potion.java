/*
 * Creates potions and elixirs whose strength tier powerId (1 to 3) sets customPower. Buff skills
 * get a positive percentage, while other skills get a negative one, an objectStateEnum of MAXHP or
 * MAXMP, and a Health or Energy name. printMe, the icon key and the price all read that tier and
 * the skill. SavableConsommable round-trips tier, ordinal, skill, charge and power.
 */
package Item;

import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.SkillEnum;

import Logger.LoggerManager;

import Serialization.SavableConsommable;

public class Potion extends ConsommableItem {

    /**
     * @param powerId refers to the state of the potion.
     * [1.Normal] [2.Superior][3.Epic].
     * @param charge The number of usage left.
     * @param consoEnumOrdinal ordinal of the ConsommableEnum.
     * @param skillEnum Type of the potion.
     * @param qual Quality.
     */
    public Potion(Integer powerId, Integer charge, Integer consoEnumOrdinal, SkillEnum skillEnum, Float qual) {
        super(consoEnumOrdinal, skillEnum, charge, 1, RankEnum.WHITE, qual, 0f);
        // Set after super() so it replaces the default of 1 held in ConsommableItem.
        this.powerId = powerId;
        // Buff tiers map to 33, 66 and 100; any powerId other than 2 or 3 is treated as tier 1.
        if (skillEnum.getInteraction().equals(InteractionEnum.I_BUFF)) {
            if (powerId == 3) {
                customPower = 100f;
            } else if (powerId == 2) {
                customPower = 66f;
            } else {
                customPower = 33f;
            }
            name = skillEnum.getDesc();
        } else {

            if (powerId == 3) {
                customPower = 70f;
            } else if (powerId == 2) {
                customPower = 50f;
            } else {
                customPower = 25f;
            }

            name = "Potion";

            if (skillEnum.getTargetObjectStateEnum().equals(ObjectStateEnum.HP)) {
                objectStateEnum = ObjectStateEnum.MAXHP;
                name += " of Health";
            } else {
                objectStateEnum = ObjectStateEnum.MAXMP;
                name += " of Energy";
            }
            // Non-buff power is stored negated, so tier 2 gives -50; printMe shows the absolute
            // value.
            customPower = -1 * customPower;
        }
    }

    public Potion(Integer consoEnumOrdinal, SkillEnum skillEnum, Float qual, Integer charge) {
        // The tier is the rank ordinal derived from qual plus one, capped at 3: ordinal 0 gives 1
        // and ordinal 5 gives 3.
        this(Math.min(RankEnum.getRank(qual).ordinal() + 1, 3), charge, consoEnumOrdinal, skillEnum, qual);
    }

    /**
     * FromSavable.
     */
    public Potion(SavableConsommable savableConsommable) {
        this((int) savableConsommable.getPowerId(), savableConsommable.getCharge()
                , savableConsommable.getConsoEnumOrdinal(), savableConsommable.getSkillEnum(), savableConsommable.getQual());
        // Overwrites the power computed from the tier, so the saved value, sign included, is what
        // the restored item keeps.
        customPower = savableConsommable.getCustomPower();
    }

    @Override
    public SavableConsommable getSavableItem() {
        return new SavableConsommable(powerId, consoEnum.ordinal(), this.skillEnum.name()
                , charge, lvl, rank.ordinal(), qual, customPower);
    }

    @Override
    public String printMe(Object... data) {

        String info = "";
        // Elixirs describe themselves through the skill's effect and show its duration in seconds;
        // for example, a duration power of 30000 prints 30s.
        if (consoEnum.equals(ConsommableEnum.Elixir)) {
            info += skillEnum.getEffect().printMe(name, this);
            info += System.getProperty("line.separator") + "Last for "
                    + (skillEnum.getEffect().getEffectDefinition().getDuration().getPower() / 1000L) + "s";
        } else {
            info += name + System.getProperty("line.separator") + System.getProperty("line.separator");
            if (skillEnum.getTargetObjectStateEnum().equals(ObjectStateEnum.HP)) {
                // Sets objectStateEnum as a side effect, the same way the constructor does for
                // non-buff potions. Math.abs turns a stored -50 into 50%.
                objectStateEnum = ObjectStateEnum.MAXHP;
                info += "Restore your Health by " + (int) Math.abs(customPower) + "%.";
            } else {
                objectStateEnum = ObjectStateEnum.MAXMP;
                info += "Restore your Energy by " + (int) Math.abs(customPower) + "%.";
            }
        }
        info += System.getProperty("line.separator") + System.getProperty("line.separator");
        info += "Charge left  " + charge;

        return info;

    }

    @Override
    public final String getFormatedIcoName() {

        // The substring checks run in this order, so a skill name containing both Buff and Heal
        // gets an elixir icon. The tier is appended to the key, as in potion_heal2.
        if (skillEnum.name().contains("Buff")) {
            return "elixir" + powerId;
        } else if (skillEnum.name().contains("Elixir")) {
            return "elixir" + powerId;
        } else if (skillEnum.name().contains("Heal")) {
            return "potion_heal" + powerId;
        } else if (skillEnum.name().contains("Energy")) {
            return "potion_energy" + powerId;
        } else {
            // Unknown skill names are logged and map to MissingIco. If printing for the log
            // throws, the exception is logged and null is returned.
            try {
                LoggerManager.tl(this.printMe(name));
                return "MissingIco";
            } catch (Exception e) {
                LoggerManager.tle(e);
                return null;
            }
        }

    }

    /**
     * buff : (powerId + 1)* (powerId + 1)* charge * 40 potion : (powerId + 1)*
     * (powerId + 1)* charge * 25
     */
    @Override
    public int getCost(boolean asSell) {
        // asSell is ignored. For example, powerId 2 with charge 3 gives tier 3, so 3*3*3*25 = 675
        // for a potion or 3*3*3*40 = 1080 for a buff.
        int tier = powerId + 1;
        if (skillEnum.getInteraction().equals(InteractionEnum.I_BUFF)) {
            return tier * tier * charge * 40;
        } else {
            return tier * tier * charge * 25;
        }
    }

    public int getPowerId() {
        return powerId;
    }

    public void setPowerId(int powerId) {
        this.powerId = powerId;
    }
}
