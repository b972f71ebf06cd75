package Entity;

import com.jme3.network.HostedConnection;

/**
 * Server-side login account of a Player: who logged, with which connection and which character.
 * The connection attributes "logged" and "ready" are 1 while the account is logged.
 */
public class Account {

    private final String name;
    private final String password;
    private HostedConnection conn;
    private final String accountId;
    private final String charId;
    private Player player;

    public Account(String name, String password, HostedConnection conn, String accountId, String charId) {
        this.name = name;
        this.password = password;
        this.conn = conn;
        this.accountId = accountId;
        this.charId = charId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCharId() {
        return charId;
    }

    /**
     * Last step of a login: the player is bound to the connection, which is marked logged and
     * ready to receive the game's traffic.
     */
    public void logWith(HostedConnection conn, Player player) {
        // The connection given here replaces the one passed to the constructor.
        this.conn = conn;
        this.player = player;
        // "logged" is set before "ready"; logOut clears them in the reverse order.
        conn.setAttribute("logged", 1);
        conn.setAttribute("ready", 1);
    }

    /**
     * Takes the player out of the game, so the server drops it, and unmarks the connection.
     */
    public void logOut() {
        // Both checks let logOut run before any logWith, when there is no player yet and the
        // connection may be null.
        if (player != null) {
            player.setOutOfGame(true);
        }
        if (conn != null) {
            conn.setAttribute("ready", 0);
            conn.setAttribute("logged", 0);
        }
    }
}
