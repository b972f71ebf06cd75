/*
 * Defines the chest key tiers, each with an object count and a flag for whether a key is needed. A
 * roll value picks a tier.
 */
package Enum;

public enum KeyTypeEnum {
    COMMON(1,false),
    RARE(2,true),
    ANCIENT(3,true);

    boolean needKey=false;
    int ObjectCount=1;

    KeyTypeEnum(int objectCount, boolean needKey) {
        this.needKey = needKey;
        ObjectCount = objectCount;
    }

    public boolean isNeedKey() {
        return needKey;
    }

    public void setNeedKey(boolean needKey) {
        this.needKey = needKey;
    }

    public int getObjectCount() {
        return ObjectCount;
    }

    public void setObjectCount(int objectCount) {
        ObjectCount = objectCount;
    }

    /**
     * The thresholds are checked from rarest to most common. A chance of 0.05 gives ANCIENT, 0.1
     * gives RARE and 0.5 gives COMMON.
     */
    public static KeyTypeEnum getRandom(float chance){
        if(chance<0.06f)return ANCIENT;
        else if(chance<0.12f)return RARE;
        else return COMMON;
    }
}
