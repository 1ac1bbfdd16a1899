/*
 * A named long value that starts at initial and lives in an AtomicLong, so threads can change it
 * without locking.
 */
package limits;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/** A named limit that grows when asked to (job 21). */
public class AdaptiveLimit {

    public static final Logger logger = Logger.getLogger(AdaptiveLimit.class.getName());

    public final String name;
    public final AtomicLong value;

    public AdaptiveLimit(String name, long initial) {
        this.name = name;
        value = new AtomicLong(initial);
    }
}
