/*
 * Tests server-side combat through a ServerSideGameManager built on FakeNet with a headless app
 * and ClassicMod. Characters are spawned into the server's event manager by id, so target rows of
 * ActionRequests resolve. A cast runs computeCast then computeImpact. Effects and cooldowns fade
 * on their own timer, so tests shorten them and poll with waitFor before checking that stats,
 * flags and immunities are as expected.
 */
package Effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.MoveControl;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.EffectDefinitionEnum;
import Enum.NpcEnum;
import Enum.ObjectStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import GUI.HeadlessNifty;

import Interaction.Interaction_2;

import Manager.FakeNet;
import Manager.ServerSideGameManager;

import Mod.ClassicMod;

import Requests.ActionRequest;

import Skill.AbstractSkill;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.EnumMap;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Combat on the server side: casts and impacts through the server game manager, the effects they
 * put on characters, and how those effects fade on the effect timer.
 */
class AbstractEffectTest {

    private ServerSideGameManager server;

    @BeforeEach
    void setUp() {
        // A new server each test, so registered objects and effects never leak between tests.
        server = new FakeNet().gameServer(HeadlessNifty.app(), ClassicMod::new);
    }

    @Test
    void aSkillSpendsEnergyHitsStunsAndCoolsDownTillItsEffectsFade() throws Exception {
        Player guardian = spawn(new Player("Bob", NpcEnum.Guardian));
        GameCharacter fallen = spawn(new Npc(NpcEnum.Fallen));
        // The skill at index 4 of the guardian's skill manager; it must stun and cost energy for
        // the checks below.
        AbstractSkill shieldSlam = guardian.getSkillManager().getSkill(4);
        shortTimes(shieldSlam);
        // The cost and the hp are read before the cast so the drops can be checked exactly.
        float energy = shieldSlam.getValueFromManager(SkillStateEnum.Energy);
        float hp = fallen.getHp();

        ActionRequest hit = cast(guardian, shieldSlam, fallen);
        // The guardian starts at full energy, so after one cast its mp is max mp less the skill's
        // energy cost.
        assertEquals(guardian.getMaxMp() - energy, guardian.getMp());
        assertTrue(shieldSlam.isCoolDown());
        assertTrue(hit.getDisplayedValue() > 0);
        assertEquals(hp - hit.getDisplayedValue(), fallen.getHp());
        assertTrue(fallen.hasEffect(EffectDefinitionEnum.STUN));

        // waitFor does not fail by itself; the asserts that follow catch a fade that never comes.
        waitFor(() -> !shieldSlam.isCoolDown() && !fallen.hasEffect(EffectDefinitionEnum.STUN));
        assertFalse(shieldSlam.isCoolDown());
        assertFalse(fallen.hasEffect(EffectDefinitionEnum.STUN));
        assertTrue(fallen.hasEffect(EffectDefinitionEnum.IMMUNE_STUN), "a faded stun leaves a stun immunity");
        // While the stun immunity lasts, a second cast gives IMMUNE and puts no new stun on the
        // target.
        assertEquals(Interaction_2.InteractionResult.IMMUNE.ordinal(), cast(guardian, shieldSlam, fallen).getRes().intValue());
        assertFalse(fallen.hasEffect(EffectDefinitionEnum.STUN));
    }

    @Test
    void globalCooldownBlocksCastsUntilItFades() throws Exception {
        GameCharacter fallen = spawn(new Npc(NpcEnum.Fallen));
        Player guardian = spawn(new Player("Bob", NpcEnum.Guardian));
        ActionRequest attack = new ActionRequest();
        // Each target row starts with the target's id; the mob attacks the guardian with its first
        // skill.
        attack.setWith(fallen, fallen.getSkillManager().getSkill(0), new int[][]{{guardian.getId(), 0, 0, 0}}, fallen.getLoc());
        server.computeCast(attack);
        assertTrue(fallen.isGlobalCoolDownDRunning(), "a mob's cast starts its global cooldown");

        // purge(false) ends the running global cooldown at once, so the test can start one of
        // known length.
        fallen.getTask(EffectDefinitionEnum.GLOBAL_COOLDOWN).purge(false);
        assertFalse(fallen.isGlobalCoolDownDRunning());
        fallen.addEffect(new GlobalCoolDownEffect(fallen, 200));
        assertTrue(fallen.isGlobalCoolDownDRunning());
        // Known mp, so a cast that went through would show as a change.
        fallen.setMp(50);
        server.computeCast(attack);
        // The cast is refused, so no energy is spent.
        assertEquals(50, fallen.getMp(), "no cast while the global cooldown runs");
        waitFor(() -> !fallen.hasEffect(EffectDefinitionEnum.GLOBAL_COOLDOWN));
        assertFalse(fallen.isGlobalCoolDownDRunning());
        assertFalse(fallen.hasEffect(EffectDefinitionEnum.GLOBAL_COOLDOWN));
    }

    @Test
    void buffsRaiseStatsUntilTheyFadeAndDoNotStackWhileHealingStopsAtFullHealth() throws Exception {
        Player guardian = spawn(new Player("Bob", NpcEnum.Guardian));
        AbstractSkill prescience = guardian.getSkillManager().getSkill(5);
        shortTimes(prescience);
        // Snapshot of all buffed stats, to prove the buff changes them and its fade restores them
        // exactly.
        EnumMap<ObjectStateEnum, Float> before = stats(guardian);

        cast(guardian, prescience, guardian);
        assertTrue(guardian.hasEffect(EffectDefinitionEnum.PRESCIENCE));
        assertNotEquals(before, stats(guardian));
        // Casting the same buff while it holds gives RESIST, so buffs do not stack.
        assertEquals(Interaction_2.InteractionResult.RESIST.ordinal(), cast(guardian, prescience, guardian).getRes().intValue());
        waitFor(() -> !guardian.hasEffect(EffectDefinitionEnum.PRESCIENCE));
        assertFalse(guardian.hasEffect(EffectDefinitionEnum.PRESCIENCE));
        assertEquals(before, stats(guardian));

        // a heal potion as the client sends it: a heal from the skill list with the potion's power
        guardian.setHp(guardian.getMaxHp() - 30);
        for (int i = 0; i < 2; i++) {
            ActionRequest potion = new ActionRequest();
            potion.setWith(guardian, SkillEnum.Heal, new int[][]{{guardian.getId(), 0, -1, 0}}, guardian.getLoc());
            // The action is built from a SkillEnum, not from a skill object of the caster.
            potion.setActionFromSkillEnum(true);
            potion.setCustomPower(-25);
            server.computeCast(potion);
            server.computeImpact(potion);
        }
        assertEquals(guardian.getMaxHp(), guardian.getHp());
    }

    @Test
    void aBuffKeyedOnTheSkillItsMarkLinksToIsRemovedWhenItFades() {
        Player executor = spawn(new Player("Eve", NpcEnum.Executor));
        EnumMap<ObjectStateEnum, Float> before = stats(executor);
        ActionRequest quickness = new ActionRequest();
        quickness.setWith(executor, SkillEnum.Quickness, new int[][]{{executor.getId(), 0, 0, 0}}, executor.getLoc());
        // Built from the SkillEnum, like the potion above.
        quickness.setActionFromSkillEnum(true);
        server.computeCast(quickness);
        server.computeImpact(quickness);
        assertTrue(executor.hasEffect(EffectDefinitionEnum.QUICKNESS));
        assertNotEquals(before, stats(executor));

        // Purging the task removes the effect at once, and the stat snapshot must come back whole.
        executor.getTask(EffectDefinitionEnum.QUICKNESS).purge(false);
        assertFalse(executor.hasEffect(EffectDefinitionEnum.QUICKNESS));
        assertEquals(before, stats(executor));
    }

    @Test
    void backStabFromBehindAddsOnlyTheRuthlessShareOfTheDamage() {
        Player executor = spawn(new Player("Eve", NpcEnum.Executor));
        GameCharacter fallen = spawn(new Npc(NpcEnum.Fallen));
        AbstractSkill backStab = executor.getSkillByName("BackStab");
        float hp = fallen.getHp();

        // Fires the side effect alone, hitting from behind with 100 damage.
        backStab.getSideApply().fire(fallen, GameCharacter.POS_BACK, 100f, backStab, null);
        // Only the Ruthless value comes off the hp, within 0.01, not the 100 passed in.
        assertEquals(backStab.getValueFromManager(SkillStateEnum.Ruthless), hp - fallen.getHp(), 0.01f);
    }

    @Test
    void onlyTargetsInFrontAreInView() {
        Player executor = spawn(new Player("Eve", NpcEnum.Executor));
        // A move control first, then the executor faces along +Z.
        executor.setMoveControl(new MoveControl(executor));
        executor.setViewDirection(new Vector3f(0, 0, 1));
        Vector3f loc = executor.getLoc();
        // Five units straight ahead is in view.
        assertTrue(executor.isTargetInViewFrustum(loc.add(0, 0, 5)));
        assertFalse(executor.isTargetInViewFrustum(loc.add(10, 0, 1)), "ten units aside, one ahead");
    }

    /**
     * Gives the character skills and a bare model node, places it, and registers it by id, so the
     * server can find it from the ids in target rows.
     */
    private <T extends GameCharacter> T spawn(T character) {
        character.initSkill();
        character.setModel(new Node(character.getName()));
        character.setModelLoc(server.eventManager.getNbObject(), -1000, 0);
        server.eventManager.registerObject(character.getId(), character);
        return character;
    }

    /** Short cooldown and effect length, so the test waits little for the fades. */
    private static void shortTimes(AbstractSkill skill) {
        // Cooldown and length set to 300 each, so fades come well within the 3 s waitFor limit.
        skill.getObserver().setValue(SkillStateEnum.Cooldown, 300f);
        skill.getObserver().setValue(SkillStateEnum.Length, 300f);
    }

    /**
     * One target row for the target, cast from the caster's location, then the impact; the request
     * is returned for its result and displayed value.
     */
    private ActionRequest cast(GameCharacter caster, AbstractSkill skill, GameCharacter target) {
        ActionRequest action = new ActionRequest();
        action.setWith(caster, skill, new int[][]{{target.getId(), 0, 0, 0}}, caster.getLoc());
        server.computeCast(action);
        server.computeImpact(action);
        return action;
    }

    /**
     * Collects every stat of statList with its buffs; EnumMap equality compares the maps stat by
     * stat.
     */
    private static EnumMap<ObjectStateEnum, Float> stats(GameCharacter character) {
        EnumMap<ObjectStateEnum, Float> stats = new EnumMap<>(ObjectStateEnum.class);
        for (ObjectStateEnum stat : ObjectStateEnum.statList) {
            stats.put(stat, character.getValueAndBuff(stat));
        }
        return stats;
    }

    /** Effects fade on their own timer: wait for it, three seconds at most. */
    private static void waitFor(BooleanSupplier faded) throws InterruptedException {
        // At most 60 polls 50 ms apart (3 s); on timeout it returns silently and the caller's
        // asserts fail.
        for (int i = 0; i < 60 && !faded.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
