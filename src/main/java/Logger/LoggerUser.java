/*
 * Contract for types that log through tl with an optional level.
 */
package Logger;

import java.util.logging.Level;

public interface LoggerUser {
    void tl(Object o);
    void tl(Object o, Level level);
}
