/*
 * Auction durations in milliseconds; the ordinal also scales cash prices and AI hurry thresholds,
 * so constant order matters.
 */
package BlackMarket;

public enum TimeLengthEnum {

    FAST(30000L),
    MEDIUM(45000L),
    LONG(60000L);

    long length;

    TimeLengthEnum(long length) {
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    public static TimeLengthEnum getRandom() {
        // Picks a constant by scaling a random float by the number of constants.
        return values()[(int) ((float) Math.random() * values().length)];
    }

}
