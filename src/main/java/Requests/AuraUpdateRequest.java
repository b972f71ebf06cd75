/*
 * Keeps a character's aura effects in step across the network. set() copies the SkillEnum values
 * of the character's aura map into a byte array of ordinals, or leaves the array null when the map
 * is empty. apply() rebuilds the map from that array and reconciles the aura node's children: it
 * detaches effect models for auras that are gone and loads models for auras that are new. An
 * effect model is found by its child name, the SkillEnum name followed by "_FX".
 */
package Requests;

import Entity.GameCharacter;

import Enum.SkillEnum;

import Main.Storage;

import com.jme3.network.serializing.Serializable;
import com.jme3.scene.Spatial;

import java.util.ArrayList;

@Serializable
public class AuraUpdateRequest extends Request {

    private byte[] auraArray;

    public AuraUpdateRequest() {
        super();
    }

    public AuraUpdateRequest(GameCharacter gc) {
        super(gc.getId());
        set(gc);

    }

    public byte[] getAuraArray() {
        return auraArray;
    }

    public void setAuraArray(byte[] auraArray) {
        this.auraArray = auraArray;
    }

    /**
     * The array is reset to null first, so an empty aura map is sent as null, which apply() treats
     * as "remove every aura".
     */
    public final void set(GameCharacter gc) {
        setId(gc.getId());

        auraArray = null;
        if (!gc.getAuraIdList().isEmpty()) {
            auraArray = new byte[gc.getAuraIdList().size()];
            int i = 0;
            for (SkillEnum se : gc.getAuraIdList().values()) {
                auraArray[i++] = (byte) se.ordinal();
            }
        }
    }

    /**
     * With a null array the map is cleared only if it was non-empty; otherwise the map is rebuilt
     * and only the differing effect models are touched.
     */
    public void apply(GameCharacter gc) {
        if (auraArray == null) {
            if (!gc.getAuraIdList().isEmpty()) {
                // This detaches the nodes and clears the aura map.
                gc.getAuraNode().detachAllChildren();
                gc.getAuraIdList().clear();
            }
        } else {
            ArrayList<String> oldList = new ArrayList<String>();
            ArrayList<String> toRemove = new ArrayList<String>();
            ArrayList<String> toAdd = new ArrayList<String>();

            for (SkillEnum se : gc.getAuraIdList().values()) {
                oldList.add(se.name());
            }

            toRemove.addAll(oldList);
            gc.getAuraIdList().clear();
            for (byte i : auraArray) {
                SkillEnum se = SkillEnum.values()[i];
                // The rebuilt map is keyed by the ordinal itself, whatever keys the sender's map
                // used.
                gc.getAuraIdList().put((int) i, se);
                toAdd.add(se.name());
            }

            // After removeAll, toRemove holds the auras that are gone.
            toRemove.removeAll(toAdd);
            for (String s : toRemove) {
                Spatial ntd = gc.getAuraNode().getChild(s + "_FX");
                if (ntd != null) {
                    ntd.removeFromParent();
                }
            }
            // Set differences in both directions: with old {A, B} and new {B, C}, toRemove is left
            // as {A} and toAdd as {C}.
            toAdd.removeAll(oldList);
            for (String s : toAdd) {
                // Loads the effect only if no child with that name is already attached, so
                // applying the same update twice does not attach a duplicate.
                if (gc.getAuraNode().getChild(s + "_FX") == null) {
                    Spatial ntd = Storage.app.getAssetManager().loadModel("Models/FX/Aura/" + s + ".j3o");
                    ntd.setName(s + "_FX");
                    gc.getAuraNode().attachChild(ntd);
                }

            }

        }
    }
}
