/*
 * Builds the rune consumables, whose name, description and price all come from their
 * ConsommableEnum constant. Saving keeps the ordinal and charge, and restoring resets level, rank
 * and quality to 1, WHITE and 1.
 */
package Item;

import Enum.RankEnum;

import Serialization.SavableConsommable;

public class Rune extends ConsommableItem {

    public Rune(Integer consoEnumOrdinal, Integer charge) {
        this(consoEnumOrdinal, charge, 1, RankEnum.WHITE, 1f, 0f);

        name = consoEnum.getDisplayName();
    }

    public Rune(int consoEnumOrdinal, int charge, int lvl, RankEnum rank, float qual, float customPower) {
        super(consoEnumOrdinal, null, charge, lvl, rank, qual, customPower);
        name = consoEnum.getDisplayName();
    }

    /**
     * FromSavable.
     */
    public Rune(SavableConsommable savableConsommable) {
        this(savableConsommable.getConsoEnumOrdinal(), savableConsommable.getCharge());
    }

    @Override
    public SavableConsommable getSavableItem() {
        // A rune has no skill, so an empty skill name and a power of 1 are written.
        return new SavableConsommable(1, consoEnum.ordinal(), "", charge, lvl, rank.ordinal(), qual, 1f);
    }

    @Override
    public String printMe(Object... data) {

        String info = name + System.getProperty("line.separator");
        info += consoEnum.getDesc();
        info += System.getProperty("line.separator") + System.getProperty("line.separator");
        info += "Charge left  " + charge;

        return info;

    }

    @Override
    public int getCost(boolean asSell) {
        // The same value is used for buying and selling, such as 3500 for Rune_Rez unless
        // setBasePrice changed it.
        return consoEnum.getBasePrice();
    }

    @Override
    public String getFormatedIcoName() {
        // For example, Rune_Portal gives rune_portal.
        return consoEnum.name().toLowerCase();

    }

}
