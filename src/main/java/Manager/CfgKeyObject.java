package Manager;

/**
 * One key binding: the key's name as written in ChaosKeyBindings.cfg and its input code. Codes
 * from 1000 on stand for mouse buttons (code - 1000).
 */
public class CfgKeyObject {

    private final String key;
    /**
     * A code of 1001, for example, stands for mouse button 1.
     */
    private final Integer code;

    public CfgKeyObject(String keyName, Integer code) {
        this.key = keyName;
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public Integer getCode() {
        return code;
    }
}
