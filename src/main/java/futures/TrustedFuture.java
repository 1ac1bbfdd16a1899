/*
 * Adds set and setFailure for completing with a result or a failure; both return false once the
 * future is done.
 */
package futures;

/** A future that its maker completes. */
public class TrustedFuture<V> extends BaseFuture<V> {

    public boolean set(V result) {
        return complete(result);
    }

    public boolean setFailure(Throwable failure) {
        return completeExceptionally(failure);
    }
}
