/*
 * Base type for character interactions. It holds the owner, cooldown flag, realm restriction,
 * reuse time, targeting type, power and effect that subclasses share, and it requires four use
 * overloads and fireCD. adaptText fills the [asker] and [racial] placeholders from a caller.
 * Serialization writes the default fields, then the id, then the name, and readObject reads them
 * back in that same order.
 */
package Interaction;

import Effect.AbstractEffect;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.DurationEnum;
import Enum.InteractionEnum;
import Enum.TargetingTypeEnum;

import Requests.ActionRequest;

import com.jme3.math.Vector3f;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

 /**
 * Base class of the interactions a character can use, for example :
 * - MerchantStore, to buy or sell items
 * - ActionDialog, to open a dialog
 */
public abstract class Interaction_2 extends Entity_2 implements Serializable{
    
    private static final long serialVersionUID = 1L;

    public static final int INT_DEFENSIVE = 1;
    public static final int INT_OFFENSIVE = 0;
    public static final int INT_DEF_OFF = 2;
    public static final int INT_OFF_DEF = 3;
    
 
    /**
     * Transient, so it is left out of serialization and is null after deserialization until
     * setOwner is called again.
     */
    protected transient GameCharacter owner;
    protected boolean coolDown = false;
    protected int realmOnly = 0;
    protected long reUse;
    protected InteractionEnum interactionEnum;
    protected TargetingTypeEnum stt;
    protected int power;
    protected AbstractEffect effect;
    
   

    public abstract void fireCD();

    public abstract Byte use(GameCharacter caller, GameCharacter target, ActionRequest ro);

    public abstract Byte use(GameCharacter caller, GameCharacter target);

    public abstract Byte use(Class<? extends Entity_2> targetClass, GameCharacter caller);

    public abstract <H> Byte use(H target, GameCharacter caller);

    /**
     * String.replace substitutes every occurrence, so "Hello [asker], [asker]!" with asker "Guard"
     * becomes "Hello Guard, Guard!".
     */
    public String adaptText(String asker, String text) {
        return text.replace("[asker]", asker);
    }

    /**
     * Substitutes [asker] with the caller's name first, then replaces [racial] with the name of
     * the caller's race.
     */
    public String adaptText(GameCharacter caller, String text) {
        text = adaptText(caller.getName(), text);
        if (caller instanceof GameCharacter) {
            text = text.replace("[racial]", caller.getRace().getName());
        }
        return text;
    }

    // getter et setter
    public GameCharacter getOwner() {
        return owner;
    }

    public void setOwner(GameCharacter owner) {
        this.owner = owner;
    }

    public AbstractEffect getEffect() {
        return effect;
    }

    public void setEffect(AbstractEffect effect) {
        this.effect = effect;
    }

    public boolean isCoolDown() {
        return coolDown;
    }

    public void setCoolDown(boolean coolDown) {
        this.coolDown = coolDown;
    }

    public boolean isRealmOnly() {
        return isRealmOnly(this.realmOnly);
    }

    /**
     * Only 1 and 2 count as realm-only; 0, the default, and any other value return false.
     */
    public static boolean isRealmOnly(int realmOnly) {
        return realmOnly == 1 || realmOnly == 2;
    }

    public void setRealmOnly(int realmOnly) {
        this.realmOnly = realmOnly;
    }

    public int getRealmOnly() {
        return realmOnly;
    }

    public long getReUse() {
        return reUse;
    }

    /**
     * Stores the duration's power value as the reuse time; a null duration throws
     * NullPointerException.
     */
    public void setReUse(DurationEnum duration) {
        this.reUse = duration.getPower();
    }

    public TargetingTypeEnum getStt() {
        return stt;
    }

    /**
     * Outcome of an interaction, each paired with a short text; NOTHING carries an empty text.
     */
    public static enum InteractionResult {

        NOTHING(""),
        RESIST("resists !"),
        IMMUNE("is immune !"),
        DEFENSE("block the attack !"),
        CRITIK("recieved a critical effect !"),
        NA("cannot be affected by this effect !");

        private String text;

        InteractionResult(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static interface InteractionUser {

        public void interactWith(GameCharacter ga);

        public Vector3f getLoc();

        public String getName();
    }

    // customization of object serialization : the id and the name are written after the default fields
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Writes every non-transient field first, so owner is not in the stream.
        oos.defaultWriteObject();
        // writeShort keeps only the low 16 bits of the id.
        oos.writeShort(getId());
        // writeChars writes each char as two bytes with no length prefix, which is why readObject
        // collects chars until the stream ends.
        oos.writeChars(name);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Reads the default fields and then the id in the order writeObject wrote them; changing
        // one side without the other misreads the name.
        ois.defaultReadObject();
        this.instanceId = ois.readShort();
        String n = "";
        try {
            // the name is read char by char until the end of the data
            for (int i = 0; i < 100; i++) {
                n += ois.readChar();
            }
        } catch (EOFException e) {
            this.name = n;
        }

    }

}
