/*
 * Runs the server side of combat and world upkeep. Action requests are resolved in two phases:
 * computeCast spends energy and starts cooldowns, and computeImpact resolves each target through
 * useSkill (range, immunity, faction, death and defense checks) and applySkill (power, crit,
 * shield and stat formulas), then updates aggro and XP. The per-frame update ticks entity upkeep
 * and AI on separate countdown timers. Aggro pulls, timed AI impacts, difficulty rescaling and 100
 * ms position snapshots run on a shared executor, which initialise must start first. Results reach
 * clients through requestManager, which must be set before any of these paths run.
 */
package Manager;

import CustomListener.CustomStateEvent;

import Effect.AbstractEffect;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.AmbientEnum;
import Enum.EffectDefinitionEnum;
import Enum.FactionEnum;
import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Interaction.Interaction_2;

import Logger.LoggerManager;

import Map.DungeonBuilder;

import Mod.ClassicMod;

import Requests.ActionRequest;
import Requests.AuraUpdateRequest;
import Requests.InteractionInfoRequest;
import Requests.MessageRequest;
import Requests.NSyncPlayerRequest;
import Requests.Request;
import Requests.SnapShotRequest;
import Requests.StateUpdateRequest;

import Server.ServerMain;

import Skill.AbstractSkill;
import Skill.Skill_2;

import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.math.FastMath;
import com.jme3.network.HostedConnection;
import com.jme3.system.JmeContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerSideGameManager extends GameManager {

    /**
     * Set through setRequestManager. Only doBodyPull and updateAiControl test it for null;
     * computeImpact, doMobLink, updateEntity, scheduleAiActionRequest and startSyncControl use it
     * directly, so it has to be assigned before any of them run.
     */
    public RequestManager requestManager;
    public float updateRootTimeStamp = 0;

    //spawning swarm 
    public static float SWARM_MAX_COUNT = 1;
    public static final float SWARM_CHAMP_RATE = 0.15f;
    /**
     * Rewritten by updateGeneralDifficulty as one and three times the player count when the server
     * context is not a Display; with 2 players the minimum becomes 2 and the maximum 6.
     */
    public static int SWARM_MAX_POP = 1; //max per player
    public static int SWARM_MIN_POP = 1; //min per player
    public static int[] SWARM_POP_COUNT = new int[3];
    public static float swarmNextTime = 0;
    public static final float swarmTimeMinOffSet = 500;
    public static final float swarmTimeMaxOffSet = 1000;
    public static final float swarmExpirationTime = 45;
    public static final float swarmPopMinRange = 10;
    public static final float swarmPopMaxRange = 50;

    //aicontrol
    public static float aiNextTime = 0;
    /**
     * Countdown for updateEntity: each frame subtracts tpf, and when it reaches zero a pass runs
     * and updateTimeOffSet is added back. It is static, so every instance shares it.
     */
    public static float updateNextTime = 0;
    /**
     * aiNextTime is reset to this value after each AI pass. The same amount is taken off every
     * expiring character's timer on each pass, so expiry time counts down at roughly the same rate
     * as tpf.
     */
    public static final float aiTimeOffSet = 0.5f; //time before next aiControl update
    /**
     * Added to updateNextTime rather than assigned, so overshoot carries over: a timer at -0.2
     * becomes 0.8, which keeps the average period at one unit.
     */
    public static final float updateTimeOffSet = 1f; //time before next entity update
    public static float MAP_RANGE = 175;

    /**
     * Champions with an aura, added when updateEntity attaches their model. updateAiControl scans
     * this list to give or remove auras for allies within 24 units, and updateEntity checks it
     * before notifying aura observers when a champion leaves the game.
     */
    private ArrayList<Npc> champAuraList = new ArrayList<Npc>();
    /**
     * A single instance reused by computeCast, doMobLink, updateEntity and updateAiControl. Each
     * caller calls set and sends it at once, so the set-then-send pair must stay together.
     */
    private StateUpdateRequest stateUpdateRequest;
    private AuraUpdateRequest auraUpdateRequest;

    /**
     * Only builds the two reused requests; the executor is created later by initialise.
     */
    public ServerSideGameManager(SimpleApplication sa) {
        super(sa);
        stateUpdateRequest = new StateUpdateRequest();
        auraUpdateRequest = new AuraUpdateRequest();
    }

    @Override
    public void restart() {
    }

    /**
     * Builds a four-character GAME_SERIAL, each character taken from a random code between 0 and
     * 254.
     */
    public final void generatedGameSerial() {
        // Cleared first so a second call replaces the serial instead of appending to it.
        GAME_SERIAL = "";
        for (int i = 0; i < 4; i++) {
            GAME_SERIAL += (char) FastMath.nextRandomInt(0, 254);
        }
        tl("generatedGameSerial() : gameSerial sets to " + GAME_SERIAL, Level.FINE);
    }

    @Override
    public void initialise() {
        // Without this the executor stays null, and updateGeneralDifficulty,
        // scheduleAiActionRequest and startSyncControl would fail when they submit work.
        startExecutor();
    }

    public void startExecutor() {
        // Creates the pool once and reuses it. Its two threads are shared by difficulty rescaling,
        // delayed AI impacts and the repeating sync snapshot.
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(2);
        }
    }

    /**
     * consume energy and fire cooldowns for the cast part of an action
     *
     * @param ar the request that we are computing
     */
    public void computeCast(ActionRequest ar) {

        GameCharacter gc1 = getGameCharacter(ar.getId());
        AbstractSkill as = null;

        if (gc1 == null) {
            tl("compute() : user is null", Level.WARNING);
            return;
        }

        // While the global cooldown runs, the whole request is dropped: no energy is spent and no
        // cooldown starts.
        if (gc1.isGlobalCoolDownDRunning()) {
            return; //need to wait a bit before

        } else {
            // Skill-enum actions build a fresh Skill_2 from the enum ordinal in getAction. These
            // never reach fireCD, so they start no skill cooldown.
            if (ar.isActionFromSkillEnum()) {
                as = new Skill_2(SkillEnum.values()[ar.getAction()]);

            } else {

                as = gc1.getSkillManager().getSkill(ar.getAction());
                // Falls back to looking up the skill by index when the skill manager has no entry
                // under that action key.
                if (as == null) {
                    as = gc1.getSkillByIndex(ar.getAction());
                }
                // The cooldown is started only on the character's own skill object.
                as.fireCD();
            }

            // Subtracts the skill's Energy value from MP with no check that enough MP is left, so
            // MP can go below zero here unless setMp limits it.
            gc1.setMp(gc1.getMp() - gc1.getSkillManager().getValue(as, SkillStateEnum.Energy));


            // NPCs get the global cooldown. Human casters instead receive their new state through
            // sendToOne, which routes by the request's id.
            if (!gc1.isHuman()) {
                //global cooldown
                gc1.fireGlobalCD();
            } else {
                stateUpdateRequest.set(gc1);
                sendToOne(stateUpdateRequest);
            }

            gc1.setNeedSync(true);
        }

    }

    /**
     * manage the need of aggro update, effect apply, gain xp upon a death
     *
     * @param ar the request that we are computing
     */
    public void computeImpact(ActionRequest ar) {

        // Any exception is logged and ends the method, so targets after the failing one in the
        // list are not processed.
        try {

            GameCharacter gc2 = null;
            // A flag that keeps doMobLink to at most one call per request, even when several
            // unaggroed NPCs are hit.
            int added = 0;
            GameCharacter gc1 = getGameCharacter(ar.getId());
            AbstractSkill as = null;

            if (gc1 == null) {
                tl("compute() : user is null", Level.WARNING);
                return;
            }

            // Same skill lookup as computeCast, but here the index fallback also applies to
            // skill-enum actions, and no cooldown or energy is touched.
            if (ar.isActionFromSkillEnum()) {
                as = new Skill_2(SkillEnum.values()[ar.getAction()]);
            } else {
                as = gc1.getSkillManager().getSkill(ar.getAction());

            }

            if (as == null) {
                as = gc1.getSkillByIndex(ar.getAction());
            }

            as.setOwner(gc1);

            gc1.setNeedSync(true);

            //for each target
            for (int id[] : ar.getTargetList()) {
                // Each target entry is an int array: [0] holds the target id, and [1] receives the
                // useSkill result. applySkill also fills [2] with the displayed power and [3] with
                // the caster id.
                gc2 = getGameCharacter(id[0]);

                if (gc2 == null) {
                    tl("computeImpact() : target does not exist anymore, skip", Level.WARNING);
                    continue;
                }

                if (!gc2.isAlive()) {
                    tl("computeImpact() : target is dead, skip", Level.WARNING);
                    continue;
                }

                // The target's FORTUNE is read before the hit, so the XP reward below uses the
                // value from before death.
                float fortune2 = gc2.getValueAndBuff(ObjectStateEnum.FORTUNE);
                gc1.getValueAndBuff(ObjectStateEnum.FORTUNE);

                // Locks the target so impacts from the game thread and from executor tasks do not
                // interleave on the same character. useSkill locks the same object again, which
                // Java allows because the lock is reentrant.
                synchronized (gc2) {

                    // useSkill returns a Byte; it is unboxed here and stored as the result code
                    // for this target.
                    id[1] = useSkill(as, gc1, gc2, ar);

                    //setAggro aggro to caster if realmOnly
                    if (as.isRealmOnly()) {
                        // For friendly skills the caster joins combat only if the target is
                        // already in combat, for example when healing an ally that is fighting.
                        if (gc2.isAggro()) {
                            gc1.setAggro();
                        }
                    } else {
                        gc1.setAggro();
                    }

                    //id[1] = result of last useSkill
                    if (id[1] > 0) {
                        // Only positive result codes are broadcast; every rejection path in
                        // useSkill returns 0, so failed attempts show nothing.
                        requestManager.sendToAll(new InteractionInfoRequest((byte) id[1], gc2.getId()));
                    }

                    gc2.setNeedSync(true);
                    //hostile impact
                    if (!as.isRealmOnly()) {

                        // If the target survived, aggro is handled here. If this hit killed it,
                        // the XP reward at the else branch is paid instead.
                        if (gc2.isAlive()) {

                            //bodypull engaging
                            if (gc2.getAiControl() != null) {

                                // Body pull: the first unaggroed NPC hit by this request brings in
                                // extra mobs through doMobLink.
                                if (!gc2.isAggro() && !gc2.isHuman() && added == 0) {
                                    //bodypull one of friends !
                                    doMobLink(gc1, gc2);
                                    added = 1;
                                }

                                if (gc2 instanceof Player) {
                                    GameManager.mod.attack((Player) gc2, gc1, false);
                                }
                                GameManager.teamManager.add(gc2);

                                //setAggro currentDamage to target
                                if (!gc2.isHuman() && !gc2.isPassiveMode()) {
                                    // The aggro amount is the base power that applySkill stored in
                                    // the request, which is power times the caster template's
                                    // aggro coefficient.
                                    gc2.getAggroManager().updateAggro(gc1.getId(), ar.getBasePower());

                                    // If the top-aggro id points to a character that is no longer
                                    // in the game, that entry is removed so the lookup below can
                                    // find the next one.
                                    GameCharacter gc3 = getGameCharacter(gc2.getMaxAggroCharacterId());
                                    if (gc3 == null) {
                                        //if player is not anymore in the game
                                        gc2.getAggroManager().removeAggro(gc2.getMaxAggroCharacterId());
                                    }

                                    //a priority target overrides the max aggro target
                                    if (gc2.getAiControl() != null) {
                                        // -1 means no priority target. A living priority target
                                        // overrides aggro order.
                                        if (gc2.getAiControl().getPrioTargetId() != -1) {

                                            GameCharacter gc5 = getGameCharacter(gc2.getAiControl().getPrioTargetId());
                                            if (gc5 != null) {
                                                if (gc5.isAlive()) {
                                                    gc2.setTarget(gc5);
                                                } else {
                                                    // A dead priority target is cleared, so on the next
                                                    // hit the NPC falls back to its top-aggro character.
                                                    // A priority id that matches no character is left
                                                    // unchanged.
                                                    gc2.getAiControl().setPrioTargetId(-1);
                                                }
                                            }

                                        } else {
                                            //target the character with max aggro
                                            gc3 = getGameCharacter(gc2.getMaxAggroCharacterId());
                                            // Looked up again after the removal above, so the
                                            // target follows the current top of the aggro table.
                                            gc2.setTarget(gc3);
                                        }
                                    }
                                }
                            }

                            //mark aggro to target
                            if (!gc2.isPassiveMode()) {
                                // Passive-mode characters are hit but not marked as in combat.
                                gc2.setAggro();
                            }
                        } else {
                            // Reached when the hostile hit left the target dead. The mod pays XP
                            // using the pre-hit fortune.
                            GameManager.mod.manageXpReward(fortune2, gc1, gc2);
                        }

                    } else if (gc1.isHuman()) {

                        //non-hostile Impact
                        if (as.getSkillEnum().equals(SkillEnum.Evanescence)) {
                            // Evanescence removes the human caster from the aggro tables of every
                            // opposing-team mob currently in combat, except mobs that act as a
                            // swarm.
                            for (GameCharacter myMob : GameManager.teamManager.getReverseTeam(gc1.getRealmEnum()).getFriends().values()) {
                                if (myMob.isAggro() && !myMob.getNpcEnum().actAsSwarm()) {
                                    myMob.getAggroManager().removeAggro(gc1.getId());
                                }
                            }
                        } else if (as.getInteractionEnum().equals(InteractionEnum.I_HEAL)) {
                            // Heals draw aggro: every opposing-team mob in combat gets half of the
                            // heal's base power against the healer. A base power of 40 adds 20.
                            for (GameCharacter myMob2 : GameManager.teamManager.getReverseTeam(gc1.getRealmEnum()).getFriends().values()) {
                                //myMob spotted player
                                if (myMob2.isAggro()) {
                                    myMob2.getAggroManager().updateAggro(gc1.getId(), (int) (ar.getBasePower() / 2f));
                                }

                            }
                        }

                    }

                }

            }



            // An NPC request with no targets resets the NPC. A human request with no targets only
            // marks the caster for sync.
            if (ar.getTargetList().length == 0 && !gc1.isHuman()) {
                tl("compute() : target is null", Level.WARNING);

                gc1.reset();

            }
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }
    }

    /**
     * use skill on target and perform rdm validation
     *
     */
    public Byte useSkill(AbstractSkill as, GameCharacter gc1, GameCharacter gc2, ActionRequest ar) {

        // Starts as a failure; only applySkill sets success to true.
        ar.setSuccess(false);
        if (gc2 != null) {

            try {
                synchronized (gc2) {

                    // Self-only skills, except enum actions, are applied to the caster whatever
                    // gc2 is. They skip range, immunity, faction and defense checks.
                    if (as.isSelfUseOnly() && !ar.isActionFromSkillEnum()) {
                        tl("useSkill() : " + gc1.getName() + " use " + as.getName() + "!");
                        return applySkill(as, gc1, gc1, ar);
                    }

                    // Edge-to-edge distance: the centre distance minus both bodies' range volumes.
                    // With 20 units between centres and volumes of 1 and 2, the distance is 17.
                    float distance = gc1.getRange(gc2.getLoc()) - gc2.getNpcEnum().getRangeVolume() - gc1.getNpcEnum().getRangeVolume();

                    //if skill has a range, check target distance
                    if (as.getValueFromManager(SkillStateEnum.Range) > 0) {
                        // Allows a 5.5-unit margin: a skill with range 10 fails only beyond 15.5.
                        // Enum actions and skills with no range skip this check.
                        if (as.getValueFromManager(SkillStateEnum.Range) < distance - 5.5f && !ar.isActionFromSkillEnum()) {
                            String msg = gc2.getName() + " is out of range ! (" + distance + ")";
                            tl("useSkill() : " + gc2.getLogName() + " is out of range ! (" + distance + ")", Level.WARNING);

                            return (Byte) (byte) 0;

                        }
                    }

                    //immune perform check except on realmOnly Skills 
                    if (gc2.isImmune() && !as.isRealmOnly()) {
                        // Immunity blocks only hostile skills. Friendly realm-only skills still
                        // land on an immune target.
                        String msg = gc2.getName() + " is immune !";
                        tl("useSkill() : " + msg, Level.INFO);
                        return (byte) Interaction_2.InteractionResult.IMMUNE.ordinal();
                    }

                    // Faction check for non-enum skills only. A realm value of 0 needs an enemy
                    // and 1 needs a friend; any other value has no case and accepts either.
                    if (!ar.isActionFromSkillEnum()) {
                        //check if ennemy is on korrect Target (friendly or not)
                        switch (as.getRealmOnly()) {
                            case 0: //target enemy only
                                if (!GameManager.mod.isEnnemy(gc1, gc2)) {
                                    String msg = gc2.getName() + " is friendly !";
                                    tl("useSkill() : " + msg, Level.INFO);
                                    return (byte) 0;
                                }
                                break;
                            case 1: //target friendly only
                                if (GameManager.mod.isEnnemy(gc1, gc2)) {
                                    String msg = gc2.getName() + " is not friendly !";
                                    tl("useSkill() : " + msg, Level.INFO);
                                    return (byte) 0;
                                }
                                break;
                        }
                    }

                    //check if dead
                    if (!as.getInteractionEnum().equals(InteractionEnum.I_REZ) && !gc2.isAlive()) {
                        //check for dead target !
                        String msg = gc2.getName() + " is dead !";
                        // A dead target rejects every skill except resurrection.
                        tl("useSkill() : " + msg, Level.INFO);
                        return (byte) 0;
                    }

                    //compute defense exept on realmOnly skills
                    //if it was action from Skill enum, no need for defense !
                    boolean defensePossible = true;

                    // Humans can always attempt a defense. An NPC needs DEFENSE above 5, and the
                    // skill's source must be Primary (not case-sensitive).
                    if (!gc2.isHuman()) {
                        defensePossible = gc2.getValueAndBuff(ObjectStateEnum.DEFENSE) - 5 > 0 && as.getSkillEnum().getSource().equalsIgnoreCase("Primary");
                    }

                    //aoe spell cannot be defended !
                    if (!ar.isActionFromSkillEnum() && defensePossible
                            && !as.getStt().isAoe()
                            && ar.getPositionalId() != GameCharacter.POS_BACK //no defense from behind
                            && !gc2.getTemplate().getDefenseSkill().isCoolDown() && !as.isRealmOnly() && as.getInteractionEnum().equals(InteractionEnum.I_DMG)) {

                        // Reached only for direct single-target damage that is not from an enum
                        // action and not from behind, and only while the target's defense skill is
                        // off cooldown. The chance is DEFENSE times (1 - 0.15 per getDiffRank of
                        // the two levels): DEFENSE 20 with rank 2 gives 20 × 0.7 = 14%.
                        float defense = gc2.getValueAndBuff(ObjectStateEnum.DEFENSE);
                        float coef = 1f - getDiffRank(gc1.getLvl(), gc2.getLvl()) * .15f;

                        if (Math.random() * 100 <= (defense * coef)) {
                            String msg = gc2.getName() + " blocks the attack !";
                            tl("useSkill() : " + msg, Level.INFO);
                            return (byte) Interaction_2.InteractionResult.DEFENSE.ordinal();

                        }
                    }

                    tl("useSkill() : " + gc1.getName() + " use " + as.getName() + " on " + gc2.getName() + "!");
                    // All checks passed, so the skill formula runs on the real target.
                    return applySkill(as, gc1, gc2, ar);

                }

            } catch (Exception ex) {
                // Any failure during the checks counts as a failed use and returns 0.
                ex.printStackTrace();
                return (byte) 0;
            }

        } else {
            // A null target gives result 0 and only a log line.
            String msg = "Select a valid target first !";
            tl("useSkill() : target is null !", Level.WARNING);
        }

        return (Byte) (byte) 0;

    }

    /**
     * apply skill formula
     */
    private Byte applySkill(AbstractSkill as, GameCharacter gc1, GameCharacter gc2, ActionRequest ar) {

        // One message object holds the caster's crit notice and later the target's shield notice;
        // each is sent right after it is filled in.
        MessageRequest mr = new MessageRequest();

        float defCoef = 1; //default coef is 100%

        // The instance tier comes from the caster's height and is at least 1. It only feeds the
        // realm-only defense value below.
        int instanceTier = Math.max(GameManager.getInstanceTierFromY(gc1.getLoc().y), 1);

        // Level difference used as +5% per level: a caster 3 levels higher deals 1.15 times the
        // power.
        float diff = (gc1.getLvl() - gc2.getLvl());

        AbstractSkill linkedSkill = null;

        float baseDamage = 0;
        HashMap eParam = new HashMap();

        //FOR SPELL LIKE WITH FIXED POWER WITHOUT ENUM.
        if (ar.getCustomPower() != 0) {

            // A custom power skips all scaling below. For an enum buff it becomes the effect
            // parameter effectPower and baseDamage stays 0; otherwise it is the raw power.
            if (ar.isActionFromSkillEnum() && as.getSkillEnum().getInteraction().equals(InteractionEnum.I_BUFF)) {

                eParam.put("effectPower", ar.getCustomPower());

            } else {
                baseDamage = ar.getCustomPower();
            }

        } else if (ar.isActionFromSkillEnum()) {

            //check if effect need link to another skill
            if (as.getEffect().getEffectDefinition().getLinkedSkill() != null) {

                // Linked effects take their base from the linked skill's stat. When that stat is
                // Length, power comes from the enum, and duration is read from the linked skill
                // further down.
                linkedSkill = gc1.getSkillByName(as.getEffect().getEffectDefinition().getLinkedSkill());

                if (as.getEffect().getEffectDefinition().getSkillStateEnum() != null) {
                    if (!as.getEffect().getEffectDefinition().getSkillStateEnum().equals(SkillStateEnum.Length)) {
                        baseDamage = linkedSkill.getValueFromManager(as.getEffect().getEffectDefinition().getSkillStateEnum());
                    } else {
                        baseDamage = SkillEnum.values()[ar.getAction()].getValue(SkillStateEnum.Power);
                    }
                } else {
                    baseDamage = SkillEnum.values()[ar.getAction()].getValue(SkillStateEnum.Power);
                }

            } else {
                baseDamage = SkillEnum.values()[ar.getAction()].getValue(SkillStateEnum.Power);
            }

        } else {
            // A skill the character owns uses its own Power value from the skill manager.
            baseDamage = as.getValueFromManager(SkillStateEnum.Power);
        }

        // Scaling applies only to powers that were not set directly.
        if (ar.getCustomPower() == 0) {

            if (!gc1.isHuman()) { //mob power use game instance difficulty
                // NPC casters scale with the player-count difficulty bonus, their own power
                // coefficient and their template power bonus. An area skill hitting a swarm mob is
                // then halved, with a minimum of 1.
                baseDamage *= getPowerBonusFromDifficulty() * gc1.getNpcEnum().getPowerCoef() * gc1.getNpcEnum().getTemplate().getPowerBonus();
                if (gc2.getNpcEnum().isSwarm() && as.getStt().isAoe()) {
                    baseDamage *= 0.5f;
                    baseDamage = Math.max(1, baseDamage);
                }
            }

            //qdef defined by instance tier
            float qDefFromIteration = 0;

            // This tier constant is used only by the realm-only defense value.
            qDefFromIteration = getInstanceQAQDefConst(instanceTier);

            float qDef2;
            if (!as.isRealmOnly()) {
                // Hostile skills face the target's defense for the skill's power type. Friendly
                // skills use 12 per caster level plus the tier constant: level 10 gives 120 plus
                // the constant.
                qDef2 = gc2.getQDef(as.getPowerType(), gc2.getLvl(), false);
            } else {
                qDef2 = 12 * gc1.getLvl() + qDefFromIteration;
            }

            // Quality coefficient comparing the caster's attack (including the request's weapon
            // bonus) with the defense value chosen above.
            float qCoef = getCoefQAFromChar(gc1.isHuman(), gc2.getLvl(), gc1.getQA(ar.getWeaponBonus(), gc1.getLvl(), false), qDef2);

            if (!as.isRealmOnly()) {
                // Hostile formula: ceil(max(1, base × qCoef × (1 + 0.05·diff) × (1 −
                // DEFCOEF/100))). Base 100, qCoef 1, diff 2 and DEFCOEF 20 give 100 × 1.1 × 0.8 =
                // 88. Damage never drops below 1.
                baseDamage = FastMath.ceil(Math.max(1, baseDamage * (qCoef * (1f + 0.05f * diff) * (1f - (gc2.getValueAndBuff(ObjectStateEnum.DEFCOEF) / 100f))) * defCoef));
            } else {
                // The result is at most -1. A positive product gives -1, while a negative product
                // such as -36 stays -36. Because the stat update subtracts finalPower, a negative
                // value raises HP or MP.
                baseDamage = FastMath.floor(Math.min(baseDamage * qCoef, -1));
            }

        }

        //percent power modifiers
        float powerBonus = baseDamage * (gc1.getValueAndBuff(ObjectStateEnum.POWERCOEF) / 100f);

        // The crit bonus is kept apart so it can be shown separately and used to pick the message
        // type.
        int critPower = 0;

        // Only damage, heal and resurrection can crit.
        if (as.getInteractionEnum().equals(InteractionEnum.I_DMG) || as.getInteractionEnum().equals(InteractionEnum.I_HEAL) || as.getInteractionEnum().equals(InteractionEnum.I_REZ)) {
            //compute critical hit
            float r = FastMath.nextRandomFloat() * 100;
            float critChance = 0;

            if (linkedSkill != null) {
                // The crit chance is CRITICS plus the Mastery of the linked skill if there is one,
                // otherwise of this skill. It is compared with a roll in [0, 100).
                critChance = gc1.getValueAndBuff(ObjectStateEnum.CRITICS) + linkedSkill.getValueFromManager(SkillStateEnum.Mastery);
            } else {
                critChance = gc1.getValueAndBuff(ObjectStateEnum.CRITICS) + as.getValueFromManager(SkillStateEnum.Mastery);
            }

            if (r <= critChance) {

                // Adds base × (0.5 + CRITDMG/100 + random×0.5). Base 100, CRITDMG 20 and a random
                // 0.4 add 90, for 190 in total. A negative heal value grows more negative, which
                // makes a stronger heal.
                critPower = Math.round(baseDamage * (.5f + gc1.getValueAndBuff(ObjectStateEnum.CRITDMG) / 100f + FastMath.nextRandomFloat() * .5f));
                baseDamage += critPower;

                // Only human casters are told about the crit; friendly skills use the
                // perfect-spell wording.
                if (gc1.isHuman()) {
                    mr.setId(gc1.getId());
                    if (!as.isRealmOnly()) {
                        mr.setMsg("You perform a critical strike on " + gc2.getName() + " !");
                    } else {
                        mr.setMsg("You perform a perfect spell on " + gc2.getName() + " !");
                    }
                    mr.setColorId(LoggerManager.LOG_COLOR.COMBAT_SPECIAL_COLOR.ordinal());
                    sendToOne(mr);
                }

            }

        }

        // The POWERCOEF bonus was taken from the base before the crit, so crits do not raise it.
        // The sum times the template's aggro coefficient is stored in the request for
        // computeImpact's aggro updates.
        float baseADP = baseDamage + powerBonus;
        ar.setBasePower(baseADP * gc1.getTemplate().getGenAggroCoef());

        int baseDamageInt = Math.round(baseADP);

        // Parameters for the effect. Besides reading these, the effect may add absorbed and
        // iterationLeft, which are read back below.
        eParam.put("id", gc1.getId());
        eParam.put("target", gc2.getId());
        eParam.put("power", baseDamageInt);
        eParam.put("SkillPower", (int) as.getSkillEnum().getPower());

        // The skill's effect is cloned so that per-hit caster and parameter data stay off the
        // skill's shared effect.
        AbstractEffect ae = as.getEffect().clone();
        ae.setParentSkillId(as.getSkillEnum().ordinal());

        ae.setCaster(gc1);

        // For Length-linked effects, the duration comes from the linked skill on the caster.
        if (SkillStateEnum.Length.equals(as.getEffect().getEffectDefinition().getSkillStateEnum())) {
            AbstractSkill len = gc1.getSkillByName(as.getEffect().getEffectDefinition().getLinkedSkill());
            eParam.put("length", (int) len.getValueFromManager(SkillStateEnum.Length).longValue());
        }

        // The effect's result code becomes the request result and is what this method returns.
        ar.setRes(gc2.addEffectWithParam(ae, eParam));

        // Writes into every target row whose id matches this target: the result code, the power
        // minus any absorbed amount, and the caster id.
        for (int i = 0; i < ar.getTargetList().length; i++) {
            if (ar.getTargetList()[i][0] == gc2.getId()) {
                ar.getTargetList()[i][1] = ar.getRes().byteValue();
                if (eParam.get("absorbed") != null) { //if shielded
                    ar.getTargetList()[i][2] = (Integer) eParam.get("power") - (Integer) eParam.get("absorbed");
                } else {
                    ar.getTargetList()[i][2] = (Integer) eParam.get("power"); //power from defense
                }
                ar.getTargetList()[i][3] = (Integer) eParam.get("id");
            }
        }

        int finalPower = 0;
        int absorbePower = 0;
        // With a shield, the applied power is reduced by what was absorbed. An iterationLeft of 0
        // means the shield just broke.
        if (eParam.get("absorbed") != null) { //if shielded

            //absorbed power
            absorbePower = (Integer) eParam.get("absorbed");
            finalPower = baseDamageInt - absorbePower;

            if (gc2.isHuman()) {
                if (eParam.get("iterationLeft") != null) {
                    if ((Integer) eParam.get("iterationLeft") == 0) {
                        mr.setMsg("Your shield is broken !");
                    } else {
                        mr.setMsg("Your shield absorded " + eParam.get("absorbed") + " dmg. (" + eParam.get("iterationLeft") + " point(s) left)");
                    }
                } else {
                    mr.setMsg("Your shield absorded " + eParam.get("absorbed") + " dmg.");
                }

                mr.setId(gc2.getId());
                mr.setColorId(LoggerManager.LOG_COLOR.COMBAT_SPECIAL_COLOR.ordinal());
                sendToOne(mr);

            }

        } else {
            finalPower = baseDamageInt;
        }

        // Buffs and defenses show and apply no stat change.
        if (as.getInteractionEnum().equals(InteractionEnum.I_BUFF) || as.getInteractionEnum().equals(InteractionEnum.I_DEFENSE)) {
            finalPower = 0;
            baseDamageInt = 0;
        }

        String critDetails = "";

        if (critPower != 0) {
            critDetails = " (+" + Math.round(critPower) + ")";
        }

        //message displayed on target entity
        ar.setDisplayedCriticValue(Math.round(critPower));
        // The absolute value is shown, so heals, which are negative here, display as positive
        // numbers.
        ar.setDisplayedValue(Math.abs(finalPower));

        // Defaults to no message; the Defense skill keeps that default.
        ar.setMsgTypeOrdinal(ActionRequest.MessageType.none);

        if (as.getSkillEnum() == SkillEnum.Defense) {
            ar.setMsgTypeOrdinal(ActionRequest.MessageType.none);

        } else {
            // finalPower differs from baseDamageInt only after absorption, so this branch reports
            // power, crit and absorbed amount together.
            if (finalPower != baseDamageInt) {

                ar.setDisplayedAbsValue((Integer) eParam.get("absorbed"));
                ar.setMsgTypeOrdinal(ActionRequest.MessageType.power_Crit_Abs);

            } else {

                if (finalPower != 0) {

                    if (critDetails.length() == 0) {
                        ar.setMsgTypeOrdinal(ActionRequest.MessageType.power);
                    } else {
                        ar.setMsgTypeOrdinal(ActionRequest.MessageType.power_Crit);
                    }

                    //heal spell or user had no power with a stamina change
                } else {
                    // Zero power, as with buffs, uses the power-less message type.
                    ar.setMsgTypeOrdinal(ActionRequest.MessageType.power_Less);
                }
            }

        }

        // The skill landed; every earlier return left success false.
        ar.setSuccess(true);

        //apply damage to target
        float beforeHP = gc2.getHp();

        /*
         * derivated power
         */
        //energy skill
        if (as.getSkillEnum().getTargetObjectStateEnum().equals(ObjectStateEnum.HP)) {
            // The skill's target stat picks HP, MP or both. Any other stat gets no change here and
            // only the effect applies.
            gc2.setHp(gc2.getHp() - finalPower);

        } else if (as.getSkillEnum().getTargetObjectStateEnum().equals(ObjectStateEnum.MP)) {
            gc2.setMp(gc2.getMp() - finalPower);

        } else if (as.getSkillEnum().getTargetObjectStateEnum().equals(ObjectStateEnum.HPMP)) {

            gc2.setHp(gc2.getHp() - finalPower);
            gc2.setMp(gc2.getMp() - finalPower);
        }

        //heal spell
        if (as.isRealmOnly()) {

            // Friendly skills record the actual HP change, measured before and after, rather than
            // the computed power.
            float deltaHR = gc2.getHp() - beforeHP;
            gc2.addTraceValue("HR", deltaHR);
            gc1.addTraceValue("HD", deltaHR);
            gc1.replaceTraceIfBest("BH", deltaHR);

            //dmg spell
        } else {
            // Hostile skills record finalPower as damage received and dealt, and the caster's best
            // hit.
            gc2.addTraceValue("DR", finalPower);
            gc1.addTraceValue("DD", finalPower);
            gc1.replaceTraceIfBest("BD", finalPower);
        }

        //trigger Impact events !
        if (as.getSideApply() != null) {
            // Side triggers can fire up to once for a matching interaction effect, once for a
            // positional trigger, and once for each matching effect definition. Each fire may
            // write text into this shared message.
            MessageRequest mr2 = new MessageRequest();
            mr2.setId(gc1.getId());
            mr2.setMsg(null);

            if (as.getSideApply().getInteractionEnum() != null) {
                if (gc2.hasEffect(as.getSideApply().getInteractionEnum())) {
                    CustomStateEvent cse = as.getSideApply().fire(gc2, ar.getPositionalId(), finalPower, as, mr2);
                    if (cse != null) {
                        fireEventGeneratedAction(cse);
                    }
                }
            }
            if (as.getSideApply().getPositional() != -1) {
                CustomStateEvent cse = as.getSideApply().fire(gc2, ar.getPositionalId(), finalPower, as, mr2);

                if (cse != null) {
                    fireEventGeneratedAction(cse);
                }
            }

            //effect detector
            if (as.getSideApply().getEffectDefinition() != null) {
                for (EffectDefinitionEnum ede : as.getSideApply().getEffectDefinition()) {
                    if (gc2.hasEffect(ede.name() + "_BUFF")) {
                        CustomStateEvent cse = as.getSideApply().fire(gc2, ar.getPositionalId(), finalPower, as, mr2);
                        if (cse != null) {
                            fireEventGeneratedAction(cse);
                        }
                    }
                }
            }

            // If any trigger wrote text, it goes to each human side (caster, then target) and is
            // then cleared.
            if (mr2.getMsg() != null) {
                mr2.setColorId(LoggerManager.LOG_COLOR.COMBAT_SPECIAL_COLOR.ordinal());

                if (gc1.isHuman()) {
                    mr2.setId(gc1.getId());
                    sendToOne(mr2);
                }
                if (gc2.isHuman()) {
                    mr2.setId(gc2.getId());
                    sendToOne(mr2);
                }
                mr2.setMsg(null);
            }
        }

        return ar.getRes();
    }

    /**
     * Forces a mob into combat against gc1: it targets gc1, gets 1 point of aggro, and both join
     * the team manager. With more than one player, nearby mobs may join through doMobLink. A new
     * StateUpdateRequest is used here instead of the shared one.
     */
    public void doBodyPull(GameCharacter gc1, GameCharacter mob) throws Exception {

        StateUpdateRequest sur = new StateUpdateRequest();
        mob.setTarget(gc1);

        //directly aggroing player
        mob.getAggroManager().updateAggro(gc1.getId(), 1f);
        mob.setAggro();
        GameManager.teamManager.add(mob);

        // A passive-mode character pulls the mob but does not enter combat itself.
        if (!gc1.isPassiveMode()) {
            gc1.setAggro();
        }

        GameManager.teamManager.add(gc1);

        if (getPlayerList().size() > 1) {
            doMobLink(gc1, mob);
        }

        sur.set(mob);
        // Without a request manager the change stays on the server and no broadcast is sent.
        if (requestManager != null) {
            requestManager.sendToAll(sur);
        }
    }

    public void doMobLink(GameCharacter gc1, GameCharacter mob) throws Exception {

        // Picks either n-2 or n-1 extra mobs, where n is the player count: 3 players give 1 or 2,
        // 2 players give 0 or 1, and 0 returns below.
        int mobToAggro = FastMath.nextRandomInt(getPlayerList().size() - 2, getPlayerList().size() - 1);

        if (mobToAggro < 1) {
            return;
        }

        // Only mobs bound to a spot can link; the extra mobs come from that spot's object list.
        if (mob.getAiControl().getSpot() == null) {
            return;
        }

        for (int i = 0; i < mobToAggro; i++) {

            // Picks are random and may repeat. A dead or already aggroed pick still uses up one of
            // the attempts.
            GameCharacter mob2 = getRandomObject(mob.getAiControl().getSpot().getObjectList().values());

            if (!mob2.isAlive() || mob2.isAggro()) {
                continue;
            }

            //mob have to be alive and near me
            if (mob.getRange(mob2) <= mob.getYELL_RANGE()) {

                // A random player is targeted if alive, otherwise the puller. The aggro entry
                // always goes to the random player.
                GameCharacter rdmPlayer = getRandomObject(getPlayerList().values());

                if (rdmPlayer.isAlive()) {
                    mob2.setTarget(rdmPlayer);
                } else {
                    mob2.setTarget(gc1);
                }

                mob2.getAggroManager().updateAggro(rdmPlayer.getId(), 1f);
                mob2.setAggro();

                GameManager.teamManager.add(mob2);

                // Every linked mob is broadcast as soon as it is aggroed.
                stateUpdateRequest.set(mob2);
                requestManager.sendToAll(stateUpdateRequest);
            }
        }

    }

    @Override
    public void loadAmbiance(AmbientEnum am, boolean force) {
    }

    /**
     * updateGeneralDifficulty impact on npc HP and swarm population
     */
    public synchronized void updateGeneralDifficulty(final float NB_PLAYER) {

        executor.submit(new Runnable() {
            @Override
            public void run() {

                // The per-player HP bonus starts from the second player: with 3 players it is 2 ×
                // HP_BONUS_PER_PLAYER.
                float bonus = (NB_PLAYER - 1) * HP_BONUS_PER_PLAYER;

                float npcHpCoef = HP_BASE_COEF + bonus;
                float multi = 1;

                tl("updateGeneralDifficulty() : updating Npc HPCoef to " + npcHpCoef, Level.FINE);

                for (GameCharacter l : getMobList(FactionEnum.Chaos, false).values()) {

                    // Swarm mobs are not rescaled.
                    if (l.getNpcEnum().actAsSwarm()) {
                        continue;
                    }

                    Npc npc = (Npc) l;

                    // Max HP is 100 × race vitality × template bonus × type bonus × the
                    // coefficient. On normal difficulty it is also multiplied by 0.38 + 0.02 ×
                    // level, so level 10 uses 0.58.
                    float hpo = 100 * npc.getNpcEnum().getRace().getVitalCoef() * npc.getNpcEnum().getTemplate().getHpBonus() * npc.getNpcEnum().getTypeEnum().getHpBonus() * npcHpCoef;

                    if (GAME_DIFFICULTY == GAME_NORMAL) {
                        hpo *= .38f + .02f * l.getLvl();
                    }

                    float maxHp = hpo;
                    // The HP percentage is read before the max changes and reapplied, so a mob at
                    // 50% stays at 50% of its new maximum.
                    float pHp = l.getPercentHp();
                    l.setMaxHp(maxHp);

                    l.setHp(maxHp * pHp);

                }

                // Swarm limits change only when the server context is not a Display.
                if (!ServerMain.serverContext.equals(JmeContext.Type.Display)) {
                    SWARM_MIN_POP = 1 * (int) NB_PLAYER;
                    SWARM_MAX_POP = 3 * (int) NB_PLAYER;
                    SWARM_MAX_COUNT = 3 * (int) NB_PLAYER;
                }

                tl("updateGeneralDifficulty() : updating SWARM_MAX_COUNT to " + SWARM_MAX_COUNT, Level.FINE);
            }
        });

    }

    @Override
    public void updateEntity(float tpf) {

        // The pass is skipped while the manager is disabled, but the timer keeps counting down.
        updateNextTime -= tpf;
        if (updateNextTime <= 0 && isEnabled()) {

            try {
                GameManager.mod.entitySpotSeenUpdate();
                for (int x = 0; x < eventManager.getNbObject(); x++) {

                    GameCharacter gc1 = getGameCharacterByIndex(x);
                    // Characters that are not spawned or are out of game lose their scene model.
                    // Only out-of-game ones are fully removed.
                    if (!gc1.isSpawn() || gc1.isOutOfGame()) {

                        if (rootNode.hasChild(gc1.getModel())) {
                            rootNode.detachChild(gc1.getModel());
                        }

                        if (gc1.isOutOfGame()) {

                            // Observers of a listed champion's aura get its id so they can drop
                            // the aura from characters.
                            if (gc1.getNpcEnum().isChampion()) {
                                Npc npc = (Npc) gc1;
                                if (npc.hasAura() && champAuraList.contains(npc)) {
                                    //notify listener to remove aura to players
                                    npc.getChampionAura().notifyObservers(npc.getId());
                                }
                            }
                            // Removed from the event manager, team manager, observers and
                            // listeners, then reset and detached from its spot.
                            eventManager.removeObject(gc1.getId());

                            //remove from teamManager incl during animation !
                            GameManager.teamManager.remove(gc1);
                            gc1.getObserver().deleteObservers();
                            gc1.getListenerLink().removeAllListener();

                            gc1.reset();

                            if (gc1.getAiControl() != null) {
                                if (gc1.getAiControl().getSpot() != null) {
                                    gc1.getAiControl().getSpot().dettach(gc1);
                                }
                            }
                            gc1 = null;
                        }
                        continue;
                    } else {

                        // Attaching a spawned character's model is also when a champion with an
                        // aura joins champAuraList, so each champion is added only once.
                        if (!rootNode.hasChild(gc1.getModel())) {
                            rootNode.attachChild(gc1.getModel());

                            if (gc1.getNpcEnum().isChampion()) {
                                Npc npc = (Npc) gc1;
                                if (npc.hasAura() && !champAuraList.contains(npc)) {
                                    champAuraList.add(npc);
                                }
                            }
                        }

                        // Broadcasts only when regen reports that something changed.
                        if (gc1.regen()) {
                            stateUpdateRequest.set(gc1);
                            getRequestManager().sendToAll(stateUpdateRequest);

                        }

                        //verify aggro fade
                        if (gc1.isAlive() && !gc1.getNpcEnum().actAsSwarm() && !gc1.getNpcEnum().isBoss()) {
                            // Bosses and swarm mobs skip aggro fade.
                            gc1.checkAggroFade();
                        }

                    }
                }
            } catch (Exception ex) {
                // An exception ends this pass, but the timer is still re-armed below.
                LoggerManager.tle(ex);
            }
            updateNextTime += updateTimeOffSet;

        }
    }

    @Override
    public void updateAiControl(float tpf) {

        // The AI pass runs once aiNextTime reaches zero while the manager is enabled.
        aiNextTime -= tpf;
        //use Ai control
        if (aiNextTime <= 0 && isEnabled()) {

            //check if player exist:
            if (getGameManager().getPlayerList().isEmpty()) {
                // With no players the timer is not reset, so the AI pass is tried again on every
                // frame until a player joins.
                return;
            }

            //loop thru all npcs of the lvl
            for (GameCharacter gc1 : getGameCharactertList().values()) {

                //use expirationTime countdown
                if (gc1.isUseExpired()) {

                    // Expiring characters lose aiTimeOffSet per pass. At zero they are set to 0
                    // HP, flagged as rewarded, and broadcast.
                    gc1.setExpiredTime(gc1.getExpiredTime() - aiTimeOffSet);

                    if (gc1.getExpiredTime() <= 0) {
                        //shameless hack !

                        gc1.setHasRewarded(true);
                        gc1.setHp(0);
                        gc1.setNeedSync(true);
                        stateUpdateRequest.set(gc1);

                        getRequestManager().sendToAll(stateUpdateRequest);
                        tl("updateAiControl() : EXPIRED - " + gc1.getLogName() + " time has expired !", Level.FINE);
                    }
                }

                // From here on, only living, spawned, non-human characters that have an AI control
                // are handled.
                if (!gc1.isAlive() || gc1.isHuman() || !gc1.isSpawn() || gc1.getAiControl() == null) {
                    continue;
                }

                gc1.setNeedSync(true);

                //let AiControl compute target action
                if (gc1.getAiControl().isEnabled() && requestManager != null && !mod.isPaused()) {

                    //getting an action depending of current spells effect
                    ActionRequest ar = gc1.getAiControl().timerUpdate();

                    //send the request action to server !
                    if (ar != null) {
                        // The AI's chosen action is started now, and its impact is scheduled for
                        // later.
                        scheduleAiActionRequest(gc1, ar);
                    }
                }

                boolean updateAura = false;
                // Champion auras apply only to NPCs, and only under ClassicMod.
                if (!gc1.isHuman() && GameManager.mod instanceof ClassicMod) {

                    //check if gc1 are in range of champ list
                    for (GameCharacter l : champAuraList) {

                        //only allies of the champion receive its aura
                        if (GameManager.mod.isEnnemy(gc1, l) || gc1.isPhaseShift() || !gc1.isSelectable()) {
                            continue;
                        }

                        Npc champ = (Npc) l;

                        // Within 24 units of a living champion, the aura is applied if this
                        // champion has not already given one and no other champion gave the same
                        // skill, so auras of the same kind do not stack. Outside that range, an
                        // existing aura from this champion is removed.
                        if (gc1.getRange(l) < 24f && l.isAlive()) {

                            if (gc1.getAuraIdList().get(champ.getId()) == null) { //apply new aura

                                if (!gc1.getAuraIdList().containsValue(champ.getChampionAura().getSkillEnum())) {
                                    gc1.applyAura(champ.getId(), champ.getChampionAura());
                                    updateAura = true;
                                }

                            }
                        } else if (!gc1.getAuraIdList().isEmpty() && gc1.getAuraIdList().get(champ.getId()) != null) { //remove aura

                            gc1.removeAura(champ.getId(), champ.getChampionAura());
                            updateAura = true;
                        }

                    }

                    //notify aura update to client
                    if (!champAuraList.isEmpty() && updateAura) {
                        // Sent only when this character's auras changed during this pass.
                        auraUpdateRequest.set(gc1);
                        getRequestManager().sendToAll(auraUpdateRequest);
                    }

                }

                //npc check if player is in aggro range
                if (mod.isPaused()
                        || gc1.getAiControl() == null
                        || gc1.isPassiveMode()
                        || (gc1.isAggro() && (gc1.getTarget() != null && gc1.getTarget().isAlive()))) {
                    // The aggro scan is skipped while paused, in passive mode, or while already in
                    // combat with a living target.
                    continue;

                }

                for (GameCharacter gc2 : getGameCharactertList().values()) {

                    if (gc2.isHuman()) {
                        tl("lpop");
                    }
                    //player mustBe in aggro range
                    if (!gc2.isAlive() || !gc2.isSpawn() || !GameManager.mod.isEnnemy(gc2, gc1) || gc2.getRange(gc1) > gc1.getAGGRO_RANGE() || !checkVisuBetween(gc1, gc2)) {
                        // A character pulls only if it is alive, spawned, hostile, within this
                        // NPC's aggro range and in line of sight. Every match calls doBodyPull, so
                        // one pass can pull several times.
                        continue;
                    }

                    //distance ok : aggro !
                    try {
                        // The argument order is the puller first, then the NPC being pulled.
                        doBodyPull(gc2, gc1);
                    } catch (Exception ex) {
                        Logger.getLogger(ServerSideGameManager.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }

            }

            // Assigned rather than added, so overshoot is dropped, unlike the entity timer.
            aiNextTime = aiTimeOffSet;
        }

    }

    public void scheduleAiActionRequest(final GameCharacter gc1, final ActionRequest ar) {

        // The skill is looked up in the skill list by the action index. If it is absent and this
        // is not an enum action, the index fallback is used.
        AbstractSkill as = ((AbstractSkill) gc1.getSkillManager().getSkillList().get(ar.getAction()));
        SkillEnum skillEnum;

        if (!ar.isActionFromSkillEnum() && as != null) {
            skillEnum = as.getSkillEnum();
        } else {
            skillEnum = ar.isActionFromSkillEnum() ? SkillEnum.values()[ar.getAction()] : gc1.getSkillByIndex(ar.getAction()).getSkillEnum();
        }

        // Picks one of the skill's animations at random, both ends included.
        ar.setActionAnimId(FastMath.nextRandomInt(0, skillEnum.getAnim().length - 1));

        // The cast is processed at once. The same request object is then changed into the impact
        // and reused by the timed task.
        requestManager.processAction(null, ar);

        //action can  be interrupted by player movement !
        //chaged action to Impact
        ar.setRequestFightStatus(ActionRequest.FightStatus.Impact);
        ar.setActionAnimId(-1);

        //fire the impact after the cast time unless interrupted
        executor.schedule(new TimerTask() {
            @Override
            public void run() {

                // The impact is dropped if the caster is busy with something else, such as moving,
                // or if its target has phase-shifted.
                if (!gc1.isActionFree()) {
                    tl("updateAiControl() : " + ar.getAction() + " from " + gc1.getLogName() + " interrupted !");
                    return;
                }

                if (gc1.getTarget().isPhaseShift()) {
                    tl("updateAiControl() : " + ar.getAction() + " from " + gc1.getLogName() + " interrupted ! Target has disapears");
                    return;
                }

                // The delay is the cast trigger time times the caster's celerity: 1000 ms at 0.8
                // gives 800 ms.
                requestManager.processAction(null, ar);

            }
        }, (long) (skillEnum.getCastTriggeringTime() * gc1.getCelerityCoef()), TimeUnit.MILLISECONDS);
    }

    @Override
    public void startSyncControl() {

        // Starts 1 s after the call and repeats every 100 ms, reusing one snapshot request.
        executor.scheduleAtFixedRate(new Runnable() {

            SnapShotRequest ss = new SnapShotRequest();
            boolean exit;

            @Override
            public void run() {

                try {
                    if (!isEnabled()) {
                        return;
                    }

                    exit = true;
                    for (HostedConnection hc : requestManager.getMyServer().getConnections()) {

                        //if receive traffic snapshot !
                        if (hc.getAttribute("ready") != null && hc.getAttribute("ready").equals(1)) {
                            exit = false;
                        }
                    }

                    if (exit) {
                        return;
                    }

                    ArrayList<NSyncPlayerRequest> li = new ArrayList<NSyncPlayerRequest>();

                    for (int i = 0; i < eventManager.getNbObject(); i++) {
                        GameCharacter gc = getGameCharacterByIndex(i);
                        if (gc.isSpawn()) {
                            // The snapshot lists every spawned character.
                            li.add(new NSyncPlayerRequest(gc));
                        }
                    }

                    ss.setSyncMatrix(li.toArray(new NSyncPlayerRequest[li.size()]));
                    requestManager.sendToAll(ss);

                } catch (Exception ex) {
                    Tools_2.exceptionToLogger(ex);
                }
            }
        }, 1000, 100, TimeUnit.MILLISECONDS);

    }

    /**
     * Entity upkeep runs before AI each frame, so removed characters are gone before the AI scan.
     */
    public void update(float tpf) {

        updateEntity(tpf);
        updateAiControl(tpf);
    }

    @Override
    public void stop() {

        super.stop();
    }

    /**
     * send a request to the client matching the request id
     *
     * @param re the request to send
     */
    public void sendToOne(Request re) {
        try {
            // Routes the request by its own id, so callers must set that id to the receiving
            // player. Send failures are logged, not thrown.
            requestManager.sendToOne(re.getId(), re);
        } catch (Exception ex) {
            Tools_2.exceptionToLogger(ex);
        }

    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public DungeonBuilder getBuilder() {
        return this.builder;
    }

    public float getPowerBonusFromDifficulty() {
        // Gives the base power coefficient plus one bonus per extra player: 3 players add 2 ×
        // POWER_BONUS_PER_PLAYER.
        return POWER_BASE_COEF + (POWER_BONUS_PER_PLAYER * (getPlayerList().size() - 1));
    }

    @Override
    public void loadEntity() {
        // Entity loading is handed entirely to the current mod.
        GameManager.mod.loadEntity();
    }
}
