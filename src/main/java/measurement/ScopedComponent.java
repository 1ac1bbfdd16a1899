package measurement;

import android.content.Context;

/**
 * A part of a MeasurementRuntime, with short ways to its context (zza), clock (zzb), log (zzj)
 * and scheduler (zzl).
 */
public class ScopedComponent {

    public final MeasurementRuntime runtime;
    public boolean initialized;

    public ScopedComponent(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public Context zza() {
        return runtime.context;
    }

    public time.DefaultClock zzb() {
        return time.DefaultClock.instance;
    }

    /** Checks that the runtime's scheduler exists. */
    public void zzd() {
        MeasurementRuntime.requireActive(runtime.scheduler);
    }

    public EventLog zzj() {
        return runtime.log;
    }

    public Scheduler zzl() {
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
