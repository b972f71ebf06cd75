/*
 * Models a quest artefact that cannot be equipped, dropped, traded or sold but can be destroyed;
 * interacting with it hands control to its ActionDialog. Its name, tooltip and icon come from a
 * QuestItemEnum. Saving stores only that enum, so restoring rebuilds the default Artefact dialog
 * and the enum's own tooltip. It has no price, and every use overload throws
 * UnsupportedOperationException.
 */
package Item;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.ActionDialogEnum;
import Enum.QuestItemEnum;
import Enum.RankEnum;

import Interaction.ActionDialog;
import Interaction.Interaction_2;

import Requests.ActionRequest;

import Serialization.SavableItem;
import Serialization.SavableQuestItem;

import com.jme3.math.Vector3f;

/**
 * An artefact item tied to a quest.
 */
public class QuestItem extends AbstractItem implements Interaction_2.InteractionUser {

    protected QuestItemEnum questItemEnum;
    protected ActionDialog actionDialog;
    protected String toolTipText;

    public QuestItem(QuestItemEnum _questItemEnum, ActionDialog _actionDialog, String _toolTipText) {
        // Quest items are fixed at level 100, rank CHAOS_BLUE and quality 1.
        super(_questItemEnum.name(), 100, RankEnum.CHAOS_BLUE, 1f);
        questItemEnum = _questItemEnum;
        actionDialog = _actionDialog;
        toolTipText = _toolTipText;
        tradeLocked = true;
        canBeStuffed = false;
        canBeDroped = false;
        canBeTraded = false;
        canBeSold = false;
        canBeDestroyed = true;
    }

    public QuestItem(QuestItemEnum _questItemEnum) {
        this(_questItemEnum, new ActionDialog(ActionDialogEnum.Artefact), _questItemEnum.getTooltip());
    }

    public QuestItem(SavableQuestItem savableQuestItem) {
        // Goes through the one-argument constructor, so a custom dialog or tooltip given at
        // creation is not restored. An out-of-range ordinal throws.
        this(QuestItemEnum.values()[savableQuestItem.getQuestItemEnumOrdinal()]);
    }

    @Override
    public void interactWith(GameCharacter interacter) {
        // Delegates entirely to the dialog, passing this item and the interacting character.
        actionDialog.use(this, interacter);
    }

    @Override
    public String printMe(Object... args) {

        String ln = System.lineSeparator();
        String space = "  ";
        String nameStr = questItemEnum.getName();
        String rankStr = "Artefact" + space + "lvl " + lvl;
        String GStr = "";
        String quest = toolTipText;

        // Produces four lines: the enum's name, "Artefact  lvl 100", an empty line from GStr, and
        // then the tooltip.
        return nameStr + ln + rankStr + ln + GStr + ln + quest;

    }

    @Override
    public Vector3f getLoc() {
        // The location follows the owner, so an owner must be set before this is called.
        return owner.getLoc();

    }

    @Override
    public void fireCD() {
        // Only logs a message; no cooldown is started.
        tl("fireCD() : not implemented yet !");
    }

    @Override
    public Byte use(GameCharacter catster, GameCharacter targetEntity, ActionRequest actionRequest) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter user, GameCharacter target) {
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

    public QuestItemEnum getQuestItemEnum() {
        return questItemEnum;
    }

    public void setQuestItemEnum(QuestItemEnum questItemEnum) {
        this.questItemEnum = questItemEnum;
    }

    @Override
    public int getCost(boolean asSell) {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return questItemEnum.getName();
    }

    @Override
    public String getShortName() {
        return name;
    }

    @Override
    public String getFormatedIcoName() {
        // The icon key is the lower-cased constant name, with any spaces turned into underscores.
        return questItemEnum.name().toLowerCase().trim().replaceAll(" ", "_");
    }

    @Override
    public SavableItem getSavableItem() {
        return new SavableQuestItem(questItemEnum);
    }

}
