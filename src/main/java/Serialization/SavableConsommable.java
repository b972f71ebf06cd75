/*
 * Saved form of a consumable item that packs its charge, level, rank and two ids into bytes and
 * stores its skill as an enum constant name.
 */
package Serialization;

import Enum.SkillEnum;

public class SavableConsommable extends SavableItem {

	private String skillEnumName;
	private byte charge;
	private byte rank;
        private float qual;
	private byte lvl;
        private float customPower;
        private byte powerId;
        private byte consoEnumOrdinal;
        
	/**
	 * Neither constructor sets a name or level, so getName returns null and the level read through
	 * getValue is 0.
	 */
	public SavableConsommable() {
	}

    public SavableConsommable(
            int powerId,
            int consoEnumOrdinal,
            String skillEnumName,
            int charge,
            int lvl,
            int rank,
            float qual,
            float customPower
    ) {
        this.skillEnumName = skillEnumName;
        // Each int is narrowed to a byte, so only values from -128 to 127 survive the round trip:
        // 200 is stored as -56 and read back as -56 through the int getters.
        this.charge = (byte)charge;
        this.qual = qual;
        this.rank = (byte)rank;
        this.lvl = (byte)lvl;
        this.customPower=customPower;
        this.powerId=(byte)powerId;
        this.consoEnumOrdinal=(byte)consoEnumOrdinal;
    }
        
	public SkillEnum getSkillEnum() {
		// valueOf throws IllegalArgumentException when the stored name matches no SkillEnum
		// constant, and NullPointerException when no name was set.
		return SkillEnum.valueOf(skillEnumName);
	}
        
	public int getCharge() {
		return charge;
	}
        
    public void setSkillEnumName(String skillEnumName) {
        this.skillEnumName = skillEnumName;
    }
    
    public void setCharge(byte charge) {
        this.charge = charge;
    }

    public int getLvl() {
        return lvl;
    }

    public int getRank() {
        return rank;
    }
        
    public float getQual() {
        return qual;
    }

    public float getCustomPower() {
        return customPower;
    }

    public int getConsoEnumOrdinal() {
        return consoEnumOrdinal;
    }

    public byte getPowerId() {
        return powerId;
    }
    
}
