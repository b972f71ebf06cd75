/*
 * Builds a fresh game server over FakeNet for each test, spawns characters by registering them
 * with that server's event manager, and lands skill hits through
 * ServerSideGameManager.computeImpact. The assertions then read the mob's aggro list, its
 * max-aggro id and its target, and the mob team in the static GameManager.teamManager. Every hit
 * goes through the hit helper, so the amount each attacker adds is set by the test and is not left
 * to stats. Mobs get an AiControl so that they can choose a target and take a priority target.
 */
package Manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AI.AiControl;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.NpcEnum;

import GUI.HeadlessNifty;

import Mod.ClassicMod;

import Requests.ActionRequest;

import Skill.AbstractSkill;

import com.jme3.scene.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The aggro table of a mob as the server's combat fills it (ServerSideGameManager.computeImpact),
 * the target the mob takes from it, and how the team manager and Evanescence take players out of it.
 */
class AggroTest {

    private ServerSideGameManager server;

    @BeforeEach
    void setUp() {
        // A new server for each test, so no aggro, team membership or registered object carries
        // over from another test.
        server = new FakeNet().gameServer(HeadlessNifty.app(), ClassicMod::new);
    }

    @Test
    void theMobTargetsWhoeverHoldsMostAggroUnlessAPriorityTargetIsSet() {
        GameCharacter fallen = mob();
        Player bob = spawn(new Player("Bob", NpcEnum.Guardian));
        Player eve = spawn(new Player("Eve", NpcEnum.Warrior));

        // Bob is alone in the table, so he takes the mob, and both sides are flagged as in combat.
        hit(bob, fallen, 5);
        assertSame(bob, fallen.getTarget());
        assertTrue(fallen.isAggro() && bob.isAggro());
        // Eve's 60 beats Bob's 5, so the max-aggro id and the target both move to her. Being hit
        // has also put the mob on the mobs team.
        hit(eve, fallen, 60);
        assertSame(eve, fallen.getTarget(), "the bigger hitter takes the mob");
        assertEquals(eve.getId(), fallen.getMaxAggroCharacterId());
        assertTrue(GameManager.teamManager.getMobs().getFriends().containsValue(fallen));

        // Once a priority target is set, a larger hit from Eve no longer takes the mob off Bob.
        fallen.getAiControl().setPrioTargetId(bob.getId());
        hit(eve, fallen, 60);
        assertSame(bob, fallen.getTarget(), "a priority target overrides the aggro table");
    }

    @Test
    void evanescenceTakesTheExecutorOutOfTheAggroOfMobsThatHunt() {
        GameCharacter fallen = mob();
        Player eve = spawn(new Player("Eve", NpcEnum.Executor));
        hit(eve, fallen, 5);
        assertTrue(fallen.getAggroManager().getAggroList().containsKey(eve.getId()));

        AbstractSkill evanescence = eve.getSkillByName("Evanescence");
        ActionRequest vanish = new ActionRequest();
        // The skill's only target row is Eve herself; the cast goes through the same computeImpact
        // path as an attack.
        vanish.setWith(eve, evanescence, new int[][]{{eve.getId(), 0, 0, 0}}, eve.getLoc());
        server.computeImpact(vanish);
        assertTrue(eve.isPhaseShift());
        assertFalse(fallen.getAggroManager().getAggroList().containsKey(eve.getId()));
        // Eve was the only entry, so with her removed the table is empty and the max-aggro id
        // reads -1.
        assertEquals(-1, fallen.getMaxAggroCharacterId());
    }

    @Test
    void aDeadPlayerLeavesTheAggroTablesAndADeadMobItsTeam() {
        GameCharacter fallen = mob();
        Player bob = spawn(new Player("Bob", NpcEnum.Guardian));
        Player eve = spawn(new Player("Eve", NpcEnum.Warrior));
        // as at login
        GameManager.teamManager.add(bob);
        // The death handling below works on players known to the team manager, so both are added
        // before the fight.
        GameManager.teamManager.add(eve);
        hit(bob, fallen, 5);
        hit(eve, fallen, 60);

        // Setting HP to zero is enough to take Eve out of the table; no further combat call is
        // made.
        eve.setHp(0f);
        assertFalse(fallen.getAggroManager().getAggroList().containsKey(eve.getId()));
        // Bob, with 5, is now the highest remaining entry.
        assertEquals(bob.getId(), fallen.getMaxAggroCharacterId(), "the next in the table comes up");
        // The mob's own death removes it from the mobs team.
        fallen.setHp(0f);
        assertFalse(GameManager.teamManager.getMobs().getFriends().containsValue(fallen));
    }

    @Test
    void aTargetThatIsGoneIsSkippedAndTheNextOneStillTakesTheHit() {
        GameCharacter fallen = mob();
        Player bob = spawn(new Player("Bob", NpcEnum.Guardian));
        ActionRequest hit = new ActionRequest();
        // The first target row uses id 999, which no registered object has; computeImpact must
        // pass over it and still hit Fallen in the second row.
        hit.setWith(bob, bob.getSkillManager().getSkill(0), new int[][]{{999, 0, 0, 0}, {fallen.getId(), 0, 0, 0}}, bob.getLoc());
        hit.setPositionalId(GameCharacter.POS_BACK);
        server.computeImpact(hit);
        assertSame(bob, fallen.getTarget());
        assertTrue(fallen.getAggroManager().getAggroList().containsKey(bob.getId()));
    }

    private GameCharacter mob() {
        Npc fallen = spawn(new Npc(NpcEnum.Fallen));
        fallen.setAiControl(new AiControl(fallen));
        return fallen;
    }

    private <T extends GameCharacter> T spawn(T character) {
        character.initSkill();
        character.setModel(new Node(character.getName()));
        // The first coordinate comes from getNbObject(), which is read before this character is
        // registered.
        character.setModelLoc(server.eventManager.getNbObject(), -1000, 0);
        character.setSpawn(true);
        // Registered under its id, because ActionRequest target rows name characters by id and
        // computeImpact looks them up there.
        server.eventManager.registerObject(character.getId(), character);
        return character;
    }

    /** A primary skill hit from behind (never blocked) with a fixed power. */
    private void hit(GameCharacter attacker, GameCharacter target, int power) {
        ActionRequest hit = new ActionRequest();
        hit.setWith(attacker, attacker.getSkillManager().getSkill(0), new int[][]{{target.getId(), 0, 0, 0}}, attacker.getLoc());
        hit.setPositionalId(GameCharacter.POS_BACK);
        hit.setCustomPower(power);
        server.computeImpact(hit);
    }
}
