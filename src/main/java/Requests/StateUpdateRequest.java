/*
 * Packs a character's state into compact fields and replays it onto a character: health and mana,
 * level, skill book level, target, fight state, last effect and several flags. set reads these
 * from a live character, and applyData writes them back. applyData either overwrites fully or
 * updates only a few fields, depending on isPlayerManager and clientAuthority. On clients it also
 * recolours the name when the level changes and clears graphical effects when the carried effect
 * is RESET.
 */
package Requests;

import Entity.GameCharacter;
import Entity.GameObject;

import Enum.EffectDefinitionEnum;

import Manager.GameManager;

import StateEnum.FightState;

import com.jme3.network.serializing.Serializable;

@Serializable
public class StateUpdateRequest extends Request {

    private boolean jump;
    private short hp;
    private short mp;
    private short maxHp;
    private short maxMp;
    private byte fightState = 0;
    private short targetId;
    private byte effectId = 0;
    private byte lvl;
    private byte sbLvl;
    private boolean phaseShift;
    private boolean selectable;
    private boolean frozen;
    /**
     * Taken from the sender's flag when built from a character; false by default.
     */
    private boolean clientAuthority;

    public StateUpdateRequest() {
    }

    /**
     * hp, mp, both maxima and targetId are narrowed to short, so values past 32767 wrap.
     */
    public StateUpdateRequest(int requestId, int targetId, byte lvl, byte sbLvl, int hp, int mp, int maxHp, int maxMp, boolean jump, byte fightState, byte effectId, boolean phaseShift, boolean frozen, boolean selectable) {
        this();
        set(requestId, targetId, lvl, sbLvl, hp, mp, maxHp, maxMp, jump, fightState, effectId, phaseShift, frozen, selectable);
    }

    public StateUpdateRequest(GameCharacter myCharacter, boolean clientAuthority) {
        this();
        set(myCharacter, clientAuthority);
    }

    public StateUpdateRequest(GameCharacter myCharacter) {
        this(myCharacter, false);
    }

    private void set(int requestId, int targetId, byte lvl, byte sbLvl, int hp, int mp, int maxHp, int maxMp, boolean jump, byte fightState, byte effectId, boolean phaseShift, boolean frozen, boolean selectable) {
        this.id = (short) requestId;
        this.hp = (short) hp;
        this.mp = (short) mp;
        this.maxHp = (short) maxHp;
        this.maxMp = (short) maxMp;
        this.targetId = (short) targetId;
        this.jump = jump;
        this.fightState = fightState;
        this.effectId = effectId;
        this.lvl = lvl;
        this.sbLvl = sbLvl;
        this.phaseShift = phaseShift;
        this.selectable = selectable;
        this.frozen = frozen;
    }

    public final void set(GameCharacter myCharacter) {
        set(myCharacter, false);
    }

    /**
     * A targetId of -1 means no target. Float stats are cut to int before the short narrowing, so
     * an hp of 99.9 is sent as 99.
     */
    public final void set(GameCharacter myCharacter, boolean clientAuthority) {
        this.clientAuthority = clientAuthority;
        int targetId = -1;
        if (myCharacter.getTarget() != null) {
            targetId = myCharacter.getTarget().getId();
        }
        set(myCharacter.getId(), targetId, (byte) myCharacter.getLvl(), (byte) myCharacter.getSkillManager().getBookLvl(), (int) myCharacter.getHp(), (int) myCharacter.getMp(), (int) myCharacter.getMaxHp(), (int) myCharacter.getMaxMp(), myCharacter.isJumping(), myCharacter.getFightState().getValue(), (byte) myCharacter.getLastAppliedEffectId(), myCharacter.isPhaseShift(), myCharacter.isFrozen(), myCharacter.isSelectable());
    }

    public byte getEffectId() {
        return effectId;
    }

    public void setEffectId(byte effectID) {
        this.effectId = effectID;
    }

    public boolean isPhaseShift() {
        return phaseShift;
    }

    public void setPhaseShift(boolean phaseShift) {
        this.phaseShift = phaseShift;
    }

    public byte getSbLvl() {
        return sbLvl;
    }

    public byte getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = (byte) lvl;
    }

    /**
     * Uses only the carried hp, so 0 or any negative value counts as dead.
     */
    public boolean isAlive() {
        return hp > 0;
    }

    public boolean isJump() {
        return jump;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public int getTargetId() {
        return targetId;
    }

    public short getHp() {
        return hp;
    }

    public short getMaxHp() {
        return maxHp;
    }

    public void setMaxHp(short maxHp) {
        this.maxHp = maxHp;
    }

    public short getMaxMp() {
        return maxMp;
    }

    public void setMaxMp(short maxMp) {
        this.maxMp = maxMp;
    }

    public void setHp(short hp) {
        this.hp = hp;
    }

    public short getMp() {
        return mp;
    }

    public void setMp(short mp) {
        this.mp = mp;
    }

    @Override
    public String toString() {
        // fightState indexes FightState.values(), so a byte outside that range throws
        // ArrayIndexOutOfBoundsException.
        return "StateUpdateRequest{" + "id=" + id + ", targetId=" + targetId + ", jump=" + jump + ", hp=" + hp + ", mp=" + mp + ", fightState=" + FightState.values()[fightState] + ", effectID = " + effectId + '}';
    }

    public void applyData(GameCharacter gameCharacter, boolean isPlayerManager) {
        // Outside player-manager mode and without client authority, only two things are taken from
        // the message. A dead character is revived with the carried maxHp and hp when hp is above
        // 0. The skill book level is copied when a SkillManager exists. Mana is not applied in
        // this branch.
        if (!isPlayerManager && !clientAuthority) {
            if (!gameCharacter.isAlive() && hp > 0) {
                gameCharacter.setMaxHp(maxHp);
                gameCharacter.setHp(hp);
            }
            if (gameCharacter.getSkillManager() != null) {
                gameCharacter.getSkillManager().setBookLvl(sbLvl);
            }
        } else {
            // A full overwrite of the maxima and the current health and mana.
            gameCharacter.setMaxHp(maxHp);
            gameCharacter.setMaxMp(maxMp);
            gameCharacter.setHp(hp);
            gameCharacter.setMp(mp);
        }
        gameCharacter.setPhaseShift(phaseShift);
        gameCharacter.setFrozen(frozen);
        gameCharacter.setSelectable(selectable);
        // Triggers the jump animation each time a request with jump true is applied.
        if (jump) {
            gameCharacter.getCustomAnimControl().jump();
        }
        // The colour update runs before setLvlAndUpdate, so it still receives the old level
        // alongside the new one.
        if (gameCharacter.getLvl() != lvl) {
            if (GameManager.isClient) {
                GameManager.updateTextNodeColor(gameCharacter.getTxt_Name(), gameCharacter.getLvl(), this.lvl);
            }
            gameCharacter.setLvlAndUpdate(lvl);
        }
        // Values other than 0 and 1 leave the fight state unchanged. State 0 resets only
        // characters that are not already NORMAL, so repeated idle updates do not reset again.
        switch (fightState) {
            case 0:
                if (!gameCharacter.getFightState().equals(FightState.NORMAL)) {
                    gameCharacter.reset();
                }
                break;
            case 1:
                gameCharacter.setAggro();
                break;
        }
        if (GameManager.isClient) {
            // Effects are cleared only when the carried effect is RESET and at least one of the
            // three effect nodes has children. The last applied effect then becomes -1.
            if (effectId != -1 && effectId == (byte) EffectDefinitionEnum.RESET.ordinal()
                    && (!gameCharacter.getEffectNode().getChildren().isEmpty() || !gameCharacter.getCenterEffectNode().getChildren().isEmpty()
                    || !gameCharacter.getGroundEffectNode().getChildren().isEmpty())) {
                gameCharacter.clearGraphicalEffect();
                gameCharacter.setLastAppliedEffectId((byte) -1);
            }
        }
    }

    public void applyData(GameCharacter gameCharacter) {
        applyData(gameCharacter, false);
    }

    public void applyData(GameObject gameObject) {
        // The cast throws ClassCastException for a GameObject that is not a GameCharacter.
        applyData((GameCharacter) gameObject);
    }
}
