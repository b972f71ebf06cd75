/*
 * Tests a Guardian's LanneTia SkillManager on its own, with players built by guardian() and no
 * application. It covers the rising point cost of training, the modifier item that unlocks Power,
 * training to the maximum and respec, the parsing of network data, and xp carried past a level. It
 * also follows a trained book through DataManager's on-disk account save, SkillManager.loadBook,
 * and LanneTiaUpdateRequest.applyData on a fresh book, and checks that both copies match the
 * original.
 */
package LanneTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Entity.Player;

import Enum.NpcEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Item.ModifierItem;

import Requests.LanneTiaUpdateRequest;

import Serialization.SavableAccount;
import Serialization.SavablePlayer;

import Skill.AbstractSkill;

import Tools.DataManager;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LanneTia skill book of a Guardian (Ravage: Mastery and Cooldown active from the start, Power
 * only through a modifier item): training with points, and the save it goes to.
 */
class SkillManagerTest {

    private static final SkillStateEnum MASTERY = SkillStateEnum.Mastery;

    @Test
    void trainedPointsAreSavedWithThePlayerAndComeBackAtLoginAndOnTheServer(@TempDir Path dir) {
        Player player = guardian();
        SkillManager book = player.getSkillManager();
        // Setting the level alone does not change the points; updateConcentrationAndPoint
        // recomputes them, giving 40 at level 10.
        book.setBookLvl(10);
        book.updateConcentrationAndPoint();
        assertEquals(40, book.getPointLeft());
        AbstractSkill ravage = book.getSkill(1);
        book.setGui_CurrentSkill(ravage);
        float untrained = book.getValue(ravage, MASTERY);
        // Each level costs one more point than the one before. Three Mastery levels cost 1+2+3 and
        // the first Cooldown level costs 1, so 40-6-1 = 33 points are left.
        for (int i = 0; i < 3; i++) {
            book.train(MASTERY);
        }
        book.train(SkillStateEnum.Cooldown);
        assertEquals(40 - (1 + 2 + 3) - 1, book.getPointLeft());
        assertTrue(book.getValue(ravage, MASTERY) > untrained);

        // saved with the player as the client's autosave does, and read back from disk at login
        SavableAccount account = new SavableAccount();
        account.addPlayer(new SavablePlayer(player));
        // DataManager takes the directory as a string prefix, so the separator is appended here.
        DataManager.saveAccount(dir + File.separator, account);
        // The saved player is looked up by name, and guardian() always names it "Bob".
        SavablePlayer saved = DataManager.loadAcount(dir + File.separator).getPlayers().get("Bob");
        SkillManager loaded = guardian().getSkillManager();
        loaded.loadBook(saved.getSavableLanneTia());
        // and the copy the server keeps after the book's save request
        SkillManager server = guardian().getSkillManager();
        new LanneTiaUpdateRequest(saved).applyData(server);
        // The book loaded at login and the server's copy must match the trained book in level,
        // levels bought, points left and the Mastery value computed from them.
        for (SkillManager copy : new SkillManager[]{loaded, server}) {
            assertEquals(10, copy.getBookLvl());
            assertEquals(3, copy.getSpe(SkillEnum.Ravage, MASTERY));
            assertEquals(1, copy.getSpe(SkillEnum.Ravage, SkillStateEnum.Cooldown));
            assertEquals(33, copy.getPointLeft());
            assertEquals(book.getValue(ravage, MASTERY), copy.getValue(SkillEnum.Ravage, MASTERY));
        }
    }

    @Test
    void trainingNeedsPointsAndAnActiveModifierAndStopsAtTheLadderTop() {
        Player player = guardian();
        SkillManager book = player.getSkillManager();
        book.setGui_CurrentSkill(book.getSkill(1));
        // Level 1 gives one point, so the second Mastery train has nothing to spend.
        book.train(MASTERY);
        book.train(MASTERY);
        assertEquals(1, book.getSpe(SkillEnum.Ravage, MASTERY), "level 1 gives a single point");
        book.train(SkillStateEnum.Power);
        assertEquals(0, book.getSpe(SkillEnum.Ravage, SkillStateEnum.Power), "Power is not active yet");

        ModifierItem item = new ModifierItem(SkillEnum.Ravage, RankEnum.CHAOS_BLUE);
        assertEquals(SkillStateEnum.Power, item.getSse());
        player.getItemManager().add(item);
        // The modifier item unlocks Power and is removed from its bag slot; a second item for the
        // same skill and state is refused.
        assertTrue(book.consumeAndDestroyItem(item, player));
        assertNull(player.getItemManager().getItem(item.getSlotIndex()), "the item is used up");
        assertFalse(book.consumeAndDestroyItem(new ModifierItem(SkillEnum.Ravage, RankEnum.CHAOS_BLUE), player));

        // Level 50 gives enough points for setSpeToMax to reach the top of the ladder, and respe
        // then refunds every point won.
        book.setBookLvl(50);
        book.updateConcentrationAndPoint();
        book.setSpeToMax(SkillStateEnum.Power);
        assertEquals(book.getMaxSpeLadder(), book.getSpe(SkillEnum.Ravage, SkillStateEnum.Power));
        book.respe();
        assertEquals(0, book.getSpe(SkillEnum.Ravage, SkillStateEnum.Power));
        assertEquals(book.getPointWon(), book.getPointLeft());
    }

    @Test
    void networkDataFromAClientSkipsMalformedEntries() {
        SkillManager book = guardian().getSkillManager();
        byte ravage = (byte) SkillEnum.Ravage.ordinal();
        byte mastery = (byte) MASTERY.ordinal();
        // Entries take the form skill, state, level and a last byte. The String, the one-byte
        // array, the null level, the level 11 and the state ordinal 120 are all skipped, and only
        // the last entry sets Mastery to 2.
        book.setWithNetworkData(new Object[]{"x", new Byte[]{ravage}, new Byte[]{ravage, mastery, null, 1},
            new Byte[]{ravage, mastery, 11, 1}, new Byte[]{ravage, (byte) 120, 2, 1}, new Byte[]{ravage, mastery, 2, 1}});
        assertEquals(2, book.getSpe(SkillEnum.Ravage, MASTERY));
    }

    @Test
    void xpPastTheLevelThresholdIsCarriedIntoTheNextLevel() {
        SkillManager book = guardian().getSkillManager();
        book.setBookLvl(1);
        // At level 1, xp of the threshold plus 20 raises the book to level 2 with those 20 carried
        // over.
        book.addXp(book.getMaxXp() + 20);
        assertEquals(2, book.getBookLvl());
        assertEquals(20, book.getXp());
    }

    private static Player guardian() {
        // initSkill fills the skill book; each call gives a fresh player named Bob.
        Player player = new Player("Bob", NpcEnum.Guardian);
        player.initSkill();
        return player;
    }
}
