package Logger;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * describe what is a log in the file
 */
class MyFormatter extends SimpleFormatter {
    @Override
    public String format(LogRecord record) {
        // The separator comes before the message, so the file begins with an empty line and has no
        // newline after the last entry.
        return System.getProperty("line.separator") + record.getMessage();
    }
}
