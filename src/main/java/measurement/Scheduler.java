/*
 * Wraps a single-thread executor and remembers its thread, so checkOnWorkerThread() can reject
 * calls made anywhere else.
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the runtime's work in order on one worker thread. */
public class Scheduler {

    private volatile Thread worker;
    /**
     * The factory stores each thread it makes, including one that replaces a thread which died.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> worker = new Thread(runnable, "Measurement Worker"));

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void checkOnWorkerThread() {
        // Before the first post() worker is null, so every caller fails this check.
        if (Thread.currentThread() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
