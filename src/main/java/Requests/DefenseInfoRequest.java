/*
 * Packs a defense-mode status snapshot into four fixed arrays so it travels as one serializable
 * network message: eleven byte-sized counters and timings, five short-sized values, and five
 * per-aim HP bytes with matching aggro flags. Each named setter narrows its int argument into one
 * fixed slot, and the matching getter widens it back, so values outside the slot's type wrap
 * instead of failing. set() fills the twelve values the constructor takes; the guard, mage and
 * priest counts, guard left and the per-aim entries must be written through their own setters.
 */
package Requests;

import com.jme3.network.serializing.Serializable;

@Serializable
public class DefenseInfoRequest extends Request {

    /**
     * Byte slots by index: 0 cooldown, 1 cycle, 2 next rush, 3 charge count, 4 reset, 5 guard
     * count, 6 mage count, 7 priest count, 8 guard left, 9 max guard, 10 guard upgrade count; each
     * holds -128 to 127.
     */
    private byte[] info = new byte[11];
    /**
     * Short slots: 0 merals points, 1 rush number, 2 mob level, 3 guard level, 4 merals points per
     * second; each holds -32768 to 32767.
     */
    private short[] info2 = new short[5];
    /**
     * Indexed by aim 0 to 4, as is info4 below.
     */
    private byte[] info3 = new byte[5];
    private boolean[] info4 = new boolean[5];

    public DefenseInfoRequest() {
    }

    /**
     * Calls no super(id), so the inherited id stays 0.
     */
    public DefenseInfoRequest(int CoolDownTiming, int CycleTiming, int NextRushTiming, int meralsPoint, int meralsPointPerSecond, int mobLvl, int rushNumber, int chargeCount, int resetTiming, int guardLvl, int maxGuard, int guardUpgradeCount) {
        set(CoolDownTiming, CycleTiming, NextRushTiming, meralsPoint, meralsPointPerSecond, mobLvl, rushNumber, chargeCount, resetTiming, guardLvl, maxGuard, guardUpgradeCount);
    }

    public final void set(int CoolDownTiming, int CycleTiming, int NextRushTiming, int meralsPoint, int meralsPointPerSecond, int mobLvl, int rushNumber, int chargeCount, int resetTiming, int guardLvl, int maxGuard, int guardUpgradeCount) {
        setCoolDownTiming(CoolDownTiming);
        setCycleTiming(CycleTiming);
        setNextRushTiming(NextRushTiming);
        setMeralsPoint(meralsPoint);
        setMobLvl(mobLvl);
        setRushNumber(rushNumber);
        setChargeCount(chargeCount);
        setResetTiming(resetTiming);
        setGuardLvl(guardLvl);
        setMaxGuard(maxGuard);
        setMeralsPointPerSecond(meralsPointPerSecond);
        setGuardUpgradeCount(guardUpgradeCount);

    }

    /**
     * Narrowing keeps the low 8 bits: 200 is stored as -56, and getCoolDownTiming() then returns
     * -56; the other byte setters behave the same.
     */
    public void setCoolDownTiming(int input) {
        info[0] = (byte) input;
    }

    public void setCycleTiming(int input) {
        info[1] = (byte) input;
    }

    public void setNextRushTiming(int input) {
        info[2] = (byte) input;
    }

    public void setChargeCount(int input) {
        info[3] = (byte) input;
    }

    public void setResetTiming(int input) {
        info[4] = (byte) input;
    }

    public void setGuardCount(int input) {
        info[5] = (byte) input;
    }

    public void setMageCount(int input) {
        info[6] = (byte) input;
    }

    public void setPriestCount(int input) {
        info[7] = (byte) input;
    }

    public void setGuardLeft(int input) {
        info[8] = (byte) input;
    }

    public void setMaxGuard(int input) {
        info[9] = (byte) input;
    }

    public void setGuardUpgradeCount(int input) {
        info[10] = (byte) input;
    }

    /**
     * Keeps the low 16 bits, so 40000 reads back as -25536.
     */
    public void setMeralsPoint(int input) {
        info2[0] = (short) input;
    }

    public void setRushNumber(int input) {
        info2[1] = (short) input;
    }

    public void setMobLvl(int input) {
        info2[2] = (short) input;
    }

    public void setGuardLvl(int input) {
        info2[3] = (short) input;
    }

    public void setMeralsPointPerSecond(int input) {
        info2[4] = (short) input;
    }

    /**
     * aim must be 0 to 4; the HP byte is stored as given.
     */
    public void setAimHp(int aim, byte input) {
        info3[aim] = input;
    }

    public void setAimAggro(int aim, boolean input) {
        info4[aim] = input;
    }

    public int getCoolDownTiming() {
        return info[0];
    }

    public int getCycleTiming() {
        return info[1];
    }

    public int getNextRushTiming() {
        return info[2];
    }

    public int getChargeCount() {
        return info[3];
    }

    public int getResetTiming() {
        return info[4];
    }

    public int getGuardCount() {
        return info[5];
    }

    public int getMageCount() {
        return info[6];
    }

    public int getPriestCount() {
        return info[7];
    }

    public int getGuardLeft() {
        return info[8];
    }

    public int getMaxGuard() {
        return info[9];
    }

    public int getGuardUpgradeCount() {
        return info[10];
    }

    public int getMeralsPoint() {
        return info2[0];
    }

    public int getRushNumber() {
        return info2[1];
    }

    public int getMobLvl() {
        return info2[2];
    }

    public int getGuardLvl() {
        return info2[3];
    }

    public int getMeralsPointPerSecond() {
        return info2[4];
    }

    public int getAimHp(int aim) {
        return info3[aim];
    }

    public boolean isAimAggro(int aim) {
        return info4[aim];
    }
}
