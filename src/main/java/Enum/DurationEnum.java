/*
 * Named durations, each exposed as a ModifierInterface value; getRandomDuration picks one by its
 * position in declaration order.
 */
package Enum;

import com.jme3.math.FastMath;

public enum DurationEnum implements ModifierInterface {

    NONE(0),
    VSHORT_0k5(500),
    SHORT_1k(1000),
    MEDIUM_2k(2000),
    MEDIUM_2k5(2500),
    HIGH_4k(4000),
    HIGH_5k(5000),
    HIGH_6k(6000),
    VHIGH_8k(8000),
    VHIGH_10k(10000),
    EXTREM_12k(12000),
    EXTREM_16k(16000),
    LONG_20k(20000),
    VLONG_30k(30000),
    VLONG_45k(45000),
    ONESHOT_60k(60000),
    ONESHOT_90k(90000),
    REPOP(600000),
    TRINKET_120k(120000),
    TRINKET_180k(180000),
    BOOK_300k(300000),
    XPBOOK_3600k(3600000),
    INFINITE(36000000);

    private final long power;

    private DurationEnum(long power) {
        this.power = power;
    }

    /**
     * min and max are inclusive indexes into values(), not amounts: (1, 3) yields VSHORT_0k5,
     * SHORT_1k or MEDIUM_2k, and the order is not sorted by value, since REPOP precedes
     * TRINKET_120k.
     */
    public static DurationEnum getRandomDuration(int min, int max) {
        return DurationEnum.values()[FastMath.nextRandomInt(min, max)];
    }

    public long getPower() {
        return (long) getValue();
    }

    @Override
    public float getValue() {
        return power;
    }

}
