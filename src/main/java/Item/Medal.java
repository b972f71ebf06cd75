/*
 * Builds the medal consumable and grades it Bronze, Silver or Gold from its power, which printMe
 * shows as an xp bonus percentage. The grade sets both the display name and the icon key. Save and
 * restore go through SavableConsommable, with the medal ordinal fixed.
 */
package Item;

import Enum.RankEnum;
import Enum.SkillEnum;

import Serialization.SavableConsommable;

import com.jme3.math.FastMath;

/**
 * Medal of Courage
 */
public class Medal extends ConsommableItem {

    /**
     * Kept only in memory; it is recomputed from customPower on every construction, including
     * restore from a save.
     */
    String medalQuality = "Bronze";

    public Medal(int consoEnumOrdinal,
            int charge, int lvl, RankEnum rank, float qual, float customPower) {
        super(consoEnumOrdinal, null, charge, lvl, rank, qual, customPower);
        // The stored power is clamped to 15..50, so 80 becomes 50 and 5 becomes 15.
        this.customPower = FastMath.clamp(customPower, 15f, 50f);
        // The grade reads the argument as passed, truncated to int: 30.9 gives Silver, while 80
        // gives Bronze even though the stored power is 50.
        switch ((int) customPower) {
            case 15:
                medalQuality = "Bronze";
                break;
            case 30:
                medalQuality = "Silver";
                break;
            case 50:
                medalQuality = "Gold";
                break;
            default:
                medalQuality = "Bronze";
        }
        name = medalQuality + " " + consoEnum.getDisplayName();
        skillEnum = SkillEnum.Medal;
    }

    public Medal(float customPower) {
        this(3, 1, 1, RankEnum.WHITE, 1f, customPower);
    }

    public Medal(SavableConsommable consommable) {
        // 3 is the ordinal of ConsommableEnum.Medal, as in the constructor above.
        this(3, consommable.getCharge(), consommable.getLvl(), RankEnum.values()[consommable.getRank()]
                , consommable.getQual(), consommable.getCustomPower());
    }

    @Override
    public SavableConsommable getSavableItem() {
        return new SavableConsommable(1, consoEnum.ordinal(), this.skillEnum.name()
                , charge, lvl, rank.ordinal(), qual, customPower);
    }

    @Override
    public String printMe(Object... data) {

        String info = name + System.getProperty("line.separator");
        info += System.getProperty("line.separator") + consoEnum.getDesc();
        // The cast drops the fraction, so a power of 33.7 prints as 33%.
        info += System.getProperty("line.separator") + "Xp bonus : " + (int) (customPower) + "%.";
        info += System.getProperty("line.separator") + System.getProperty("line.separator");
        info += "Charge left  " + charge;

        return info;

    }

    @Override
    public int getCost(boolean asSell) {
        // Medals are priced at zero whether bought or sold.
        return 0;
    }

    @Override
    public String getFormatedIcoName() {
        return "Medal" + medalQuality;

    }

}
