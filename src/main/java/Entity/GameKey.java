/*
 * Holds a key serial as one byte, taken from an int or from a key type's ordinal; ints beyond byte
 * range wrap around.
 */
package Entity;

import Enum.KeyTypeEnum;

public class GameKey {

    private final byte keySerial;

    public GameKey(final int _keySerial) {
        this.keySerial = (byte) _keySerial;
    }

    public GameKey(final KeyTypeEnum _keyTypeEnum) {
        this.keySerial = (byte) _keyTypeEnum.ordinal();
    }

    public int getKeySerial() {
        return keySerial;
    }
}
