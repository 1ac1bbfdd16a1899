/*
 * Limits how many tasks run at once on a delegate. Tasks go into a shared queue, and a new worker
 * is started only while the running count is below parallelism. Each worker loops on nextTask and
 * gives its slot back there when the queue runs dry.
 */
package dispatch;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import app.tasks.TaskRunnable;

/**
 * Runs tasks on delegate with at most parallelism workers; each worker is a TaskRunnable (type
 * 24) that takes tasks from the queue until it is empty.
 */
public class BoundedDispatcher extends Dispatcher {

    public static final AtomicIntegerFieldUpdater<BoundedDispatcher> runningWorkers = AtomicIntegerFieldUpdater.newUpdater(BoundedDispatcher.class, "running");

    public final Dispatcher delegate;
    private final int parallelism;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private volatile int running;

    public BoundedDispatcher(Dispatcher delegate, int parallelism) {
        this.delegate = delegate;
        this.parallelism = parallelism;
    }

    @Override
    public boolean isDispatchNeeded() {
        return delegate.isDispatchNeeded();
    }

    @Override
    public void dispatch(BoundedDispatcher context, Runnable task) {
        queue.add(task);
        // With no free slot, the task waits in the queue for a running worker to take it.
        if (reserveWorker()) {
            final Runnable first = nextTask();
            // A worker may already have emptied the queue; nextTask has then released the slot
            // that was just reserved.
            if (first != null) {
                delegate.dispatch(this, new TaskRunnable(24, this, first));
            }
        }
    }

    private boolean reserveWorker() {
        // Retries the compare-and-set until it wins a slot or the count reaches parallelism; with
        // parallelism 2 and running 1, a win moves running to 2.
        for (int count; (count = running) < parallelism;) {
            if (runningWorkers.compareAndSet(this, count, count + 1)) {
                return true;
            }
        }
        return false;
    }

    /** The next queued task; null when there is none, and the worker asking is counted out. */
    public Runnable nextTask() {
        while (true) {
            final Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            runningWorkers.decrementAndGet(this);
            // A task queued while this worker was leaving would have found no free worker.
            if (queue.isEmpty() || !reserveWorker()) {
                return null;
            }
        }
    }
}
