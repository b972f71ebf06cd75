/*
 * Item ranks, each with a display name, drop weight, power feed and stat counts; getRank turns a
 * roll into a rank using cumulative drop weights.
 */
package Enum;

/** <p> Rank of items
 *
 * */

public enum RankEnum {
    WHITE("Common", 8000f, 0.15f, 1, 0),
    YELLOW("Enchanted", 1700f, 0.25f, 2, 0),
    ORANGE("Magical", 200f, 0.40f, 3, 0),
    RED("Powerfull", 75f, 0.50f, 3, 1),
    CHAOS_BLUE("Chaos", 25f, 0.65f, 3, 2),
    ;

    final String name;
    final float dropRate;
    final float powerFeed;
    final int STUFF_NB_STAT;
    final int STUFF_NB_STAT_SPE;

    RankEnum(String name, float dropRate, float powerFeed, int STUFF_NB_STAT, int STUFF_NB_STAT_SPE) {
        this.name = name;
        this.dropRate = dropRate;
        this.powerFeed = powerFeed;
        this.STUFF_NB_STAT = STUFF_NB_STAT;
        this.STUFF_NB_STAT_SPE = STUFF_NB_STAT_SPE;
    }

    /**
     * The drop weights of all ranks sum to exactly this value.
     */
    public static final int DROPRANGE = 10000;

    /**
     * targetRank is scaled by DROPRANGE and compared with the running weight totals 8000, 9700,
     * 9900, 9975 and 10000. For example, 0.5 gives 5000 and WHITE, 0.98 gives 9800 and ORANGE, and
     * anything past 1.0 falls through to CHAOS_BLUE.
     */
    public static RankEnum getRank(float targetRank){
        int cumul = 0;
        int rank = (int)(targetRank * DROPRANGE);
        for(RankEnum value : values()){
            cumul += (int)value.getDropRate();

            if(rank <= cumul)
                return value;
        }

        return CHAOS_BLUE;
    }

    public String getName() {
        return name;
    }

    public float getDropRate() {
        return dropRate;
    }

    public float getPowerFeed() {
        return powerFeed;
    }

    public int getSTUFF_NB_STAT() {
        return STUFF_NB_STAT;
    }
    public int getSTUFF_NB_STAT_SPE() {
        return STUFF_NB_STAT_SPE;
    }
}
