/*
 * Holds runnables until drain runs them in insertion order.
 */
package core;

import java.util.ArrayList;
import java.util.List;

/** Work queued until it can be handled; drain() handles it in order. */
public class PendingQueue {

    public final List<Runnable> items = new ArrayList<>();

    public void drain() {
        // The list is copied and cleared first, so items added during a run wait for the next
        // drain.
        final List<Runnable> queued = new ArrayList<>(items);
        items.clear();
        for (Runnable item : queued) {
            item.run();
        }
    }
}
