/*
 * Declares the network side of the game as a set of operations: wiring message listeners, building
 * console commands, sending messages, and handling each incoming request type. Each handler
 * receives the jME3 HostedConnection it came from together with its typed request.
 */
package Manager;

import Requests.ActionRequest;
import Requests.AggroRequest;
import Requests.CharacterDataUpdateRequest;
import Requests.EffectChangeRequest;
import Requests.GroupDataSynchroRequest;
import Requests.LoginRequest;
import Requests.MessageRequest;
import Requests.NSyncRequest;
import Requests.QuitRequest;
import Requests.Request;
import Requests.ResetRequest;
import Requests.ScoreUpdateRequest;
import Requests.ScriptedEventRequest;
import Requests.StateUpdateRequest;
import Requests.TradeRequest;

import com.jme3.network.AbstractMessage;
import com.jme3.network.HostedConnection;

public interface NetWorkInterface {

    void setMessageListener();
    void buildConsoleCommand();
    /**
     * Takes a raw jME3 AbstractMessage, while sendRequest takes the game's own Request type.
     */
    void sendToAll(AbstractMessage message);
    void sendRequest(Request request);
    /**
     * processCommand and processMessage both receive a MessageRequest; which one a message reaches
     * is up to the implementation.
     */
    void processCommand(HostedConnection source, MessageRequest message);
    /**
     * The four ActionRequest handlers take the same request type; the generic form and the cast,
     * fire and impact variants are separate entry points.
     */
    void processAction(HostedConnection source, ActionRequest message);
    void processActionCast(HostedConnection source, ActionRequest message);
    void processActionFire(HostedConnection source, ActionRequest message);
    void processActionImpact(HostedConnection source, ActionRequest message);
    void processMessage(HostedConnection source, MessageRequest message);
    void processQuit(HostedConnection source, QuitRequest message);
    void processReset(HostedConnection source, ResetRequest message);
    void processStateUpdate(HostedConnection source, StateUpdateRequest message);
    void processNSyncRequest(HostedConnection source, NSyncRequest message);
    void processLogin(HostedConnection source, LoginRequest message);
    void processAggro(HostedConnection source, AggroRequest message);
    void processTradeEvent(HostedConnection source, TradeRequest message);
    void processEffectChangeRequest(HostedConnection source, EffectChangeRequest message);
    void processCharacterDataUpdateRequest(HostedConnection source, CharacterDataUpdateRequest message);
    void processGroupDataSynchroRequest(HostedConnection source, GroupDataSynchroRequest message);
    void processScoreUpdateRequest(HostedConnection source, ScoreUpdateRequest message);
    void processScriptedEventRequest(HostedConnection source, ScriptedEventRequest message);
    /**
     * Returns the Console that buildConsoleCommand is meant to populate.
     */
    Console getConsole();



}
