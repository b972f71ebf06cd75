package Requests;

import Manager.GameManager;
import Manager.RequestManager;
import Manager.ServerSideGameManager;

import Mod.AbstractMod;
import Mod.ClassicMod;

import Server.ServerMain;

import com.jme3.network.Client;
import com.jme3.network.Message;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * RequestManager.runServer registers the game's requests (CustomSerializer.SetSerializer) before
 * its SpiderMonkey server starts, since a started server locks jME's registry; a client on
 * 127.0.0.1 then exchanges a request with it.
 */
class CustomSerializerTest {

    @Test
    void runServerRegistersTheRequestsBeforeItsServerStarts() throws Exception {
        // The registry is JVM-wide and stays locked once any server has started: unlock it so
        // this start meets it as the program's first start does, and put the lock back after.
        boolean wasLocked = Serializer.isReadOnly();
        // Restored in the finally block, whatever the test's outcome.
        Serializer.setReadOnly(false);
        AbstractMod savedMod = GameManager.mod;
        ServerMain app = new ServerMain();
        GameManager.mod = new ClassicMod(app);
        ServerSideGameManager gameManager = new ServerSideGameManager(app);
        // A disabled game manager makes the server answer any request with its busy message.
        gameManager.setEnabled(false);
        RequestManager requestManager = new RequestManager(app);
        requestManager.setGameManager(gameManager);
        Client client = null;
        try {
            // Registers the requests, then starts the server, which locks the registry.
            requestManager.runServer();
            assertTrue(requestManager.getMyServer().isRunning());
            BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
            // The port runServer's server listens on.
            client = Network.connectToServer("127.0.0.1", 5050);
            // The listener is added before start, so the reply cannot arrive unseen.
            client.addMessageListener((source, message) -> replies.add(message), MessageRequest.class);
            client.start();
            client.send(new MessageRequest("hello"));
            // A bounded wait, so a missing reply fails the test instead of hanging it.
            Message reply = replies.poll(10, TimeUnit.SECONDS);
            assertNotNull(reply, "no reply from the server");
            assertEquals("Server is busy, please try in a few minutes...", ((MessageRequest) reply).getMsg());
        } finally {
            // Both ends are closed, so the port is free for any later start in the same JVM.
            if (client != null && client.isStarted()) {
                client.close();
            }
            Server server = requestManager.getMyServer();
            if (server != null && server.isRunning()) {
                server.close();
            }
            GameManager.mod = savedMod;
            Serializer.setReadOnly(wasLocked);
        }
    }
}
