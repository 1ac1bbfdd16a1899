/*
 * Keeps the app context together with a deleted flag, which ensureActive turns into an
 * IllegalStateException.
 */
package appcore;

import android.content.Context;

/** The app's instance of the storage client; it stops working once deleted. */
public class AppInstance {

    public final Context context;
    /**
     * volatile so that a deletion made on one thread is seen by the others.
     */
    public volatile boolean deleted;

    public AppInstance(Context context) {
        this.context = context;
    }

    public void ensureActive() {
        if (deleted) {
            throw new IllegalStateException("AppInstance was deleted");
        }
    }
}
