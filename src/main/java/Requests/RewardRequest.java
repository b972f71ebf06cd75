/*
 * Holds one reward: experience and gain amounts, flags for which reward kinds apply, the source
 * npc id and a level-up flag. applyData adds the experience to a character and sets lvlUp when
 * that causes a level-up. reset restores most defaults so one instance can be reused, but it
 * leaves vpReward and lvl as they were.
 */
package Requests;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.TemplateEnum;

import com.jme3.network.serializing.Serializable;

@Serializable
public class RewardRequest extends Request {

    private int xpGain = 0;
    private int gain = 0;
    private boolean vpReward = false;
    private boolean xpReward = true;
    private boolean goldReward = true;
    private boolean lootReward = true;
    private int npcId = -1;
    private byte lvl = 1;
    private boolean lvlUp = false;
    private byte fortune;

    public RewardRequest() {
    }

    /**
     * Marks the request reliable; the xp, gold and loot flags keep their default of true.
     */
    public RewardRequest(int requestId, int xpGain, int gain, boolean vp, int npcId,byte lvl) {
        this.id = (short) requestId;
        this.xpGain = xpGain;
        this.gain = gain;
        this.vpReward = vp;
        this.npcId = npcId;
        this.lvl=lvl;
        setReliable(true);
    }

    public boolean isLvlUp() {
        return lvlUp;
    }

    public void setLvlUp(boolean lvlUp) {
        this.lvlUp = lvlUp;
    }

    public int getXpGain() {
        return xpGain;
    }

    public void setXpGain(int xpGain) {
        this.xpGain = xpGain;
    }

    public void reset(){
        lvlUp = false;
        xpGain =0;
        gain=0;
        npcId=-1;
        xpReward = true;
        goldReward = true;
        lootReward = true;
        fortune = 0;
        // An id of -1 is what reset leaves behind.
        id=-1;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getNpcId() {
        return npcId;
    }

    public void setNpcId(int npcId) {
        this.npcId = npcId;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(byte lvl) {
        this.lvl = lvl;
    }

    public boolean isXpReward() {
        return xpReward;
    }

    public void setXpReward(boolean xpReward) {
        this.xpReward = xpReward;
    }

    public boolean isGoldReward() {
        return goldReward;
    }

    public boolean isVpReward() {
        return vpReward;
    }

    public void setVpReward(boolean vpReward) {
        this.vpReward = vpReward;
    }

    public void setGoldReward(boolean goldReward) {
        this.goldReward = goldReward;
    }

    public boolean isLootReward() {
        return lootReward;
    }

    public void setLootReward(boolean lootReward) {
        this.lootReward = lootReward;
    }

    public float getFortune() {
        return fortune;
    }

    /**
     * Fortune is stored as a byte, so fractions are cut toward zero: 2.7 becomes 2.
     */
    public void setFortune(float fortune) {
        this.fortune = (byte)fortune;
    }

    /**
     * Only a living character with xpReward set gains anything. At most one level is gained per
     * call, and any surplus is dropped because xp is set back to 0. Example: xp 90 plus a gain of
     * 30 against a threshold of 100 gives level +1 and xp 0.
     */
    public void applyData(GameCharacter character) {
        if (character.isAlive() && isXpReward()) {
            character.setValue(ObjectStateEnum.XP, (float) character.getXp() + xpGain);
            // Compares the value that was just written, so the gain from this request counts
            // toward the threshold.
            if (character.getXp() >= character.getXpToLvlUp()) {                
                setLvlUp(true);
                character.setValue(ObjectStateEnum.LVL, character.getLvl() + 1.0F);
                character.setValue(ObjectStateEnum.XP, 0.0F);
                // raise the base stats (state ordinals 9 to 13) by one
                for (int i = 9; i < 14; i++) {
                    character.setValue(ObjectStateEnum.values()[i], character.getValue(ObjectStateEnum.values()[i]) + 1.0F);
                }
                // The template name must match a TemplateEnum constant, or valueOf throws
                // IllegalArgumentException. The main stat then gets one point on top of the
                // base-stat increase.
                ObjectStateEnum mainStat = TemplateEnum.valueOf(character.getTemplate().getName()).getMainStat();
                character.setValue(mainStat, character.getValue(mainStat) + 1.0F);
                // Refills HP and MP to their maximums as part of the level-up.
                character.setValue(ObjectStateEnum.HP,character.getMaxHp());
                character.setValue(ObjectStateEnum.MP,character.getMaxMp());
            }
        }
    }
}
