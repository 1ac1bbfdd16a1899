/*
 * Answers from the preferences whether a session is cached and whether the stored session id is
 * older than the session length, using the wall clock.
 */
package measurement;

/** The session cached in the preferences. */
public class SessionTracker extends ScopedComponent {

    public SessionTracker(MeasurementRuntime runtime) {
        super(runtime);
    }

    public boolean isTracking() {
        return runtime.prefs.cachedSession.get() != null;
    }

    public boolean isExpired() {
        return runtime.prefs.isSessionExpired(System.currentTimeMillis());
    }
}
