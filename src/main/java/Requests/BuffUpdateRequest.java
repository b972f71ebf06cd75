/*
 * Carries one buff as an ObjectStateEnum ordinal, a SkillEnum ordinal and a power value; applyData
 * decodes both ordinals through values() and passes them to the character's addBuff.
 */
package Requests;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.SkillEnum;

import com.jme3.network.serializing.Serializable;

@Serializable
public class BuffUpdateRequest extends Request {

    private byte objectStateEnumOrdinal;
    private byte skillEnumOrdinal;
    private float power;

    public BuffUpdateRequest() {
        super();
    }

    /**
     * Leaves the inherited id unset, unlike the overload that takes an id.
     */
    public BuffUpdateRequest(byte objectStateEnumOrdinal, byte skillEnumOrdinal, float power) {
        this.objectStateEnumOrdinal = objectStateEnumOrdinal;
        this.skillEnumOrdinal = skillEnumOrdinal;
        this.power = power;
    }

    public BuffUpdateRequest(int id, byte objectStateEnumOrdinal, byte skillEnumOrdinal, float power) {
        super(id);
        this.objectStateEnumOrdinal = objectStateEnumOrdinal;
        this.skillEnumOrdinal = skillEnumOrdinal;
        this.power = power;
    }

    /**
     * Each ordinal must lie within its enum's range, or values()[ordinal] throws
     * ArrayIndexOutOfBoundsException.
     */
    public void applyData(GameCharacter gc) {
        gc.addBuff(ObjectStateEnum.values()[objectStateEnumOrdinal], SkillEnum.values()[skillEnumOrdinal], power);
    }
}
