/*
 * Lists the factions, each with a signed grade and a display name, which is empty when none is
 * given. The isAnEnnemy method treats three of the factions as enemies.
 */
package Enum;

import Entity.GameCharacter;

public enum  FactionEnum {
    UnderAll(-100), // hostile
    Chaos(-100,"Chaos"), // hostile
    Morph(-75), // hostile
    Neutral(0),
    Merals(75,"Fort Merals"),
    Overall(100);
    private final int grade;
    private String displayName;

    FactionEnum(int grade) {
        this(grade,"");
    }

    FactionEnum(int grade,String displayName) {
        this.grade = grade;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Reads the faction from the character's NPC definition and returns true only for Chaos, Morph
     * and UnderAll, which are exactly the three factions with a negative grade.
     */
    public static boolean isAnEnnemy(GameCharacter character) {
        return character.getNpcEnum().getFaction().equals(Chaos) || character.getNpcEnum().getFaction().equals(Morph) || character.getNpcEnum().getFaction().equals(UnderAll);
    }
}
