/*
 * Represents an item that activates a skill state modifier. From a skill and a rank, it looks up
 * the state whose rank matches in the skill's modifier settings and stores it as sse. Trading and
 * selling are disabled, and the item saves as skill, state and rank. Every use overload and fireCD
 * throw UnsupportedOperationException.
 */
package Item;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Requests.ActionRequest;

import Serialization.SavableModifier;

import LanneTia.ModifierSetting;

public class ModifierItem extends AbstractItem {

    /**
     * Use this item to activate a skill state modifier of given skill.
     */
    private final SkillEnum skillEnum;
    private final SkillStateEnum sse;

    public ModifierItem(SkillEnum skillEnum, RankEnum rank) {
        // The item name is "Mod-" plus the skill name, and its level is fixed at 100 with quality
        // 1.
        super("Mod-" + skillEnum.name(), 100, rank, 1);
        this.skillEnum = skillEnum;
        this.rank = rank;
        SkillStateEnum stateEnumTemp = SkillStateEnum.Power;
        uniqueItem = false;
        uniqueName = null;
        // The first setting whose rank equals the item rank's ordinal wins, in the settings map's
        // iteration order. If none matches, sse stays Power.
        for (ModifierSetting ms : skillEnum.getSettings().values()) {
            if (ms.getRank() == rank.ordinal()) {
                stateEnumTemp = ms.getSkillStateEnum();
                break;
            }
        }
        sse = stateEnumTemp;
        canBeTraded = false;
        canBeSold = false;

    }

    public ModifierItem(SavableModifier savableModifier) {
        // Each ordinal lookup throws on an out-of-range value. The stored state ordinal is read,
        // but sse is derived again from the settings through the constructor below.
        this(SkillEnum.values()[savableModifier.getSkillEnumOrdinal()],
                SkillStateEnum.values()[savableModifier.getSkillStateEnumOrdinal()],
                RankEnum.values()[savableModifier.getRankEnumOrdinal()]);
    }

    public ModifierItem(SkillEnum skillEnum, SkillStateEnum skillStateEnum, RankEnum rank) {
        // The skillStateEnum argument is not used; the state comes from the settings lookup in the
        // two-argument constructor.
        this(skillEnum, rank);
    }

    @Override
    public String toString() {
        return "Activate the modifier [" + sse.name() + "] for skill [" + skillEnum.name() + "]";
    }

    @Override
    public SavableModifier getSavableItem() {
        return new SavableModifier(skillEnum, sse, rank);
    }

    public SkillEnum getSkillEnum() {
        return skillEnum;
    }

    public SkillStateEnum getSse() {
        return sse;
    }

    @Override
    public int getCost(boolean sell) {
        // Selling always gives 80000. Buying grows with the square of the rank ordinal: 0 gives 0,
        // 1 gives 24000, 2 gives 96000 and 3 gives 216000.
        return sell ? 80000 : (int) (24000 * Math.pow(rank.ordinal(), 2d));
    }

    @Override
    public String getShortName() {
        return sse.name();
    }

    @Override
    public String getFormatedIcoName() {
        return "Mod-" + skillEnum.name();
    }

    @Override
    public String getDisplayName() {
        return "Modifier " + skillEnum.name();
    }

    @Override
    public Byte use(GameCharacter catster, GameCharacter targetEntity) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter user, GameCharacter target, ActionRequest actionRequest) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(Class<? extends Entity_2> entityClass, GameCharacter user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <H> Byte use(H object, GameCharacter user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
