/*
 * Starts a MeasurementRuntime under Robolectric with chosen manifest meta-data. It checks what
 * start-up and the numbered jobs leave in "measurement.prefs", the "FA" log, the upload side's
 * database and the engine's fields. Work runs on the runtime's scheduler through onWorker, which
 * then waits for follow-up work so that assertions see settled state. Static flags and shadow
 * fields that a test changes are restored in finally blocks.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.database.DatabaseUtils;
import android.net.Uri;

import app.tasks.TaskRunnable;

import com.google.android.gms.internal.measurement.zzdw;
import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzic;
import futures.TrustedFuture;
import standins.EchoService;
import standins.ShadowMeasurementManager;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The runtime writes this same file, so tests can seed it before start() and read the results
     * afterwards.
     */
    final SharedPreferences prefs = app.getSharedPreferences("measurement.prefs", 0);

    /**
     * Runs work first, then three empty tasks. Each get() waits up to 10 s, and a timeout fails
     * the test, while the empty rounds let work posted by work run as well.
     */
    static void onWorker(MeasurementRuntime runtime, Runnable work) throws Exception {
        for (int i = 0; i < 4; i++) {
            var task = new FutureTask<>(i == 0 ? work : () -> { }, null);
            runtime.scheduler.post(task);
            task.get(10, TimeUnit.SECONDS);
        }
    }

    /**
     * meta names manifest keys to set true. A null gmpAppId still puts the key, with a null value.
     * A non-null initBundle is wrapped with "app" into the config. The method returns only after
     * one onWorker round.
     */
    MeasurementRuntime start(String gmpAppId, Bundle initBundle, String... meta) throws Exception {
        var metaData = new Bundle();
        metaData.putString("google_app_id", gmpAppId);
        for (String key : meta) {
            metaData.putBoolean(key, true);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("app.tasks").applicationInfo.metaData = metaData;
        var runtime = new MeasurementRuntime(app, new RuntimeConfig(1L, initBundle == null ? null : new zzdw("app", initBundle)));
        onWorker(runtime, () -> { });
        return runtime;
    }

    MeasurementRuntime start() throws Exception {
        return start("1:app", null);
    }

    /**
     * Matches by prefix, so the logged message may carry more text after the expected start.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void startUpInitialisesStoresAndStartsCollection() throws Exception {
        var runtime = start();
        // Start-up stores the app id and first-open time, turns off deferred collection, marks
        // init done, and creates a session id and an app instance id.
        assertTrue(runtime.started);
        assertFalse(logged("Not all components initialized"));
        assertEquals("1:app", prefs.getString("gmp_app_id", null));
        assertTrue(prefs.getLong("first_open_time", 0) > 0);
        assertFalse(prefs.getBoolean("deferred_analytics_collection", true));
        assertTrue(prefs.getBoolean("init_done", false));
        assertTrue(runtime.prefs.sessionId.read() > 0);
        assertNotNull(runtime.engine.appInstanceId);
        assertTrue(logged("Default event parameters: app.tasks"));
    }

    @Test
    public void manifestConsentWinsOverStoredConsent() throws Exception {
        // The stored settings and their source 30 give way to the manifest flag: the source
        // becomes -10 and analytics storage is granted.
        prefs.edit().putString("consent_settings", "00-").putInt("consent_source", 30).commit();
        var runtime = start("1:app", null, "google_analytics_default_allow_analytics_storage");
        assertEquals(-10, prefs.getInt("consent_source", 0));
        assertEquals(ConsentState.GRANTED, runtime.engine.consent.states.get(ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void bundleConsentAppliesOnlyWithAStateSet() throws Exception {
        var bundle = new Bundle();
        bundle.putString("ad_personalization", "other");
        // An unrecognised ad_personalization value on its own stores no consent at all.
        start(null, bundle);
        assertFalse(prefs.contains("consent_source"));
        // The same bundle with analytics_storage denied added stores source 30 and the settings
        // string "-0-".
        bundle.putString("analytics_storage", "denied");
        start(null, bundle);
        assertEquals(30, prefs.getInt("consent_source", 0));
        assertEquals("-0-", prefs.getString("consent_settings", null));
    }

    @Test
    public void appIdChangeWipesAllButMeasurementEnabled() throws Exception {
        // The stored id "1:old" differs from the manifest's "1:new".
        prefs.edit().putString("gmp_app_id", "1:old").putString("app_instance_id", "x").putBoolean("measurement_enabled", false).commit();
        start("1:new", null);
        assertEquals("1:new", prefs.getString("gmp_app_id", null));
        // measurement_enabled survives the wipe, but the stored app_instance_id does not.
        assertFalse(prefs.getBoolean("measurement_enabled", true));
        assertNotEquals("x", prefs.getString("app_instance_id", "x"));
        assertTrue(logged("Rechecking which service to use"));
        // When no measurement_enabled is stored, the wipe does not create one.
        prefs.edit().clear().putString("gmp_app_id", "1:old").commit();
        start("1:new", null);
        assertFalse(prefs.contains("measurement_enabled"));
    }

    @Test
    public void withoutUploadPermissionOnlyDiagnosticsAreLogged() throws Exception {
        // Only ACCESS_NETWORK_STATE is requested, so INTERNET alone is reported missing, and
        // start-up stops before storing the app id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("app.tasks").requestedPermissions = new String[] { "android.permission.ACCESS_NETWORK_STATE" };
        start();
        assertTrue(logged("App is missing INTERNET permission"));
        assertFalse(logged("App is missing ACCESS_NETWORK_STATE permission"));
        assertTrue(logged("Uploading is not possible"));
        assertFalse(prefs.contains("gmp_app_id"));
    }

    @Test
    public void firstOpenIsWrittenOnce() throws Exception {
        // A stored first-open time of 5 is kept rather than overwritten.
        prefs.edit().putLong("first_open_time", 5L).commit();
        start();
        assertEquals(5L, prefs.getLong("first_open_time", 0));
    }

    @Test
    public void appIdSeenStoresSilentlyThenReportsAChange() throws Exception {
        var runtime = start();
        // The first id "a" is stored with no reset, and repeating it changes nothing, so
        // lastResetTime stays 0.
        new TaskRunnable(8, "a", runtime.engine).run();
        new TaskRunnable(8, "a", runtime.engine).run();
        assertEquals(0L, runtime.appIdentity.lastResetTime);
        // A different id "b" replaces it and stamps lastResetTime.
        new TaskRunnable(8, "b", runtime.engine).run();
        assertEquals("b", runtime.appIdentity.storedId);
        assertTrue(runtime.appIdentity.lastResetTime > 0);
    }

    @Test
    public void sessionIdNeedsConsentAndALiveSession() throws Exception {
        var runtime = start();
        var result = new AtomicReference<Bundle>();
        // The callback receives a Bundle whose "r" entry equals the stored session id.
        new TaskRunnable(9, runtime.engine, (zzdo) result::set).run();
        assertEquals(runtime.prefs.sessionId.read(), result.get().getLong("r"));
        // This is the same string that denying analytics storage produced in the bundle test; with
        // it stored, job 9 delivers null.
        prefs.edit().putString("consent_settings", "-0-").commit();
        new TaskRunnable(9, runtime.engine, (zzdo) result::set).run();
        assertNull(result.get());
    }

    @Test
    public void setEnabledStoresAndStopsOrStartsCollection() throws Exception {
        var runtime = start();
        // Job 10 with false stores the flag and zeroes the session id; with true, a new id above 0
        // appears.
        onWorker(runtime, new TaskRunnable(10, runtime.engine, false));
        assertFalse(prefs.getBoolean("measurement_enabled", true));
        assertEquals(0L, runtime.prefs.sessionId.read());
        onWorker(runtime, new TaskRunnable(10, runtime.engine, true));
        assertTrue(runtime.prefs.sessionId.read() > 0);
    }

    @Test
    public void eventInterceptorIsSetOnce() throws Exception {
        var runtime = start();
        var service = new AppMeasurementDynamiteService(runtime);
        var first = new app.tasks.RemoteProxy(new EchoService().messenger.getBinder());
        var failure = new AtomicReference<Throwable>();
        // All three calls run inside one worker task, so the expected exception is caught there
        // instead of escaping on the worker thread.
        onWorker(runtime, () -> {
            new TaskRunnable(12, service, first).run();
            // Setting the same proxy a second time is accepted.
            new TaskRunnable(12, service, first).run();
            try {
                // A different proxy is refused, even though it wraps the same binder.
                new TaskRunnable(12, service, new app.tasks.RemoteProxy(first.messenger.getBinder())).run();
            } catch (Exception e) {
                failure.set(e);
            }
        });
        assertEquals("EventInterceptor already set.", failure.get().getMessage());
        assertSame(first, runtime.engine.interceptor);
        // Job 12 with null clears the interceptor.
        onWorker(runtime, new TaskRunnable(12, service, null));
        assertNull(runtime.engine.interceptor);
    }

    // The service side: delayed actions, the local service and the upload side.

    static UploadService upload(MeasurementRuntime runtime) {
        // Reaches the UploadService behind the runtime's service client.
        return ((zzic) runtime.serviceClient.service).a;
    }

    static android.database.sqlite.SQLiteDatabase database(MeasurementRuntime runtime) {
        return upload(runtime).database.writableDatabase();
    }

    /**
     * Rows belong to "app.tasks" with source 3, whose stored trigger time the trigger test seeds.
     */
    static void insertTrigger(MeasurementRuntime runtime, String uri, long timestamp) {
        var values = new ContentValues();
        values.put("app_id", "app.tasks");
        values.put("trigger_uri", uri);
        values.put("source", 3);
        values.put("timestamp_millis", timestamp);
        database(runtime).insert("trigger_uris", null, values);
    }

    @Test
    public void tcfChangeRunsTheDelayedRefreshOnceOnTheWorker() throws Exception {
        var runtime = start();
        // The value goes to the default preferences, whose IABTCF_ listener schedules the delayed
        // refresh.
        runtime.prefs.defaultPreferences().edit().putString("IABTCF_TCString", "abc").commit();
        // Idling the main looper for 1 s lets the delay pass, and onWorker then waits for the
        // refresh that puts "abc" into measurement.prefs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        onWorker(runtime, () -> { });
        assertEquals("abc", prefs.getString("IABTCF_TCString", null));
        prefs.edit().remove("IABTCF_TCString").commit();
        // Running job 4 directly afterwards does not write the removed value back, although the
        // default preferences still hold it.
        onWorker(runtime, new TaskRunnable(4, runtime.engine.tcfHandler, runtime.engine));
        assertNull(prefs.getString("IABTCF_TCString", null));
    }

    @Test
    public void userPropertiesAreStoredAndRemovedForKnownApps() throws Exception {
        var runtime = start();
        // A non-null value inserts one row, and null then deletes it.
        onWorker(runtime, () -> runtime.engine.setUserProperty("app", "color", "red", true, 1L));
        var count = "SELECT count(*) FROM user_properties WHERE name = 'color'";
        assertEquals(1L, DatabaseUtils.longForQuery(database(runtime), count, null));
        onWorker(runtime, () -> runtime.engine.setUserProperty("app", "color", null, true, 2L));
        assertEquals(0L, DatabaseUtils.longForQuery(database(runtime), count, null));
        // The upload side has no AppInfo for this app id, so job 6 stores nothing.
        var unknown = new PendingDelivery("other.app", new PendingDelivery.Property("color", "red", "app", 3L));
        onWorker(runtime, new TaskRunnable(6, runtime.serviceClient.service, unknown));
        assertEquals(0L, DatabaseUtils.longForQuery(database(runtime), count, null));
    }

    @Test
    public void dmaConsentIsStoredAndSentUnlessOfLowerPrecedence() throws Exception {
        var runtime = start();
        // Granted consent from source 20 is stored and reaches the upload side's AppInfo for
        // "app.tasks".
        var granted = new DmaConsent(true, 20, null, null);
        onWorker(runtime, new TaskRunnable(11, runtime.engine, granted));
        assertEquals(granted.serialized, prefs.getString("dma_consent_settings", null));
        assertEquals(granted.serialized, upload(runtime).appInfoFor("app.tasks").dmaConsent);
        // A later proposal from source 40 is refused and logged, and the stored string stays as it
        // was.
        onWorker(runtime, new TaskRunnable(11, runtime.engine, new DmaConsent(false, 40, null, null)));
        assertEquals(granted.serialized, prefs.getString("dma_consent_settings", null));
        assertTrue(logged("Lower precedence consent source ignored, proposed source: 40"));
    }

    @Test
    public void currentScreenGoesToTheServiceOrIsLogged() throws Exception {
        var runtime = start();
        var client = runtime.serviceClient;
        // Job 13 sends the screen to the service, logs it and records a send time.
        onWorker(runtime, new TaskRunnable(13, client, new ScreenInfo(7L, "home", "Main")));
        assertTrue(logged("Current screen of app.tasks: 7, home (Main)"));
        assertTrue(client.lastSent > 0);
        // With no service, job 13 run directly only logs the failure.
        client.service = null;
        new TaskRunnable(13, client, null).run();
        assertTrue(logged("Failed to send current screen to service"));
    }

    @Test
    public void firstDisconnectReconnectsToANewLocalService() throws Exception {
        var runtime = start();
        var before = runtime.serviceClient.service;
        // After this first disconnect, the worker builds a fresh local service.
        runtime.serviceClient.connection.onServiceDisconnected(null);
        onWorker(runtime, () -> { });
        assertNotNull(runtime.serviceClient.service);
        assertNotSame(before, runtime.serviceClient.service);
        onWorker(runtime, () -> {
            // Job 14 with the service already null leaves it null.
            runtime.serviceClient.service = null;
            new TaskRunnable(14, runtime.serviceClient.connection, null).run();
        });
        assertNull(runtime.serviceClient.service);
    }

    @Test
    public void uploadSideStartsOnceThenRunsQueuedTasks() throws Exception {
        var runtime = start();
        var first = upload(runtime);
        // Five parts were prepared, so the counts matched and no warning was logged.
        assertEquals(5, first.initializedCount);
        assertFalse(logged("Not all upload components initialized"));
        var firstRun = first.uploadState.firstRunTime.read();
        assertTrue(firstRun > 0);
        // Work handed to the second service runs once its own start-up is done, and the pending
        // list is then dropped.
        var second = new UploadService(runtime, new UploadProvider());
        var ran = new AtomicReference<>();
        onWorker(runtime, new TaskRunnable(second, () -> ran.set("yes")));
        assertEquals("yes", ran.get());
        assertNull(second.pendingTasks);
        // Both services read the same "measurement.upload" file, so the first run time written
        // earlier is kept.
        assertEquals(firstRun, second.uploadState.firstRunTime.read());
    }

    @Test
    @Config(instrumentedPackages = "app.tasks")
    public void staleTriggerUrisAreDeletedBothWays() throws Exception {
        var runtime = start();
        // The current time is now 10000 ms.
        SystemClock.setCurrentTimeMillis(10000L);
        for (long timestamp : new long[] { 8999L, 9000L, 11001L }) {
            insertTrigger(runtime, "u", timestamp);
        }
        var age = Flags.staleTriggerUriAge.value;
        try {
            // An age of 0 deletes nothing, so all three rows survive the new service's start-up.
            Flags.staleTriggerUriAge.value = 0L;
            new UploadService(runtime, new UploadProvider());
            onWorker(runtime, () -> { });
            assertEquals(3L, DatabaseUtils.queryNumEntries(database(runtime), "trigger_uris"));
            // With an age of 1000, rows before 10000 − 1000 = 9000 or after 10000 + 1000 = 11000
            // are removed. That deletes 8999 and 11001, while 9000, exactly at the edge, stays.
            Flags.staleTriggerUriAge.value = 1000L;
            new UploadService(runtime, new UploadProvider());
            onWorker(runtime, () -> { });
            assertEquals(9000L, DatabaseUtils.longForQuery(database(runtime), "SELECT group_concat(timestamp_millis) FROM trigger_uris", null));
        } finally {
            Flags.staleTriggerUriAge.value = age;
        }
    }

    // Trigger URIs and their registration.

    @Test
    public void triggerTaskQueuesOnlyNewerTriggersAndRegistersThem() throws Exception {
        var runtime = start();
        ShadowMeasurementManager.registered.clear();
        // Source 3 already holds 1000, so only the trigger at 1001 counts as newer.
        prefs.edit().putLong("trigger_time_3", 1000L).commit();
        insertTrigger(runtime, "https://example.test/old", 1000L);
        insertTrigger(runtime, "https://example.test/new", 1001L);
        // Runs off the worker, and onWorker then waits for the fetch and registration it posts.
        new TriggerTask(runtime.engine, 0).run();
        onWorker(runtime, () -> { });
        // Only the new URI reached the measurement manager, its time became the stored one, and
        // registering ended cleared.
        assertEquals(List.of(Uri.parse("https://example.test/new")), ShadowMeasurementManager.registered);
        assertEquals(1001L, (long) runtime.prefs.triggerTimestamps().get(3));
        assertFalse(runtime.engine.registering);
    }

    @Test
    public void successIsRecordedOnlyWithSuccessTracking() throws Exception {
        var runtime = start();
        var done = new TrustedFuture<Object>();
        done.set("ok");
        // A success resets retryLevel from 3 to 1 and stores the trigger's timestamp under its
        // source.
        runtime.engine.retryLevel = 3;
        onWorker(runtime, new TaskRunnable(17, new TriggerCallback(runtime.engine, new TriggerUri("u", 4, 50L)), done));
        assertEquals(50L, prefs.getLong("trigger_time_4", 0));
        assertEquals(1, runtime.engine.retryLevel);
        assertTrue(logged("Successfully registered trigger URI: u"));
        // With success tracking off, nothing is stored and a different message is logged.
        Flags.triggerSuccessTracking.value = false;
        try {
            onWorker(runtime, new TaskRunnable(17, new TriggerCallback(runtime.engine, new TriggerUri("v", 5, 60L)), done));
        } finally {
            Flags.triggerSuccessTracking.value = true;
        }
        assertFalse(prefs.contains("trigger_time_5"));
        assertTrue(logged("registerTriggerAsync ran. uri: v"));
    }

    @Test
    public void failuresPutTheTriggerBackForALaterRetry() throws Exception {
        var runtime = start();
        // The shadow manager refuses every registration until this is reset.
        ShadowMeasurementManager.failure = new IllegalStateException("refused");
        try {
            onWorker(runtime, () -> {
                runtime.engine.pendingTriggers().add(new TriggerUri("u", 1, 1L));
                runtime.engine.processTriggers();
            });
        } finally {
            ShadowMeasurementManager.failure = null;
        }
        assertEquals("u", runtime.engine.pendingTriggers().peek().uri);
        assertFalse(runtime.engine.registering);
        // retryLevel was 1 when the failure came, so the delay was 1000 << 1 = 2000 ms and the
        // level moved to 2.
        assertEquals(2, runtime.engine.retryLevel);
        assertTrue(logged("registerTrigger failed, retrying in ms: 2000, java.lang.IllegalStateException: refused"));
        var unfinished = new TrustedFuture<Object>();
        // getDone refuses a future that has not completed.
        assertThrows(IllegalStateException.class, () -> concurrency.FutureUtils.getDone(unfinished));
        // Job 17 treats that unfinished future as a failure, so "w" goes to the front and
        // retryLevel rises to 3.
        onWorker(runtime, new TaskRunnable(17, new TriggerCallback(runtime.engine, new TriggerUri("w", 1, 1L)), unfinished));
        assertEquals("w", runtime.engine.pendingTriggers().peek().uri);
        assertEquals(3, runtime.engine.retryLevel);
    }

    @Test
    public void toStringDescribesTheCallbackOfType17Only() throws Exception {
        var callback = new TriggerCallback(null, new TriggerUri("u", 1, 1L));
        // Only job 17 describes its callback; job 16 falls back to the default Object.toString
        // form.
        assertEquals("TaskRunnable{TriggerCallback{u}}", new TaskRunnable(17, callback, null).toString());
        assertTrue(new TaskRunnable(16, callback, null).toString().startsWith("app.tasks.TaskRunnable@"));
    }
}
