package AI;

import Controls.MonsterMakerObject;

import Entity.GameCharacter;

import Enum.FactionEnum;
import Enum.NpcEnum;
import Enum.SkillEnum;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;
import Requests.MessageRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SpecialAiControl extends AbstractAiControl {

    protected float invokeCycleTime = 5;
    protected float nextInvokeTime;
    protected boolean hasYelled;
    // for client sending
    protected MessageRequest mr = new MessageRequest();

    public SpecialAiControl(GameCharacter object) {
        super(object);
    }

    /*
     * Call for help: nearby idle ennemies are spread over the nearby non-ennemy characters.
     */
    protected void yell() {
        List<GameCharacter> players = new ArrayList<>();
        int tier = GameManager.getTierFromY(object);
        for (GameCharacter gc : Storage.getGameManager().getGameCharactertList().values()) {
            // Helpers are living, non-ennemy characters on the boss's tier within 80 units,
            // shuffled so the spread is random.
            if (gc.isAlive() && !FactionEnum.isAnEnnemy(gc) && GameManager.getTierFromY(gc) == tier && gc.getRange(object) <= 80) {
                players.add(gc);
            }
        }
        Collections.shuffle(players);
        if (players.isEmpty()) {
            return;
        }
        // Idle ennemies in range are handed out round robin; e.g. 3 helpers and 5 ennemies gives
        // targets 0,1,2,0,1.
        int index = -1;
        for (GameCharacter gc : Storage.getGameManager().getGameCharactertList().values()) {
            if (gc.isAlive() && FactionEnum.isAnEnnemy(gc) && !gc.isAggro() && object.getRange(gc) <= 80) {
                index++;
                gc.setTarget(players.get(index));
                gc.setAggro();
                if (index == players.size() - 1) {
                    index = -1;
                }
            }
        }
    }

    /*
     * Invokes ennemies.
     */
    protected void invoke(NpcEnum npcEnum, int qty, float cooldown) {
        for (int i = 0; i < qty; i++) {
            // Minions spawn at the boss, attack its current target, and are marked as rewarded.
            MonsterMakerObject.createAggressiveMob(true, false, npcEnum,
                    object.getLvl() - 2, object.getLoc().clone(), object.getTarget(), 30L, null)
                    .setHasRewarded(true);
        }
        // Sets the countdown directly; a cooldown of 0 lets the caller invoke again next frame.
        nextInvokeTime = cooldown;
    }

    /*
     * Invoke a minion, random depending on tier.
     */
    protected void invoke() {
        invoke(NpcEnum.getRandomMinion(GameManager.getTierFromY(object)), 1, 10.0f);
    }

    /*
     * Used to execute a skill depending on skilEnum.
     * Need to know the skillenum, the hp threshold at which it will be used and who will be the target.
     */
    protected ActionRequest execute(SkillEnum se, float threshold, GameCharacter target) {

        // The skill is used only on a living target below the hp threshold, e.g. 0.2 means under
        // 20 %.
        if (target == null || !target.isAlive() || target.getPercentHp() >= threshold) {
            return null;
        }
        ActionRequest ar = new ActionRequest();

        ar.setWith(object, se,
                new int[][]{new int[]{target.getId(), -1, 0, object.getId()}}, target.getLoc());
        ar.setActionFromSkillEnum(true);
        ar.setSuccess(false);

        return ar;
    }

    /*
     * Send a color text to client GUI.
     */
    public void sendTextLine(String line) {
        mr.setMsg(line);
        // Color id 9 is used for all boss lines.
        mr.setColorId(9);
        Storage.getRequestManager().sendToAll(mr);
    }
}
