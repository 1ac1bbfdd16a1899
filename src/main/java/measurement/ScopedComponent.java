/*
 * Each subclass reaches shared state only through runtime, so all parts of one runtime see the
 * same log, scheduler and preferences. initialized starts false; whichever code sets up a
 * component sets it, and checkInitialized() or MeasurementRuntime.requireInitialized() throw while
 * it is still false.
 */
package measurement;

import android.content.Context;

/** A part of a MeasurementRuntime, with short ways to its context, clock, log and scheduler. */
public class ScopedComponent {

    public final MeasurementRuntime runtime;
    public boolean initialized;

    public ScopedComponent(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public Context context() {
        return runtime.context;
    }

    public time.DefaultClock clock() {
        // Every component gets the same shared clock instance.
        return time.DefaultClock.instance;
    }

    /** Checks that the runtime's scheduler exists. */
    public void checkScheduler() {
        MeasurementRuntime.requireActive(runtime.scheduler);
    }

    public EventLog log() {
        return runtime.log;
    }

    public Scheduler scheduler() {
        return runtime.scheduler;
    }

    public MeasurementPrefs prefs() {
        return runtime.prefs;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
        runtime.scheduler.checkOnWorkerThread();
    }
}
