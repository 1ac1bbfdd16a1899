/*
 * Routes complete, completeExceptionally and cancel through one synchronized settle, so the first
 * outcome wins and later calls return false; the outcome is also kept in value.
 */
package futures;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import access.FailureAccess;

/** A future completed once; value is its result, or a FailureValue once it has failed. */
public class BaseFuture<V> extends CompletableFuture<V> implements FailureAccess {

    public volatile Object value;

    @Override
    public boolean complete(V result) {
        return settle(result, null);
    }

    @Override
    public boolean completeExceptionally(Throwable failure) {
        return settle(null, failure);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is stored as a failure, so value becomes a FailureValue holding a
        // CancellationException.
        return settle(null, new CancellationException());
    }

    @SuppressWarnings("unchecked")
    private synchronized boolean settle(Object result, Throwable failure) {
        if (isDone()) {
            return false;
        }
        value = failure != null ? new FailureValue(failure) : result;
        return failure != null ? super.completeExceptionally(failure) : super.complete((V) result);
    }

    public void addListener(Runnable listener, Executor executor) {
        // The listener runs on executor after either outcome, without seeing the result.
        whenCompleteAsync((result, failure) -> listener.run(), executor);
    }
}
