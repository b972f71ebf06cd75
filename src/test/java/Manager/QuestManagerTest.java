/*
 * Each test puts a headless app in Storage, ClassicMod at normal difficulty, a client game manager
 * holding a fresh QuestManager, a player Bob, and a new chest manager whose gold the quest rewards
 * raise, so gold starts at 0. mob builds an Npc whose Y places it on a given dungeon tier; calling
 * dead on it is what feeds quest progress. completeQuest pays only a quest that is done and not
 * yet completed. tearDown resets the observer list, as the save test does before building a second
 * QuestManager, so kills are not counted into a quest book left over from earlier.
 */
package Manager;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Controls.CharacterAnimationControl;
import Controls.MoveControl;

import Entity.Npc;
import Entity.Player;

import Enum.NpcEnum;
import Enum.QuestEnum;
import Enum.QuestItemEnum;

import GUI.HeadlessNifty;
import GUI.NiftyModule;
import GUI.NiftyQuestLog;

import Interaction.Quest;

import Item.ConsommableItem;
import Item.QuestItem;
import Item.Rune;

import Main.Storage;

import Mod.ClassicMod;

import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tier quests of the classic mode: progress from kills and quest items, completion and rewards on
 * the client, and the progress kept in the account save.
 */
class QuestManagerTest {

    /**
     * The ordinal of the portal rune, used as the consumable id of the Rune loot in these tests.
     */
    private static final int PORTAL = ConsommableItem.ConsommableEnum.Rune_Portal.ordinal();
    private QuestManager quests;
    private ClientSideGameManager game;
    private Player player;

    @BeforeEach
    void setUp() {
        Storage.app = HeadlessNifty.app();
        GameManager.mod = new ClassicMod(Storage.app);
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        game = new ClientSideGameManager(Storage.app, null);
        Storage.app.getStateManager().attach(game);
        player = new Player("Bob", NpcEnum.Guardian);
        Storage.setPlayer(player);
        // A new chest manager per test, so every gold check counts from 0.
        NiftyModule.chestManager = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);
        quests = new QuestManager();
        game.setQuestManager(quests);
    }

    @AfterEach
    void tearDown() {
        quests.resetObserverObjectList();
    }

    @Test
    void killsAndQuestItemsFinishQuestsThatPayOnceWhenCompleted() {
        Quest fallen = quests.getQuest(QuestEnum.Bash1.getTitle());
        fallen.setLoot(new Rune(PORTAL, 1)); // the load screen gives each quest its loot
        // Bash1 needs five Fallen kills on tier 1: each round first checks that completeQuest does
        // nothing while the quest is not done, then adds one kill.
        for (int i = 0; i < 5; i++) {
            assertFalse(fallen.isDone());
            game.completeQuest(fallen);
            mob(NpcEnum.Fallen, 1).dead();
        }
        assertTrue(fallen.isDone());
        game.completeQuest(fallen);
        assertTrue(fallen.isCompleted());
        // Completion pays 1500 gold and puts the very loot object in bag slot 10.
        assertEquals(1500, NiftyModule.chestManager.getGold());
        assertSame(fallen.getLoot(), player.getItemManager().getItem(10));
        game.completeQuest(fallen);
        // A third call on the completed quest must leave the gold unchanged.
        assertEquals(1500, NiftyModule.chestManager.getGold(), "paid once");

        // quest items count when picked up; the sword is handed back with the quest, the
        // parchment (needed again in tier 3) is kept; the boss quest pays victory points
        QuestItem sword = new QuestItem(QuestItemEnum.Sword_of_Justice);
        QuestItem parchment = new QuestItem(QuestItemEnum.Ancient_parchment);
        player.getItemManager().add(sword);
        player.getItemManager().add(parchment);
        // The boss killed on tier 1 is what finishes Kill1.
        mob(NpcEnum.Andleig_Master_of_Council, 1).dead();
        int points = player.getRessource().getPp();
        game.completeQuest(quests.getQuest(QuestEnum.Rescue1.getTitle()));
        game.completeQuest(quests.getQuest(QuestEnum.Kill1.getTitle()));
        // The gold goes from 1500 to 4000, so Rescue1 and Kill1 pay 2500 between them, and 150
        // victory points are added.
        assertEquals(1500 + 2500, NiftyModule.chestManager.getGold());
        assertEquals(points + 150, player.getRessource().getPp());
        // The sword's slot is emptied once it is handed back.
        assertNull(player.getItemManager().getItem(sword.getSlotIndex()));
        assertSame(parchment, player.getItemManager().getItem(parchment.getSlotIndex()));
    }

    @Test
    void progressCountsOnlyOnTheQuestTierAndCompletionWaitsForBagRoom() {
        Quest fallen = quests.getQuest(QuestEnum.Bash1.getTitle());
        // Kills on tier 2 and in the town leave Bash1, a tier 1 quest, at 0.
        mob(NpcEnum.Fallen, 2).dead();
        mob(NpcEnum.Fallen, 0).dead();
        assertEquals(0, fallen.getCurrentValue("Fallen_dead"));
        for (int i = 0; i < 7; i++) {
            mob(NpcEnum.Fallen, 1).dead();
        }
        // Seven kills on the right tier still stop the count at the goal of 5.
        assertEquals(5, fallen.getCurrentValue("Fallen_dead"), "no count past the goal");
        assertTrue(fallen.isDone());

        fallen.setLoot(new Rune(PORTAL, 1));
        // Twenty-four runes leave no room for the loot, so the done quest stays not completed and
        // pays nothing.
        for (int i = 0; i < 24; i++) {
            player.getItemManager().add(new Rune(PORTAL, 1));
        }
        game.completeQuest(fallen);
        assertFalse(fallen.isCompleted());
        assertEquals(0, NiftyModule.chestManager.getGold());
    }

    @Test
    void progressSavedWithTheAccountComesBackInANewQuestBook() {
        mob(NpcEnum.Fallen, 1).dead();
        mob(NpcEnum.Fallen, 1).dead();
        mob(NpcEnum.Lich, 2).dead();
        // The account save is taken before resetting the observers, so the first quest book stops
        // counting kills before the loaded one is built.
        Object[] saved = quests.getSavableQuestManager().getNetWorkData();
        quests.resetObserverObjectList();

        QuestManager loaded = new QuestManager();
        loaded.setWithNetworkData(saved);
        assertEquals(2, loaded.getQuest(QuestEnum.Bash1.getTitle()).getCurrentValue("Fallen_dead"));
        // The Lich died on tier 2, so Bash2 holds it, while the untouched Bash3 comes back at 0.
        assertEquals(1, loaded.getQuest(QuestEnum.Bash2.getTitle()).getCurrentValue("Lich_dead"));
        assertEquals(0, loaded.getQuest(QuestEnum.Bash3.getTitle()).getCurrentValue("Giant_Venom_Lurker_dead"));
        // The loaded book becomes the field so tearDown resets it too.
        quests = loaded;
    }

    @Test
    void aMobWhoseModelHasNoAnimationsStillCountsWhenKilled() {
        Npc fallen = mob(NpcEnum.Fallen, 1);
        // A mesh, a material and a move control give the Npc what dead uses, but its model never
        // gets an AnimControl.
        fallen.getModel().attachChild(new Geometry("mesh", new Box(1, 1, 1)));
        fallen.setOriginalMat(new Material(Storage.app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md"));
        fallen.setMoveControl(new MoveControl(fallen));
        CharacterAnimationControl anim = new CharacterAnimationControl(fallen);
        fallen.getModel().addControl(anim);
        anim.setupAnimationController(); // the model has no AnimControl
        fallen.setCustomAnimControl(anim);
        fallen.dead();
        // One animation frame after death runs the control's update on a model without animations;
        // the kill must still be counted.
        anim.update(0.02f);
        assertEquals(1, quests.getQuest(QuestEnum.Bash1.getTitle()).getCurrentValue("Fallen_dead"));
    }

    @Test
    void questLogOpensOnACompletedFirstQuest() {
        // The quest log panel is built into a headless HudScreen, shown, and bound to that screen
        // before use.
        Nifty nifty = HeadlessNifty.create();
        NiftyModule.nifty = nifty;
        NiftyQuestLog questLog = new NiftyQuestLog();
        new ScreenBuilder("HudScreen") {{
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(questLog);
            }});
        }}.build(nifty);
        HeadlessNifty.goTo(nifty, "HudScreen");
        questLog.customBind(nifty, nifty.getCurrentScreen());
        // With tier 1's first quest completed, setWith(1) must not throw.
        quests.getQuestFromTier(1, 0).setCompleted(true);
        assertDoesNotThrow(() -> questLog.setWith(1));
    }

    /** A mob standing on the given dungeon tier (0 is the town). */
    private static Npc mob(NpcEnum type, int tier) {
        Npc npc = new Npc(type);
        npc.setModel(new Node(type.name()));
        // Town gives y 0; tier t of 1 or more gives y = -ZoffSetFromTown - (t - 1) * tdHeight - 1,
        // one unit below the top of that tier. Tier 1 is thus at -ZoffSetFromTown - 1 and tier 2
        // one tdHeight lower; the int cast drops any fraction.
        npc.setModelLoc(0, tier == 0 ? 0 : (int) (-GameManager.ZoffSetFromTown - (tier - 1) * GameManager.mod.getTdHeight() - 1), 0);
        // Checks that getTierFromY agrees with the formula, so a change to the tier constants
        // fails here.
        assertEquals(tier, GameManager.getTierFromY(npc));
        return npc;
    }
}
