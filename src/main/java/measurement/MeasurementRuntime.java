/*
 * Builds and owns one measurement runtime: the context, a single-worker scheduler, the log and the
 * components, which reach each other through this object. The constructor creates the components
 * that are always present, then hands the rest of start-up to the worker; auxComponent,
 * appIdentity, localStore and serviceClient stay null until something assigns them, and their
 * getters throw until then. isMeasurementEnabled() and canUpload() answer from the manifest, the
 * preferences and permissions.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the measurement components. Building one posts its start-up (a type-5 TaskRunnable) to
 * its scheduler's worker thread.
 */
public class MeasurementRuntime {

    public final Context context;
    public final Scheduler scheduler = new Scheduler();
    public final EventLog log = new EventLog();
    public final Config config;
    public final MeasurementPrefs prefs;
    public final MeasurementUtils utils;
    public final AnalyticsEngine engine;
    public final LifecycleTracker lifecycleTracker;
    public final long startTime = System.currentTimeMillis();
    public final AtomicInteger initializedComponents = new AtomicInteger();
    /** Counted by each component that start-up initializes once. */
    public int expectedComponents;
    /** An app id of the caller's; with one, no debug hints are logged. */
    public String customAppId;
    public AuxComponent auxComponent;
    public AppIdentity appIdentity;
    public LocalStore localStore;
    public ServiceClient serviceClient;
    public volatile boolean started;

    public MeasurementRuntime(Context context, RuntimeConfig runtimeConfig) {
        this.context = context;
        config = new Config(this);
        prefs = new MeasurementPrefs(this);
        utils = new MeasurementUtils(this);
        engine = new AnalyticsEngine(this);
        // The engine and lifecycle tracker have no set-up step, so they are marked ready here
        // rather than by start-up.
        engine.initialized = true;
        lifecycleTracker = new LifecycleTracker(this);
        lifecycleTracker.initialized = true;
        // Posted last, after every field above is set, so the start-up task sees a fully built
        // runtime.
        scheduler.post(new app.tasks.TaskRunnable(5, this, runtimeConfig));
    }

    public static void requireActive(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void requireInitialized(ScopedComponent component) {
        requireActive(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass().getSimpleName());
        }
    }

    public static void requireReady(ScopedComponent component) {
        // Adds no check beyond requireInitialized().
        requireInitialized(component);
    }

    public AppIdentity getIdentity() {
        requireInitialized(appIdentity);
        return appIdentity;
    }

    public ServiceClient getServiceClient() {
        requireReady(serviceClient);
        return serviceClient;
    }

    public boolean canUpload() {
        // Both permissions must be granted; this needs utils.initUtils() to have run, because
        // hasPermission() uses its package manager.
        return utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE");
    }

    /**
     * Off when the manifest deactivates collection; else the stored setting, else the manifest's
     * firebase_analytics_collection_enabled, else on.
     */
    public boolean isMeasurementEnabled() {
        // Deactivation overrides everything, even a stored "measurement_enabled" of true.
        if (Boolean.TRUE.equals(config.manifestFlag("firebase_analytics_collection_deactivated"))) {
            return false;
        }
        final SharedPreferences preferences = prefs.preferences();
        if (preferences.contains("measurement_enabled")) {
            return preferences.getBoolean("measurement_enabled", true);
        }
        // Only an explicit false in the manifest turns collection off; an absent key means on.
        return !Boolean.FALSE.equals(config.manifestFlag("firebase_analytics_collection_enabled"));
    }

    public void checkReady() {
        // Throws first when called off the worker, then when start-up has not yet set started.
        scheduler.checkOnWorkerThread();
        if (!started) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }
}
