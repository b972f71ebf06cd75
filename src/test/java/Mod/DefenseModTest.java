/*
 * Tests DefenseMod on a server that FakeNet.gameServer builds with DefenseMod as its mod. join,
 * npc and guardOf register players and npcs in the server's event manager under their ids. say
 * rebuilds the console commands and feeds one line to the RequestManager as if it came from that
 * connection, then returns only the texts the line produced. sent filters one connection's
 * recorded messages by type, and info returns the last DefenseInfoRequest built for a player.
 * tearDown restores or resets the statics setUp changes (GameManager.mod, Storage.app, difficulty,
 * isClient, the npc types' observers) so one test does not reach into the next.
 */
package Mod;

import AI.AiControl;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;

import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.RankEnum;

import GUI.HeadlessNifty;
import GUI.NiftyModule;

import Item.ConsommableItem;
import Item.Medal;

import Main.Storage;

import Manager.AbstractItemManager;
import Manager.ChestManager;
import Manager.ClientSideGameManager;
import Manager.Console;
import Manager.FakeNet;
import Manager.GameManager;
import Manager.NetWorkManager;
import Manager.RequestManager;
import Manager.ServerSideGameManager;

import Map.GameMap;
import Map.SpotNode;

import Requests.DefenseInfoRequest;
import Requests.MessageRequest;
import Requests.QuitRequest;
import Requests.RewardRequest;
import Requests.SoundEventRequest;
import Requests.StateUpdateRequest;

import StateEnum.SpotType;

import com.jme3.app.SimpleApplication;
import com.jme3.math.Vector3f;
import com.jme3.network.Message;
import com.jme3.scene.Node;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.LayerBuilder;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.elements.render.TextRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Town defense: the cycle of rushes and Merals points, the npc events that capture
 * sections and end the game, mercenaries bought, upgraded and ordered through the server console,
 * kill rewards and the battle report. Rush mobs and bought guards are built from npc models, which
 * are not here: rushes run with empty waves and a purchase is followed up to its checks.
 */
class DefenseModTest {

    private final FakeNet net = new FakeNet();
    private final HeadlessNifty.App app = HeadlessNifty.app();
    private ServerSideGameManager game;
    private RequestManager server;
    /**
     * Captured when JUnit builds the instance for each test, before setUp replaces GameManager.mod
     * and Storage.app, so tearDown can put them back.
     */
    private final AbstractMod savedMod = GameManager.mod;
    private final SimpleApplication savedApp = Storage.app;
    private DefenseMod mod;

    @BeforeEach
    void setUp() {
        // Levels and costs asserted below, such as GameManager.getMaxLvl(3, GAME_NORMAL), assume
        // normal difficulty, so it is set before the server is built.
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        game = net.gameServer(app, DefenseMod::new);
        mod = (DefenseMod) GameManager.mod;
        server = app.getStateManager().getState(RequestManager.class);
    }

    @AfterEach
    void tearDown() {
        Console.commandList.clear();
        for (NpcEnum type : new NpcEnum[]{NpcEnum.Guard_of_Fort_Merals, NpcEnum.Mage_of_Fort_Merals,
            NpcEnum.Priest_of_Fort_Merals, NpcEnum.Captain_Ironside, NpcEnum.Flag}) {
            // These observables belong to enum constants and are therefore shared across tests;
            // removing this test's mod keeps later npc deaths from reaching it.
            type.getObservable().deleteObserver(mod);
        }
        GameManager.isClient = false;
        GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
        GameManager.mod = savedMod;
        Storage.app = savedApp;
    }

    private Player join(int id) {
        // The connection is marked ready, and the player's id equals the connection id, so
        // texts(id) and sent(type, id) read that player's messages.
        net.connect(id).setAttribute("ready", 1);
        Player player = new Player("P" + id, NpcEnum.Warrior);
        player.setId(id);
        player.setModel(new Node("" + id));
        player.setModelLoc(0, 0, 0);
        game.eventManager.addObject(id, player);
        return player;
    }

    /** An npc standing at x, z in town; a flag holds the section its spot names. */
    private Npc npc(NpcEnum type, int x, String section) {
        Npc npc = new Npc(type);
        npc.setLvlAndUpdate(20);
        npc.setModel(new Node(type.name()));
        npc.setModelLoc(x, 0, 0);
        // The Section user data names the section a flag holds; a null section is stored for npcs
        // that hold none.
        npc.getModel().setUserData("Section", section);
        npc.setSpawn(true);
        game.eventManager.addObject(npc.getId(), npc);
        return npc;
    }

    private Npc guardOf(Player master, int x) {
        Npc guard = npc(NpcEnum.Guard_of_Fort_Merals, x, null);
        // A guard is tied to its master both through its AI (setMasterLeader) and through the
        // master's guard list.
        guard.setAiControl(new AiControl(guard));
        guard.getAiControl().setMasterLeader(master);
        master.getGuardList().put(guard.getId(), guard);
        return guard;
    }

    private List<String> say(int id, String line) {
        // Commands are rebuilt from this server on an empty list, and only the texts added after
        // the line are returned.
        Console.commandList.clear();
        server.buildConsoleCommand();
        int before = texts(id).size();
        server.messageReceived(net.connections.get(id), new MessageRequest(line));
        return texts(id).subList(before, texts(id).size());
    }

    private List<String> texts(int id) {
        return net.textsTo(net.connections.get(id));
    }

    private <T extends Message> List<T> sent(Class<T> type, int id) {
        List<T> list = new ArrayList<>();
        for (Message m : net.sentTo(net.connections.get(id))) {
            if (type.isInstance(m)) {
                list.add(type.cast(m));
            }
        }
        return list;
    }

    /** What the HUD of a player shows: the server's info request, built for that player. */
    private DefenseInfoRequest info(Player player) {
        mod.sendNowDefenseInfoRequest(player);
        List<DefenseInfoRequest> infos = sent(DefenseInfoRequest.class, player.getId());
        return infos.get(infos.size() - 1);
    }

    @Test
    void aCycleOpensAfterItsCooldownRushesTheGateAndPaysAtItsEnd() {
        Player ann = join(1);
        npc(NpcEnum.Flag, 10, "The Market Place");
        npc(NpcEnum.Flag, 20, "The Merals Place");
        // a 40 s run holds two rushes; the waves are left empty, as their mobs need npc models
        mod.setBaseCycleTime(40);
        mod.champPerRound = 0;
        mod.minionPerRound = 0;
        mod.mobSpawnLocList.put("Merals Gate", new ArrayList<>());
        int opened = -1, ended = -1;
        List<Integer> rushes = new ArrayList<>();
        // each update a bit over a second, as the mod's once-a-second event needs
        for (int call = 1; ended < 0; call++) {
            int before = texts(1).size();
            boolean wasOn = mod.isModOnGoing();
            mod.update(1.01f);
            if (!wasOn && mod.isModOnGoing()) {
                opened = call;
            }
            if (wasOn && !mod.isModOnGoing()) {
                ended = call;
            }
            if (texts(1).subList(before, texts(1).size()).contains("Incomming ! (Merals Gate)")) {
                rushes.add(call);
            }
            // Stops the loop if the run never ends.
            assertTrue(call < 200);
        }
        // The run opens at call 31, rushes at 31 and 52, and ends at 72, which is 41 calls after
        // opening.
        assertEquals(31, opened, "30 s of cooldown");
        assertEquals(1, sent(SoundEventRequest.class, 1).size());
        assertEquals(List.of(opened, opened + 21), rushes, "a rush at the opening, then one every 21 s");
        assertEquals(opened + 41, ended);
        assertTrue(texts(1).contains("Next rush in 30.0 seconds."));
        // the end pays 5 victory points a rush, and 100 Merals points to the team
        List<RewardRequest> rewards = sent(RewardRequest.class, 1);
        // Two rushes at 5 victory points each give 10.
        assertEquals(10, rewards.get(rewards.size() - 1).getXpGain());

        DefenseInfoRequest hud = info(ann);
        // two flags and the captain's 5 each second
        assertEquals(7, hud.getMeralsPointPerSecond());
        // Points accrue from the first call, the cooldown included: with the run ending at call
        // 72, 7*72 + 100 = 604.
        assertEquals(7 * ended + 100, hud.getMeralsPoint());
        assertEquals(2, hud.getRushNumber());
        assertEquals(0, hud.getChargeCount());
        assertEquals(mod.baseMobLvl + 1, hud.getMobLvl());
        assertEquals(100, hud.getAimHp(DefenseMod.AimOrderEnum.getSectionId("The Merals Place")));
        // Twelve guard slots are free because no guard has been bought.
        assertEquals(12, hud.getGuardLeft());
    }

    @Test
    void deathsOfMeralsNpcsCaptureSectionsTurnTheRushesFreeGuardSlotsAndEndTheGame() {
        Player ann = join(1);
        // initialise runs here, unlike the cycle test, before the npcs are added.
        mod.initialise();
        Npc market = npc(NpcEnum.Flag, 10, "The Market Place");
        Npc place = npc(NpcEnum.Flag, 20, "The Merals Place");
        Npc captain = npc(NpcEnum.Captain_Ironside, 30, null);
        Npc guard = guardOf(ann, 40);
        mod.champPerRound = 0;
        mod.minionPerRound = 0;
        mod.mobSpawnLocList.put("North Road", new ArrayList<>());
        mod.setModOnGoing(true);

        // The flag's death announces the capture at once, and the next event starts a rush at
        // Merals Gate.
        market.dead();
        assertEquals("The Market Place has been captured !", texts(1).get(texts(1).size() - 1));
        mod.manageModEvent();
        assertEquals("Incomming ! (Merals Gate)", texts(1).get(texts(1).size() - 1));
        // once the Merals Place falls, rushes come from any spawn
        place.dead();
        assertTrue(mod.isMeralsPlaceDown());
        // With the Merals Place down, the rush comes from North Road, the only other spawn with a
        // list.
        mod.setTimeBetweenRush(0); // the next rush at once
        mod.manageModEvent();
        assertEquals("Incomming ! (North Road)", texts(1).get(texts(1).size() - 1));

        // A dead guard is taken out of its master's list, so a new one can be bought in its place.
        guard.dead();
        assertTrue(ann.getGuardList().isEmpty(), "a dead guard frees its slot");
        guardOf(ann, 50);

        // The captain's death pauses the mod, sends "/endMod", clears the guard list, and sends
        // one QuitRequest for each of the five npcs made in this test.
        captain.dead();
        assertTrue(mod.isPaused());
        assertEquals("/endMod", texts(1).get(texts(1).size() - 1));
        assertTrue(ann.getGuardList().isEmpty());
        assertEquals(5, sent(QuitRequest.class, 1).size(), "every npc leaves the game");
    }

    @Test
    void mercenariesAreBoughtAndUpgradedWithTheTeamsMeralsPoints() {
        Player ann = join(1);
        Npc flag = npc(NpcEnum.Flag, 10, "The Market Place");
        Npc guard = guardOf(ann, 20);
        // the HUD's buy button: the client adds the id of the player's target, none here
        HeadlessNifty.App clientApp = HeadlessNifty.app();
        // The client side shares FakeNet's client, so the text its console sends shows up in
        // net.textsTo(net.client).
        NetWorkManager network = new NetWorkManager(clientApp);
        network.client = net.client;
        clientApp.getStateManager().attach(network);
        clientApp.getStateManager().attach(new ClientSideGameManager(clientApp, null));
        Storage.setPlayer(ann);
        Console.commandList.clear();
        new DefenseMod(clientApp).buildConsoleModClientCommand(network.getConsole());
        // Without a target, the client appends -1 to the buy order.
        network.getConsole().parse("/mBuy 2", 1);
        assertEquals(List.of("/mBuy 2 -1"), net.textsTo(net.client));

        // Type 3 gets no answer. The client's own "/mBuy 2 -1" is refused with the cost of 600.
        assertEquals(List.of(), say(1, "/mBuy 3 -1"), "no such mercenary");
        assertEquals(List.of("You need more Ressources to do this ! (600)"), say(1, net.textsTo(net.client).get(0)));
        mod.managePowerUpRessourceBonus(ann, 700);
        assertEquals("P1 brings 700 Merals points to the team !", texts(1).get(texts(1).size() - 1));
        // Eleven more guards bring the list to the cap of 12, so even an affordable purchase is
        // refused and the 700 points stay.
        for (int i = 1; i < 12; i++) {
            Npc other = new Npc(NpcEnum.Mage_of_Fort_Merals);
            ann.getGuardList().put(other.getId(), other);
        }
        assertEquals(List.of("You reach the maximum of Guard (12) !"), say(1, "/mBuy 0 -1"));
        assertEquals(700, info(ann).getMeralsPoint());
        assertEquals(0, info(ann).getGuardLeft());

        // an upgrade costs 250 a level already bought, and raises every guard and flag
        int updates = sent(StateUpdateRequest.class, 1).size();
        // One upgrade sends two state updates, one for the guard and one for the flag. It lifts
        // the guard to baseGuardLvl + 2 and the flag to getMaxLvl(3, normal) + 4.
        say(1, "/mUpdate 0");
        assertEquals(updates + 2, sent(StateUpdateRequest.class, 1).size());
        assertEquals(mod.baseGuardLvl + 2, guard.getLvl());
        assertEquals((int) GameManager.getMaxLvl(3, GameManager.GAME_NORMAL) + 4, flag.getLvl());
        DefenseInfoRequest hud = info(ann);
        // The first upgrade costs 250, so 700 - 250 = 450. The second costs 500, which leaves the
        // team 50 short.
        assertEquals(450, hud.getMeralsPoint());
        assertEquals(1, hud.getGuardUpgradeCount());
        assertEquals(mod.baseGuardLvl + 2, hud.getGuardLvl());
        assertEquals(List.of("You need more Ressources to do this ! (50)"), say(1, "/mUpdate 0"));

        // a second player halves the cap (RequestManager.proceedToDifficultyChange): extra guards leave
        mod.setMaxGuard(6);
        assertEquals(6, sent(QuitRequest.class, 1).size());
        assertEquals(6, ann.getGuardList().size());
        assertEquals(0, info(ann).getGuardLeft());
    }

    @Test
    void ordersMoveOnlyTheGuardsTheirMasterCommands() {
        Player ann = join(1);
        Player bob = join(2);
        // The master stands at x=0: the guard at x=10 is in reach of a follow order and the one at
        // x=30 is not.
        Npc near = guardOf(ann, 10);
        Npc far = guardOf(ann, 30);
        Npc foe = npc(NpcEnum.Fallen, 5, null);

        assertEquals(Set.of("Guard of Fort Merals is under your command.", "Guard of Fort Merals is too far away !"),
            new HashSet<>(say(1, "/mFollow -1")));
        assertSame(ann, near.getAiControl().getLeader());
        assertNull(far.getAiControl().getLeader());
        // only the guards following their master attack
        assertEquals(List.of("Guard of Fort Merals attacks Fallen !"), say(1, "/mAttack " + foe.getId()));
        assertSame(foe, near.getTarget());
        assertEquals(foe.getId(), near.getMaxAggroCharacterId());
        assertNull(far.getTarget());

        // Protect reaches both guards, whatever their distance, and gives each the protected
        // player as leader.
        assertEquals(2, say(1, "/mProtect " + bob.getId()).size());
        assertSame(bob, near.getAiControl().getLeader());
        assertSame(bob, far.getAiControl().getLeader());
        // The stay position travels as x#y#z floats. It becomes the guard's spawn location, puts
        // the guard in stand mode and drops its leader.
        assertEquals(List.of("Guard of Fort Merals is now protecting this area."),
            say(1, "/mStay " + far.getId() + " 5.0f#0.0f#5.0f"));
        assertTrue(far.getAiControl().isStandMode());
        assertNull(far.getAiControl().getLeader());
        assertEquals(new Vector3f(5, 0, 5), far.getSpawnLoc());

        // another player cannot order them
        bob.getGuardList().put(near.getId(), near);
        assertEquals(List.of("Guard of Fort Merals is under command of P1 !"), say(2, "/mFollow " + near.getId()));
        assertEquals(List.of(), say(2, "/mStay " + far.getId() + " 1.0f#0.0f#1.0f"));
        assertEquals(new Vector3f(5, 0, 5), far.getSpawnLoc());
    }

    @Test
    void killsOfChaosChampionsAndNamedPayThePlayersInRangeOnce() {
        Player ann = join(1);
        Player bob = join(2);
        // Bob stands 150 units from the kill and gets no reward.
        bob.setModelLoc(150, 0, 0);
        ann.setLvlAndUpdate(20);
        bob.setLvlAndUpdate(20);
        Npc champion = npc(NpcEnum.Fallen, 10, null);
        // The same kill reported twice pays once: 3 xp for a chaos champion, then 9 for a named
        // npc. A Merals guard pays nothing, so the VP trace is 3 + 9 = 12.
        mod.manageXpReward(0, ann, champion);
        mod.manageXpReward(0, ann, champion);
        assertEquals(1, sent(RewardRequest.class, 1).size(), "a kill pays once");
        assertEquals(3, sent(RewardRequest.class, 1).get(0).getXpGain());
        assertTrue(sent(RewardRequest.class, 2).isEmpty(), "too far from the kill");

        mod.manageXpReward(0, ann, npc(NpcEnum.Knight_Theric, 10, null));
        assertEquals(9, sent(RewardRequest.class, 1).get(1).getXpGain());
        mod.manageXpReward(0, ann, npc(NpcEnum.Guard_of_Fort_Merals, 10, null));
        assertEquals(2, sent(RewardRequest.class, 1).size(), "Merals npcs pay nothing");
        assertEquals(12, ann.getTraceValue("VP"));
        // 20 Merals points a champion, 100 a named
        assertEquals(120, info(ann).getMeralsPoint());
    }

    @Test
    void aResetEndsAndLeavesEmptyASpotOfAnUnknownNpc() {
        join(1);
        GameMap map = new GameMap("T0D001");
        SpotNode spot = new SpotNode(0, 0, 0, 5, 5, 1, "", SpotType.MOB, map, "Spider", "");
        map.getMng().getLocationNodeList().put(1, spot);
        game.gameMapList.put(map.getId(), map);
        // The spot is set for "Spider" but holds a Fallen; after the reset that spot is left
        // empty.
        spot.attach(npc(NpcEnum.Fallen, 0, null));
        mod.resetMod();
        assertFalse(mod.resetSequence);
        assertEquals(0, spot.getNbElem());
        assertEquals("Next rush in 30.0 seconds.", texts(1).get(texts(1).size() - 1));
    }

    @Test
    void theBattleReportGivesItsMedalByRushCountOnce() {
        GameManager.GAME_DIFFICULTY = GameManager.GAME_HELL;
        // The battle report needs a client app, a player and the Nifty GUI, so all three are set
        // in the statics before the module is built.
        HeadlessNifty.App clientApp = HeadlessNifty.app();
        Storage.app = clientApp;
        clientApp.getStateManager().attach(new ClientSideGameManager(clientApp, null));
        Player me = new Player("Me", NpcEnum.Warrior);
        Storage.setPlayer(me);
        NiftyModule.chestManager = new ChestManager(NiftyModule.NB_CHEST_MIN_INDEX, NiftyModule.NB_CHEST_MAX_INDEX);
        Nifty nifty = HeadlessNifty.create();
        NiftyModule.nifty = nifty;
        DefenseMod client = new DefenseMod(clientApp);
        client.addGuiModule();
        // A HudScreen holding the report panel is built and shown, and customBind then lets the
        // report find its medal text element.
        new ScreenBuilder("HudScreen") {{
            layer(new LayerBuilder() {{
                childLayoutAbsolute();
                panel(NiftyModule.battleReport);
            }});
        }}.build(nifty);
        HeadlessNifty.goTo(nifty, "HudScreen");
        NiftyModule.battleReport.customBind(nifty, nifty.getCurrentScreen());

        // rushes: medal, victory points (500 each 15 rushes, 100 a rush past 15 at this difficulty)
        int[][] reports = {{14, 0}, {15, 500}, {23, 1300}, {31, 2600}};
        String[] medals = {"Nothing", "Bronze", "Silver", "Gold"};
        for (int i = 0; i < reports.length; i++) {
            NiftyModule.battleReport.updateWith(reports[i][0]);
            TextRenderer medal = nifty.getCurrentScreen().findElementById("BattleReportFrame_medal").getRenderer(TextRenderer.class);
            assertEquals(medals[i], medal.getOriginalText());
            assertEquals(reports[i][1], NiftyModule.battleReport.getRewardedVictoryPoints());
            assertEquals(i > 0, NiftyModule.battleReport.getRewardMedal() != null);
        }
        // VP is set to 0 first, so after the end reward the points read 2600 exactly. The reward
        // runs twice but gives one medal.
        me.getRessource().setRessource(GeneralRessourceEnum.VP, 0);
        client.processModEndReward();
        client.processModEndReward();
        assertEquals(1, me.getItemManager().getItemList().values().stream().filter(item -> item instanceof Medal).count());
        assertEquals(2600, me.getRessource().getPp());
    }

    @Test
    void aSavedMedalComesBackAtLoginWithItsChargesLevelRankAndQuality() {
        Medal medal = new Medal(3, 1, 12, RankEnum.ORANGE, 2f, 30f);
        // One charge is removed before saving, and the loaded medal must still have 0 charges and
        // keep level 12, rank ORANGE and quality 2 from the constructor.
        medal.removeCharge();
        ConsommableItem loaded = AbstractItemManager.getConsommableInstance(medal.getSavableItem());
        assertEquals("Silver", loaded.getName().split(" ")[0]);
        assertEquals(0, loaded.getCharge());
        assertEquals(12, loaded.getLvl());
        assertEquals(RankEnum.ORANGE, loaded.getRank());
        assertEquals(2f, loaded.getQual());
    }
}
