/*
 * Saved form of a modifier that keeps only the ordinals of a skill, a skill state and a rank, each
 * stored as a byte.
 */
package Serialization;

import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

public class SavableModifier extends SavableItem{

    private byte skillEnumOrdinal;
    private byte skillStateEnumOrdinal;
    private byte rankOrdinal;

    public SavableModifier() {
    }
    
	/**
	 * Sets no name or level.
	 */
	public SavableModifier(int skillEnumOrdinal,int skillStateEnumOrdinal,int rankOrdinal) {
            
            this.skillEnumOrdinal=(byte)skillEnumOrdinal;
            this.skillStateEnumOrdinal=(byte)skillStateEnumOrdinal;
            this.rankOrdinal=(byte)rankOrdinal;
	}

    public SavableModifier(SkillEnum skillEnum, SkillStateEnum skillStateEnum, RankEnum rankEnum) {
        // Saves only ordinals, so reordering or inserting constants in these enums changes what
        // saved data decodes to, and an ordinal above 127 would wrap to a negative value.
        this(skillEnum.ordinal(),skillStateEnum.ordinal(),rankEnum.ordinal());
    }

    public int getSkillEnumOrdinal() {
        return skillEnumOrdinal;
    }

    public int getSkillStateEnumOrdinal() {
        return skillStateEnumOrdinal;
    }

    public int getRankEnumOrdinal() {
        return rankOrdinal;
    }

}
