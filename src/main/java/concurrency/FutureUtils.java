/*
 * Reads a future that must already be done, so the calling thread never blocks; a future that is
 * still pending raises an IllegalStateException.
 */
package concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {

    /** The value of a done future, without waiting; its failure comes as an ExecutionException. */
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared, then rethrows unchecked.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
