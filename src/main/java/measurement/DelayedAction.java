/*
 * Base for one-shot delayed work: subclasses implement execute(), and schedule() queues it through
 * the main thread's Handler.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that runs once on the worker thread after a delay. schedule() posts a type-4 TaskRunnable
 * to the main thread, which hands it on to the worker.
 */
public abstract class DelayedAction {

    /**
     * One Handler on the main looper, shared by every instance and made when the class loads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ScopedComponent component;
    /** When it was last scheduled; 0 while not scheduled. */
    public volatile long scheduledTime;

    protected DelayedAction(ScopedComponent component) {
        this.component = component;
    }

    public void schedule(long delayMillis) {
        // Stores the moment of scheduling, not the moment of running: schedule(5000) at time T
        // records T.
        scheduledTime = System.currentTimeMillis();
        MAIN.postDelayed(new app.tasks.TaskRunnable(4, this, component), delayMillis);
    }

    public abstract void execute();
}
