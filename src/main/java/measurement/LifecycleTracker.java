/*
 * Holds the current screen for the app's activities; the screen field is volatile, so a change
 * made on one thread is seen on others, and reset() sets it back to null.
 */
package measurement;

/** Tracks the app's activities; activityState is the screen being shown. */
public class LifecycleTracker extends ScopedComponent {

    public final ActivityState activityState = new ActivityState();

    public LifecycleTracker(MeasurementRuntime runtime) {
        super(runtime);
    }

    public static final class ActivityState {

        public volatile ScreenInfo screen;

        public void reset() {
            screen = null;
        }
    }
}
