/*
 * Network message for one character's use of an action or skill: the request half (acting id,
 * action index, targets, location, weapon speed and bonus, skill score) is filled by the
 * constructors or by setWith from a GameCharacter with an AbstractSkill or a SkillEnum. The result
 * half (success, res, fight status, displayed values, message type, custom power and duration) is
 * filled later through setters. Enums travel as byte ordinals to keep the message small and are
 * turned back with values()[ordinal], so every stored ordinal must lie within its enum's range.
 * getMsg turns the displayed values into a combat log line chosen by the stored message type.
 */
package Requests;

import Entity.GameCharacter;

import Enum.SkillEnum;

import Skill.AbstractSkill;

import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

@Serializable
public class ActionRequest extends Request {

    /**
     * Stored only as a byte ordinal in requestFightStatus, so reordering these constants changes
     * what existing ordinals mean.
     */
    public enum FightStatus {

        Nothing, Start, Fire, Impact, Fake
    }

    /**
     * getMsg and hasMsg depend on this order: ordinal 0 (none) means no message, and every other
     * ordinal selects a branch of getMsg.
     */
    public enum MessageType {

        none, power, power_Crit, power_Crit_Abs, power_Less
    }

    private byte positionalId;
    private short action;
    /**
     * Stays -1 unless setParentAction is called.
     */
    private short parentAction = -1;
    private int[][] targetList;
    /**
     * Boxed Byte starting at 0; the getter unboxes it and the setter narrows an Integer to a byte.
     */
    private Byte actionAnimId = (byte) 0;
    private boolean success = false;
    private String msg = null;
    private float weaponBonus;
    /**
     * Default of 1.5 applies only to a request that neither a constructor nor setWith has filled,
     * such as a freshly deserialized one.
     */
    private float weaponSpeed = 1.5f;
    private short skillScore;
    /**
     * The constructors and setLoc(float[]) keep whatever array they are given, so setLoc(x, y, z)
     * writes into that same array rather than into a fresh one.
     */
    private float[] loc = new float[3];
    /**
     * -1 until setRes stores a result.
     */
    private Byte res = (byte) -1;
    private short customPower = 0;
    private float customDuration = 0f;

    /**
     * Marked transient, so field-based serialization leaves it out and the receiving side sees 0.
     */
    private transient float basePower;
    private byte requestFightStatus = (byte) FightStatus.Nothing.ordinal();

    private boolean actionFromSkillEnum;
    private short displayedValue;
    private short displayedCriticValue;
    private short displayedAbsValue;
    /**
     * 0 is MessageType.none, so a new request reports no message until a type is set.
     */
    private byte msgTypeOrdinal = 0;

    /**
     * Deserialization needs a public no-argument constructor; fields then take their declared
     * defaults until the wire data is applied.
     */
    public ActionRequest() {
    }

    /**
     * Both ids are narrowed to short, so a requester id of 40000 is stored as -25536; the message
     * is marked reliable so it is delivered in order and not dropped.
     */
    public ActionRequest(int requesterId, int actionId, int[][] targetList, float weaponSpeed, float weaponBonus, short skillScore, float[] loc) {
        super();
        this.action = (short) actionId;
        this.id = (short) requesterId;
        this.weaponBonus = weaponBonus;
        this.weaponSpeed = weaponSpeed;
        this.skillScore = skillScore;
        this.targetList = targetList;
        this.loc = loc;
        setReliable(true);
        actionFromSkillEnum = false;

        // actions below -5 are clamped to -5
        if (actionId < -5) {
            System.out.print("lpop");
            action = -5;
        }

    }

    /**
     * Uses the skill's template tab index as the action, and copies the location into a new array
     * so later changes to the request do not touch the caller's Vector3f.
     */
    public ActionRequest(GameCharacter requester, AbstractSkill skill, int[][] targetList, Vector3f loc) {
        this(requester.getId(), skill.getTemplateTabIndex(),
                targetList, requester.getWeaponSpeed(),
                requester.getWeaponBonus(), skill.getScore(),
                new float[]{loc.x, loc.y, loc.z});

    }

    public ActionRequest(int requesterId, int actionId, int[][] targetList, float weaponSpeed, float weaponBonus, short skillScore, Vector3f loc) {
        this(requesterId, actionId, targetList, weaponSpeed, weaponBonus, skillScore, new float[]{loc.x, loc.y, loc.z});
    }

    /**
     * Refills an existing request in place: action becomes the SkillEnum ordinal and skillScore is
     * reset to 0, while a null location keeps the previous array. Result fields such as success,
     * res and the displayed values keep their earlier values, and this path does not apply the
     * constructor's clamp to -5.
     */
    public void setWith(GameCharacter requester, SkillEnum skill, int[][] targetList, Vector3f loc) {

        this.action = (short) skill.ordinal();
        this.id = (short) requester.getId();
        this.weaponBonus = requester.getWeaponBonus();
        this.weaponSpeed = requester.getWeaponSpeed();
        this.skillScore = 0;
        this.targetList = targetList;
        if (loc != null) {
            this.loc = new float[]{loc.x, loc.y, loc.z};
        }

        if (action < -5) {
            System.out.print("lpop");
        }

    }

    /**
     * The SkillEnum overload must run first, because it writes the enum ordinal and a score of 0;
     * the two lines after it then replace those with the template tab index and the skill's score.
     */
    public void setWith(GameCharacter requester, AbstractSkill skill, int[][] targetList, Vector3f loc) {

        setWith(requester, skill.getSkillEnum(), targetList, loc);
        this.action = (short) skill.getTemplateTabIndex();
        this.skillScore = skill.getScore();

    }

    /**
     * @return the customDuration
     */
    public float getCustomDuration() {
        return customDuration;
    }

    /**
     * @param customDuration the customDuration to set
     */
    public void setCustomDuration(float customDuration) {
        this.customDuration = customDuration;
    }

    /**
     * @return the positionalId
     */
    public int getPositionalId() {
        return positionalId;
    }

    /**
     * @param positionalId the positionalId to set
     */
    public void setPositionalId(int positionalId) {
        // Narrowed to a byte, so 200 is stored and returned as -56.
        this.positionalId = (byte) positionalId;
    }

    /**
     * @return the displayedValue
     */
    public short getDisplayedValue() {
        return displayedValue;
    }

    /**
     * @param displayedValue the displayedValue to set
     */
    public void setDisplayedValue(int displayedValue) {
        // Narrowed to short, so values above 32767 wrap.
        this.displayedValue = (short) displayedValue;
    }

    /**
     * @return the displayedCriticValue
     */
    public short getDisplayedCriticValue() {
        return displayedCriticValue;
    }

    /**
     * @param displayedCriticValue the displayedCriticValue to set
     */
    public void setDisplayedCriticValue(int displayedCriticValue) {
        this.displayedCriticValue = (short) displayedCriticValue;
    }

    /**
     * @return the displayedAbsValue
     */
    public short getDisplayedAbsValue() {
        return displayedAbsValue;
    }

    /**
     * @param displayedAbsValue the displayedAbsValue to set
     */
    public void setDisplayedAbsValue(int displayedAbsValue) {
        this.displayedAbsValue = (short) displayedAbsValue;
    }

    /**
     * @return the msgTypeOrdinal
     */
    public byte getMsgTypeOrdinal() {
        return msgTypeOrdinal;
    }

    /**
     * @param msgType the msgType to set
     */
    public void setMsgTypeOrdinal(MessageType msgType) {
        this.msgTypeOrdinal = (byte) msgType.ordinal();
    }

    /**
     * @return the action
     */
    public int getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(int action) {
        // Narrowed to short without the constructor's clamp; a value below -5 is stored as given.
        this.action = (short) action;
        if (action < -5) {
            System.out.print("lpop");
        }
    }

    /**
     * @return the parentAction
     */
    public int getParentAction() {
        return parentAction;
    }

    /**
     * @param parentAction the parentAction to set
     */
    public void setParentAction(int parentAction) {
        this.parentAction = (short) parentAction;
    }

    /**
     * Picks the text by the stored ordinal. For example, power_Crit with displayedValue 120 and
     * displayedCriticValue -30 gives "R use S on T for 120 (+30)." because Math.abs drops the
     * sign. power_Less and the default branch give the same line with no number. An ordinal
     * outside the enum, such as one stored through setMsgType(9), throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMsg(String rName, String tName, String skillName) {
        switch (MessageType.values()[msgTypeOrdinal]) {
            case power:
                return rName + " use " + skillName + " on " + tName + " for " + displayedValue + ".";
            case power_Crit:
                return rName + " use " + skillName + " on " + tName + " for " + displayedValue + " (+" + Math.abs(displayedCriticValue) + ").";
            case power_Crit_Abs:
                return rName + " use " + skillName + " on " + tName + " for " + displayedValue + " (-" + displayedAbsValue + ")" + " (+" + Math.abs(displayedCriticValue) + ").";
            case power_Less:
                return rName + " use " + skillName + " on " + tName + ".";
            default:
                return rName + " use " + skillName + " on " + tName + ".";
        }
    }

    public boolean hasMsg() {
        return msgTypeOrdinal != 0;
    }

    /**
     * Takes a raw int instead of a MessageType, so the caller must keep it within MessageType's
     * ordinals for getMsg to work.
     */
    public void setMsgType(int msgTypeOrdinal) {
        this.msgTypeOrdinal = (byte) msgTypeOrdinal;
    }

    /**
     * @return the success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @param success the success to set
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the weaponBonus
     */
    public float getWeaponBonus() {
        return weaponBonus;
    }

    /**
     * @return the targetList
     */
    public int[][] getTargetList() {
        return targetList;
    }

    /**
     * @param targetList the targetList to set
     */
    public void setTargetList(int[][] targetList) {
        this.targetList = targetList;
    }

    /**
     * @return the loc
     */
    public float[] getLoc() {
        return loc;
    }

    /**
     * Needs loc to hold at least three elements; it writes into the current array in place.
     */
    public void setLoc(float x, float y, float z) {
        loc[0] = x;
        loc[1] = y;
        loc[2] = z;
    }

    /**
     * @param loc the loc to set
     */
    public void setLoc(float[] loc) {
        this.loc = loc;
    }

    /**
     * @return the res
     */
    public Byte getRes() {
        return res;
    }

    /**
     * @param res the res to set
     */
    public void setRes(Byte res) {
        this.res = res;
    }

    /**
     * @return the basePower
     */
    public Float getBasePower() {
        // Boxes the primitive field into a Float.
        return basePower;
    }

    /**
     * @param basePower the basePower to set
     */
    public void setBasePower(float basePower) {
        this.basePower = basePower;
    }

    /**
     * @return the actionAnimId
     */
    public int getActionAnimId() {
        return (int) actionAnimId;
    }

    /**
     * @param actionId the actionAnimId to set
     */
    public void setActionAnimId(Integer actionId) {
        // Narrowed to a byte, and a null Integer throws NullPointerException when unboxed.
        this.actionAnimId = (byte) actionId.intValue();
    }

    /**
     * @return the requestFightStatus
     */
    public byte getRequestFightStatus() {
        return requestFightStatus;
    }

    /**
     * @param requestFightStatus the requestFightStatus to set
     */
    public void setRequestFightStatus(FightStatus requestFightStatus) {
        this.requestFightStatus = (byte) requestFightStatus.ordinal();
    }

    /**
     * @return the actionFromSkillEnum
     */
    public boolean isActionFromSkillEnum() {
        return actionFromSkillEnum;
    }

    /**
     * @param actionFromSkillEnum the actionFromSkillEnum to set
     */
    public void setActionFromSkillEnum(boolean actionFromSkillEnum) {
        this.actionFromSkillEnum = actionFromSkillEnum;
    }

    public float getWeaponSpeed() {
        return weaponSpeed;
    }

    public void setWeaponBonus(float weaponBonus) {
        this.weaponBonus = weaponBonus;
    }

    public void setWeaponSpeed(float weaponSpeed) {
        this.weaponSpeed = weaponSpeed;
    }

    /**
     * @return the customPower
     */
    public int getCustomPower() {
        return customPower;
    }

    /**
     * @param customValue the customPower to set
     */
    public void setCustomPower(int customValue) {
        this.customPower = (short) customValue;
    }

    @Override
    public String toString() {
        return "ActionRequest{" + "action=" + action + ", targetList.size=" + targetList + ", actionAnimId=" + actionAnimId + ", success=" + success + ", msg=" + msg + ", weaponBonus=" + weaponBonus + ", skillScore=" + skillScore + '}';
    }
}
