/*
 * Applies settings on the measurement worker. Most methods first assert that they run on the
 * worker thread, then write the measurement preferences, update session state or hand work to the
 * service client. Consent and trigger outcomes are handled by jobs posted to the scheduler.
 * Trigger URIs wait in a queue that processTriggers registers one at a time, guarded by the
 * registering flag.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.OutcomeReceiver;

import java.util.ArrayDeque;
import java.util.Map;

import app.tasks.TaskRunnable;

/** Applies the app's settings: consent, user properties, collection, TCF data and trigger URIs. */
public class AnalyticsEngine extends EngineComponent {

    public final SessionTracker sessionTracker;
    private final core.SessionHelper sessionHelper;
    private final ArrayDeque<TriggerUri> pendingTriggers = new ArrayDeque<>();
    public TcfPrefListener prefListener;
    public TcfHandler tcfHandler;
    public EventInterceptor interceptor;
    /**
     * consent and appInstanceId are volatile because their setters skip the worker-thread check
     * and may be called from any thread.
     */
    public volatile ConsentSettings consent;
    public volatile String appInstanceId;
    /** Set while a trigger URI is being registered. */
    public boolean registering;
    public int retryLevel = 1;

    public AnalyticsEngine(MeasurementRuntime runtime) {
        super(runtime);
        sessionTracker = new SessionTracker(runtime);
        sessionHelper = new core.SessionHelper(runtime);
    }

    /** Applies consent from time on; with store it also becomes the stored consent. */
    public void applyConsent(ConsentSettings settings, long time, boolean store) {
        checkOnWorkerThread();
        log().verbose.logValues("Applying consent", settings, time);
        if (store) {
            // The serialized settings and their source are written through one editor, so both
            // keys change together.
            prefs().preferences().edit().putString("consent_settings", settings.serialize()).putInt("consent_source", settings.source).apply();
        }
    }

    public void setConsent(ConsentSettings settings) {
        consent = settings;
    }

    /** Stores the DMA consent by its source's precedence (job 11), now or on the worker. */
    public void applyDmaConsent(DmaConsent settings, boolean now) {
        final TaskRunnable job = new TaskRunnable(11, this, settings);
        // When now is true the job runs on the calling thread; otherwise it waits for the
        // scheduler.
        if (now) {
            job.run();
        } else {
            scheduler().post(job);
        }
    }

    /**
     * Hands the property to the service; allow_personalized_ads is also kept in the preferences.
     */
    public void setUserProperty(String origin, String name, String value, boolean fromApp, long time) {
        checkOnWorkerThread();
        // Only this property is mirrored into the preferences; every property, this one included,
        // still goes to the service.
        if ("allow_personalized_ads".equals(name)) {
            prefs().adPersonalization.set(value);
        }
        final ServiceClient client = serviceClient();
        // The AppInfo is built inside the task, so it reflects the state at the time the task
        // runs.
        client.execute(() -> client.service.setUserProperty(new PendingDelivery.Property(name, value, origin, time), client.buildAppInfo(false)));
    }

    /**
     * Copies the IABTCF_ values of the default preferences that changed into the measurement
     * preferences.
     */
    public void refreshTcfData() {
        checkOnWorkerThread();
        final SharedPreferences stored = prefs().preferences();
        final SharedPreferences.Editor editor = stored.edit();
        int changed = 0;
        for (Map.Entry<String, ?> entry : prefs().defaultPreferences().getAll().entrySet()) {
            // Values of any type are compared and stored as strings; an int 1 becomes "1".
            final String value = String.valueOf(entry.getValue());
            if (entry.getKey().startsWith("IABTCF_") && !value.equals(stored.getString(entry.getKey(), null))) {
                editor.putString(entry.getKey(), value);
                changed++;
            }
        }
        // Only changes are written and logged; a key removed from the default preferences stays as
        // stored.
        if (changed > 0) {
            editor.apply();
            log().debug.logValue("TCF data changed, keys", changed);
        }
    }

    public void setAppInstanceId(String id) {
        appInstanceId = id;
    }

    /** Collects into the current session, starting a new one when it has expired. */
    public void startCollection() {
        checkOnWorkerThread();
        final MeasurementPrefs prefs = prefs();
        final long now = System.currentTimeMillis();
        if (prefs.isSessionExpired(now)) {
            // A new session id is the time in whole seconds; 5999 ms gives 5.
            prefs.sessionId.write(now / 1000L);
            log().verbose.logValue("Session started", now / 1000L);
        }
        // Refreshed whether or not a new session started.
        prefs.cachedSession.set(String.valueOf(prefs.sessionId.read()));
    }

    public ArrayDeque<TriggerUri> pendingTriggers() {
        return pendingTriggers;
    }

    /**
     * Registers the next pending trigger URI unless one is being registered; job 17 hears how it
     * went.
     */
    public void processTriggers() {
        checkOnWorkerThread();
        // At most one registration is in flight; a call made while registering, or with an empty
        // queue, does nothing.
        if (registering || pendingTriggers.isEmpty()) {
            return;
        }
        final TriggerUri trigger = pendingTriggers.poll();
        registering = true;
        final futures.TrustedFuture<Object> future = new futures.TrustedFuture<>();
        // Attached before registerTrigger; on either outcome the job is posted to the scheduler
        // instead of running on the platform's callback thread.
        future.addListener(new TaskRunnable(17, new TriggerCallback(this, trigger), future), scheduler()::post);
        // Runnable::run delivers the outcome on the platform's thread, where it only completes the
        // future.
        MeasurementManager.get(context()).registerTrigger(Uri.parse(trigger.uri), Runnable::run, new OutcomeReceiver<Object, Exception>() {
            @Override
            public void onResult(Object result) {
                future.set(result);
            }

            @Override
            public void onError(Exception error) {
                future.setFailure(error);
            }
        });
    }

    public core.SessionHelper sessionHelper() {
        return sessionHelper;
    }

    /**
     * With store, enabled becomes the stored measurement_enabled (null removes it); collection
     * then starts or stops as measurement is enabled.
     */
    public void setEnabled(Boolean enabled, boolean store) {
        checkOnWorkerThread();
        if (store) {
            // A null enabled removes the stored key instead of writing a value.
            final SharedPreferences.Editor editor = prefs().preferences().edit();
            (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled)).apply();
        }
        // The runtime decides this, not enabled itself, so a null enabled can still start
        // collection.
        if (runtime.isMeasurementEnabled()) {
            startCollection();
        } else {
            // Disabling resets the session id to 0 and clears the cached session.
            prefs().sessionId.write(0L);
            prefs().cachedSession.set(null);
        }
        log().verbose.logValue("Setting measurement enabled", enabled);
    }

    public ServiceClient serviceClient() {
        return runtime.getServiceClient();
    }

    public Config config() {
        return runtime.config;
    }
}
