/*
 * Builds JDK dynamic proxies of SpiderMonkey's Server, Client and HostedConnection that record
 * each outgoing message in a shared map keyed by the end it was sent to, instead of writing to a
 * socket. connect registers a connection in the map that the fake server reads for getConnection,
 * getConnections and broadcast. A broadcast therefore reaches each registered connection's own
 * send and is recorded there. gameServer wires a server game manager and its request manager to
 * this server through GameManager's and Storage's static fields, and sentTo and textsTo read back
 * what an end received.
 */
package Manager;

import Main.Storage;

import Mod.AbstractMod;

import Requests.MessageRequest;

import com.jme3.app.SimpleApplication;

import com.jme3.network.Client;
import com.jme3.network.Filter;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.Server;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Test double of SpiderMonkey's ends: a Server whose connections, and a Client, keep the messages
 * sent to them instead of writing them to a socket.
 */
public final class FakeNet {

    /**
     * Keyed by connection id in connect order, so broadcast visits connections in the order they
     * were made; connecting an id again replaces the earlier proxy.
     */
    public final Map<Integer, HostedConnection> connections = new LinkedHashMap<>();
    /**
     * The map and its lists are concurrent because messages may be sent from the game manager's
     * executor threads while a test reads them; keys are the proxies themselves, compared by
     * identity.
     */
    public final Map<Object, List<Message>> sent = new ConcurrentHashMap<>();
    public final Server server = proxy(Server.class, (p, name, args) -> {
        switch (name) {
            case "getConnection": return connections.get((Integer) args[0]);
            case "getConnections": return connections.values();
            case "hasConnections": return !connections.isEmpty();
            case "broadcast":
                // The message is always the last argument; when more arguments are given, the
                // filter is the one just before it, and with the message alone every connection
                // gets it.
                Filter<HostedConnection> filter = args.length > 1 ? (Filter<HostedConnection>) args[args.length - 2] : null;
                for (HostedConnection c : connections.values()) {
                    if (filter == null || filter.apply(c)) {
                        // Sending through each connection's own proxy is what records the
                        // broadcast under that connection.
                        c.send((Message) args[args.length - 1]);
                    }
                }
                return null;
            // Every other Server method does nothing and returns null.
            default: return null;
        }
    });
    public final Client client = proxy(Client.class, (p, name, args) -> {
        if (name.equals("send")) {
            // The client's messages are recorded under the client proxy, so sentTo(client) reads
            // them back.
            sent.computeIfAbsent(p, k -> new CopyOnWriteArrayList<>()).add((Message) args[args.length - 1]);
        }
        return name.equals("getId") ? 0 : null;
    });

    /**
     * A server game manager of the mod on the app, wired as ServerMain joins them, with nobody
     * connected: its request manager broadcasts the hits and fades to this server.
     */
    public ServerSideGameManager gameServer(SimpleApplication app, Function<SimpleApplication, AbstractMod> mod) {
        Storage.app = app;
        GameManager.isClient = false;
        GameManager.mod = mod.apply(app);
        GameManager.mod.prepareTeamManager();
        ServerSideGameManager game = new ServerSideGameManager(app);
        app.getStateManager().attach(game);
        RequestManager requests = new RequestManager(app);
        requests.setGameManager(game);
        requests.setMyServer(server);
        game.setRequestManager(requests);
        app.getStateManager().attach(requests);
        return game;
    }

    /**
     * Each connection gets its own attribute map, captured by its handler, so attributes such as
     * "logged" and "ready" stay per connection.
     */
    public HostedConnection connect(int id) {
        Map<String, Object> attributes = new HashMap<>();
        HostedConnection c = proxy(HostedConnection.class, (p, name, args) -> {
            switch (name) {
                case "getId": return id;
                case "send": sent.computeIfAbsent(p, k -> new CopyOnWriteArrayList<>()).add((Message) args[args.length - 1]); return null;
                // Returns the previous value, as Map.put does.
                case "setAttribute": return attributes.put((String) args[0], args[1]);
                case "getAttribute": return attributes.get((String) args[0]);
                case "getServer": return server;
                default: return null;
            }
        });
        connections.put(id, c);
        return c;
    }

    public List<Message> sentTo(Object end) {
        // For an end that got nothing, a fresh empty list is returned that is not stored, so
        // adding to it records nothing.
        return sent.getOrDefault(end, new ArrayList<>());
    }

    /** Texts of the MessageRequests sent to a connection or to the client. */
    public List<String> textsTo(Object end) {
        List<String> texts = new ArrayList<>();
        for (Message m : sentTo(end)) {
            if (m instanceof MessageRequest) {
                texts.add(((MessageRequest) m).getMsg());
            }
        }
        return texts;
    }

    /**
     * Handlers see only the method name, so overloads are told apart by the number of arguments.
     */
    private interface Handler {
        Object handle(Object proxy, String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        // equals, hashCode and toString are answered here by identity, so proxies work as map
        // keys; without this, hashCode would reach a handler that returns null for it.
        return (T) Proxy.newProxyInstance(FakeNet.class.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "equals": return p == args[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getSimpleName() + "@" + System.identityHashCode(p);
                // Proxy passes null for a call without arguments; an empty array lets handlers
                // read args.length safely.
                default: return handler.handle(p, m.getName(), args == null ? new Object[0] : args);
            }
        });
    }
}
