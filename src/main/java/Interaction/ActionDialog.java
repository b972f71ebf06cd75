/*
 * Represents a dialog interaction whose text and NPC type come from an ActionDialogEnum, and opens
 * the HUD dialog when used. Construction copies the enum's text and NPC type, while a null enum
 * leaves the placeholder text and a null NPC type. Both working use overloads go through the Nifty
 * manager held by Storage. When there is no GUI they log a warning instead, and in either case
 * they return 0.
 */
package Interaction;

import Entity.AbstractGameWorldObject;
import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.ActionDialogEnum;
import Enum.NpcEnum;

import Main.Storage;

import Requests.ActionRequest;

import java.util.logging.Level;

/**
 * ActionDialog extends {@link Interaction_2}<br>
 * Create ActionDialog from {@link ActionDialogEnum} 
 */
public class ActionDialog extends Interaction_2 {

    private static final long serialVersionUID = 1L;
    /**
     * Placeholder text that the two-argument constructor replaces only when it is given a non-null
     * enum.
     */
    private String text = "Dialog not implemented yet !!";
    private NpcEnum.NpcTypeEnum npcType;
    private ActionDialogEnum actionDialogEnum;

    public ActionDialog() {
        super();
    }

    public ActionDialog(String name, ActionDialogEnum actionDialogEnum) {
        this();
        this.name = name;
        this.actionDialogEnum = actionDialogEnum;
        if (actionDialogEnum != null) {
            this.text = actionDialogEnum.getText();
            this.npcType = actionDialogEnum.getNpc();

        }
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);

    }

    /**
     * Uses the enum constant's name as the entity name, so a null enum throws NullPointerException
     * here, unlike the two-argument constructor, which accepts null.
     */
    public ActionDialog(ActionDialogEnum actionDialogEnum) {
        this(actionDialogEnum.name(), actionDialogEnum);
    }

    /**
     * Only the caller is handed to the dialog screen; target is not read.
     */
    @Override
    public Byte use(GameCharacter caller, GameCharacter target) {
            if (Storage.getNiftyManager() != null) {
                Storage.getNiftyManager().hudScreenController.dialog(caller);
            }
            
            else tl("use() : no GUI detected !", Level.WARNING);
            return 0;
    }

    /**
     * When a GUI exists, target must be an AbstractGameWorldObject or the cast throws
     * ClassCastException; its location, name and interaction feed the dialog screen.
     */
    @Override
    public <H> Byte use(H target, GameCharacter caller) {
        if (Storage.getNiftyManager() != null) {
            AbstractGameWorldObject temp = (AbstractGameWorldObject) target;
            Storage.getNiftyManager().hudScreenController.dialog(temp.getLoc(), temp.getName(),temp.getInteraction());
        }
        
        else tl("use() : no GUI detected !", Level.WARNING);
        return 0;
    }

   
    @Override
    public String printMe(Object... params) {
        return "ActionDialog [text=" + text + ", npcType=" + npcType + ", id=" + getId() + ", name=" + name + "]";
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public NpcEnum.NpcTypeEnum getNpcType() {
        return npcType;
    }

    public void setNpcType(NpcEnum.NpcTypeEnum npcType) {
        this.npcType = npcType;
    }

    public ActionDialogEnum getActionDialogEnum() {
        return actionDialogEnum;
    }

    public void setActionDialogEnum(ActionDialogEnum actionDialogEnum) {
        this.actionDialogEnum = actionDialogEnum;
    }


    @Override
    public Byte use(Class<? extends Entity_2> targetClass, GameCharacter caller) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter caller, GameCharacter target, ActionRequest ro) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

  
}
