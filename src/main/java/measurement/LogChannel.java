/*
 * Formats messages and writes them at one fixed level; logValue("x", 5) writes "x: 5", and
 * logValues adds the second value after a comma.
 */
package measurement;

import android.util.Log;

/** Writes to android.util.Log with tag "FA" at one level. */
public class LogChannel {

    private final int level;

    public LogChannel(int level) {
        this.level = level;
    }

    public void log(String message) {
        Log.println(level, "FA", message);
    }

    public void logValue(String message, Object value) {
        log(message + ": " + value);
    }

    public void logValues(String message, Object first, Object second) {
        log(message + ": " + first + ", " + second);
    }
}
