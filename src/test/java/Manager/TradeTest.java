/*
 * A server RequestManager over FakeNet, with connection 1 as the trade user and 2 as its target.
 * send builds what a client sends, its whole offer registered slot by slot with a serial and a
 * status, and lastTo reads the latest TradeRequest a connection got. An opening TradeRequest(1, 2)
 * is answered RUN to both with a serial; PENDING and LOCKED are forwarded, both sides LOCKED gives
 * ACCEPTED with each side receiving the other's offer, and ABORTED ends the trade. The last test
 * round-trips a TradeRequest through SpiderMonkey's Serializer.
 */
package Manager;

import Entity.Account;
import Entity.Player;

import Enum.ArmorMaterialEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.StuffEnum;

import GUI.HeadlessNifty;

import Item.AbstractItem;
import Item.ConsommableItem;
import Item.ModifierItem;
import Item.Potion;
import Item.Stuff;

import Mod.ClassicMod;

import Requests.CustomSerializer;
import Requests.MessageRequest;
import Requests.TradeRequest;

import com.jme3.app.SimpleApplication;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.serializing.Serializer;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The trade exchange on the server (RequestManager.processTradeEvent with its TradeSlot) and the
 * item offer a TradeRequest carries between the two traders.
 */
class TradeTest {

    private final FakeNet net = new FakeNet();
    private final SimpleApplication app = HeadlessNifty.app();
    private final ServerSideGameManager game = new ServerSideGameManager(app);
    private final RequestManager server = new RequestManager(app);
    private HostedConnection user, target;

    @BeforeEach
    void setUp() {
        app.getStateManager().attach(game);
        server.setGameManager(game);
        server.setMyServer(net.server);
        GameManager.mod = new ClassicMod(app);
        user = net.connect(1);
        target = net.connect(2);
    }

    /**
     * Scans every message the connection got and keeps the last TradeRequest; null if there is
     * none.
     */
    private TradeRequest lastTo(HostedConnection conn) {
        TradeRequest last = null;
        for (Message m : net.sentTo(conn)) {
            if (m instanceof TradeRequest) {
                last = (TradeRequest) m;
            }
        }
        return last;
    }

    /** What a client's TradeManager sends: its whole offer with a status. */
    private void send(HostedConnection from, int serial, int status, AbstractItem... offer) {
        // The request always names user 1 and target 2; which side is acting is told by the
        // connection it comes from.
        TradeRequest request = new TradeRequest(1, 2, serial, status);
        for (int i = 0; i < offer.length; i++) {
            // Offer items go in slots 0 to n - 1, in the order given.
            request.registerTradeItem(i, offer[i]);
        }
        server.processTradeEvent(from, request);
    }

    private int open() {
        server.processTradeEvent(user, new TradeRequest(1, 2));
        // The serial of the new slot, read from the target's RUN reply.
        return lastTo(target).getSerial();
    }

    @Test
    void tradeRunsFromTheOpeningToTheExchange() {
        server.processTradeEvent(user, new TradeRequest(1, 2));
        assertEquals(TradeRequest.RUN, lastTo(user).getStatus());
        assertEquals(TradeRequest.RUN, lastTo(target).getStatus());
        int serial = lastTo(target).getSerial();
        // -1 is the serial of a request that was not assigned a slot.
        assertNotEquals(-1, serial);

        AbstractItem rune = AbstractItemManager.genConsommableRune();
        AbstractItem potion = AbstractItemManager.genConsommablePotion(SkillEnum.Heal, 0, -1);
        send(user, serial, TradeRequest.PENDING, rune);
        assertEquals(TradeRequest.PENDING, lastTo(target).getStatus());
        // The target sees the user's offer, checked by the rune's charge.
        assertEquals(((ConsommableItem) rune).getCharge(), ((ConsommableItem) lastTo(target).getRegisteredTradeItem(0)).getCharge());
        send(user, serial, TradeRequest.LOCKED, rune);
        assertEquals(TradeRequest.LOCKED, lastTo(target).getStatus());
        // With both sides LOCKED, the exchange is accepted.
        send(target, serial, TradeRequest.LOCKED, potion);

        // each side gets the other's offer, accepted
        assertEquals(TradeRequest.ACCEPTED, lastTo(user).getStatus());
        assertEquals(TradeRequest.ACCEPTED, lastTo(target).getStatus());
        assertInstanceOf(Potion.class, lastTo(user).getRegisteredTradeItem(0));
        // The target gets the user's rune, compared by its consumable ordinal.
        assertEquals(((ConsommableItem) rune).getConsommableEnumOrdinal(), ((ConsommableItem) lastTo(target).getRegisteredTradeItem(0)).getConsommableEnumOrdinal());

        // the slot is closed: a late request gets no answer
        int answers = net.sentTo(user).size() + net.sentTo(target).size();
        send(target, serial, TradeRequest.LOCKED, potion);
        assertEquals(answers, net.sentTo(user).size() + net.sentTo(target).size());
    }

    @Test
    void aChangeUnlocksBothSidesAndAnAbortEndsTheTrade() {
        int serial = open();
        AbstractItem rune = AbstractItemManager.genConsommableRune();
        // The target locks on an empty offer; the user's PENDING change then unlocks it, so the
        // user's later lock is only forwarded as LOCKED, not accepted.
        send(target, serial, TradeRequest.LOCKED);
        send(user, serial, TradeRequest.PENDING, rune);
        send(user, serial, TradeRequest.LOCKED, rune);
        assertEquals(TradeRequest.LOCKED, lastTo(target).getStatus(), "the target's lock no longer stands");

        send(target, serial, TradeRequest.ABORTED);
        assertEquals(TradeRequest.ABORTED, lastTo(user).getStatus());
        // After the abort the slot is gone, so the user's late lock draws nothing more to the
        // target.
        int answers = net.sentTo(target).size();
        send(user, serial, TradeRequest.LOCKED);
        assertEquals(answers, net.sentTo(target).size());
    }

    @Test
    void aBusyTargetIsRefusedAndALeavingTraderAbortsTheOther() {
        Player bob = new Player();
        bob.setName("Bob");
        bob.setIsHuman(true);
        bob.setId(2);
        // Bob, id 2, is in the event manager so the busy message can name him.
        game.eventManager.addObject(2, bob);
        int serial = open();

        HostedConnection third = net.connect(3);
        // Connection 3 asks for player 2, who is already in the open trade, and gets a busy
        // message instead.
        server.processTradeEvent(third, new TradeRequest(3, 2));
        assertEquals("Bob is busy !", ((MessageRequest) net.sentTo(third).get(0)).getMsg());

        // the target drops while logged
        bob.setAccount(new Account("public_Acc_2", "0000", target, "acc2", "char2"));
        bob.getAccount().logWith(target, bob);
        // The target drops while logged, which aborts the trade on the user's side with the same
        // serial.
        server.connectionRemoved(net.server, target);
        assertEquals(TradeRequest.ABORTED, lastTo(user).getStatus());
        assertEquals(serial, lastTo(user).getSerial());
        // Player 1 can trade again: a request from connection 3 to 1 gets RUN.
        server.processTradeEvent(third, new TradeRequest(3, 1));
        assertEquals(TradeRequest.RUN, lastTo(third).getStatus(), "the user is free again");
    }

    @Test
    void everyKindOfOfferedItemSurvivesTheWire() throws Exception {
        // Serializer registrations are process-wide, so they are made once and kept for later
        // tests.
        if (Serializer.getExactSerializerRegistration(TradeRequest.class) == null) {
            CustomSerializer.SetSerializer();
        }
        // One item of each kind the trade encoding handles: weapon, armor, potion, rune and
        // modifier.
        AbstractItem[] offer = {
            AbstractItemManager.genWeapon(StuffEnum.SWORD, RankEnum.ORANGE, 2f, 12),
            AbstractItemManager.genArmor(ArmorMaterialEnum.values()[1], RankEnum.RED, 2f, 12),
            AbstractItemManager.genConsommablePotion(SkillEnum.Energy, 1, -1),
            AbstractItemManager.genConsommableRune(),
            new ModifierItem(SkillEnum.Heal, RankEnum.YELLOW)};
        TradeRequest sent = new TradeRequest(1, 2, 7, TradeRequest.PENDING);
        for (int i = 0; i < offer.length; i++) {
            sent.registerTradeItem(i, offer[i]);
        }
        // A 64 KiB buffer holds the five items; flip then rewinds it for reading from the start.
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        Serializer.writeClassAndObject(buffer, sent);
        buffer.flip();
        TradeRequest received = (TradeRequest) Serializer.readClassAndObject(buffer);

        for (int i = 0; i < offer.length; i++) {
            assertEquals(view(offer[i]), view(received.getRegisteredTradeItem(i)));
        }
        // A slot past the offer comes back empty.
        assertNull(received.getRegisteredTradeItem(offer.length));
    }

    /** What the trade encoding carries of an item. */
    private static String view(AbstractItem item) {
        if (item == null) {
            return "null";
        }
        // The text built here is what the round-trip comparison checks, so a field the encoding
        // drops or changes shows as a differing string.
        String v = item.getClass().getSimpleName() + " rank=" + item.getRank();
        // Stuff covers weapons and armor; any item that is neither Stuff nor ModifierItem is read
        // as a ConsommableItem.
        if (item instanceof Stuff) {
            Stuff s = (Stuff) item;
            v += " " + s.getName() + " lvl=" + s.getLvl() + " qual=" + s.getQual() + " " + s.getStuffEnum()
                + " dura=" + s.getDurability() + " " + s.getMaterial() + " " + s.getArmorIndice() + " " + s.getUniqueName();
            for (ObjectStateEnum stat : new ObjectStateEnum[]{ObjectStateEnum.STRENGTH, ObjectStateEnum.WILL,
                ObjectStateEnum.DEXTERITY, ObjectStateEnum.INTELLIGENCE, ObjectStateEnum.SPIRIT, ObjectStateEnum.RESPHY,
                ObjectStateEnum.RESMAG, ObjectStateEnum.CRITDMG, ObjectStateEnum.CELERITY, ObjectStateEnum.RUNSPEED,
                ObjectStateEnum.REGENHP, ObjectStateEnum.REGENMP, ObjectStateEnum.MAXHP, ObjectStateEnum.MAXMP,
                ObjectStateEnum.FORTUNE, ObjectStateEnum.DEFCOEF, ObjectStateEnum.POWERCOEF, ObjectStateEnum.CRITICS}) {
                // Stat values are looked up by each stat's display text.
                v += " " + stat + "=" + s.getValue(stat.getDisplayText());
            }
        } else if (item instanceof ModifierItem) {
            v += " " + ((ModifierItem) item).getSkillEnum() + " " + ((ModifierItem) item).getSse();
        } else {
            ConsommableItem c = (ConsommableItem) item;
            v += " " + c.getConsommableEnumOrdinal() + " charge=" + c.getCharge() + " " + c.getSkillEnum() + " qual=" + c.getQual();
            if (item instanceof Potion) {
                v += " power=" + ((Potion) item).getPowerId();
            }
        }
        return v;
    }
}
