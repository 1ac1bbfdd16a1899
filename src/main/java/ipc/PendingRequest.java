/*
 * A CompletableFuture of the reply Bundle that also carries the request's id, code and outgoing
 * data.
 */
package ipc;

import android.os.Bundle;

import java.util.concurrent.CompletableFuture;

/** A request and, once answered, the data of its reply. */
public class PendingRequest extends CompletableFuture<Bundle> {

    public final int id;
    public final int what;
    public final Bundle data;

    public PendingRequest(int id, int what, Bundle data) {
        this.id = id;
        this.what = what;
        this.data = data;
    }

    public void fail(errors.RequestException exception) {
        // Has no effect on a request that has already completed or failed.
        completeExceptionally(exception);
    }
}
