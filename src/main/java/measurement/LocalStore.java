/*
 * Opens a private preferences file for local data and can wipe it; initialize() must run before
 * clear(), since store is null until then.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** Data kept on this device for the app measurement of the current app ids. */
public class LocalStore extends ScopedComponent {

    public SharedPreferences store;

    public LocalStore(MeasurementRuntime runtime) {
        super(runtime);
    }

    public void initialize() {
        store = context().getSharedPreferences("measurement.local", Context.MODE_PRIVATE);
        initialized = true;
    }

    public void clear() {
        store.edit().clear().apply();
    }
}
