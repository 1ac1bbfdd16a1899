/*
 * Holds one trigger and the engine so that a registration result can be applied. recordSuccess
 * stores the trigger's timestamp per source, and onFailure requeues the trigger and schedules
 * another processTriggers pass.
 */
package measurement;

/** Hears how registering trigger was done (job 17). */
public class TriggerCallback {

    public final AnalyticsEngine engine;
    public final TriggerUri trigger;

    public TriggerCallback(AnalyticsEngine engine, TriggerUri trigger) {
        this.engine = engine;
        this.trigger = trigger;
    }

    public void recordSuccess() {
        // The key ends with the source number, so source 4 writes "trigger_time_4", and apply()
        // writes asynchronously.
        engine.prefs().preferences().edit().putLong(MeasurementPrefs.TRIGGER_TIME + trigger.source, trigger.timestamp).apply();
    }

    /**
     * Puts the trigger back and tries again after a delay that doubles with each retry level, up
     * to an hour.
     */
    public void onFailure(Throwable cause) {
        engine.checkOnWorkerThread();
        engine.registering = false;
        // addFirst puts the failed trigger ahead of the others, so it is retried first.
        engine.pendingTriggers().addFirst(trigger);
        // The level is read before the increment. Level 1 gives 1000 << 1 = 2000 ms, level 11
        // gives 2048000 ms, and level 12 gives 4096000 ms, which is cut to 3600000. The inner cap
        // keeps higher levels at a shift of 12; otherwise a level of 64 would wrap the long shift
        // to 0.
        final long delay = Math.min(1000L << Math.min(engine.retryLevel, 12), 3600000L);
        engine.retryLevel++;
        engine.log().warning.logValues("registerTrigger failed, retrying in ms", delay, cause);
        new DelayedAction(engine) {
            @Override
            public void execute() {
                engine.processTriggers();
            }
        }.schedule(delay);
    }

    @Override
    public String toString() {
        return "TriggerCallback{" + trigger.uri + "}";
    }
}
