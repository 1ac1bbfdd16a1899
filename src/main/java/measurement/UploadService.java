/*
 * Start-up and deferred work meet through initialized and pendingTasks: runPending runs the queued
 * tasks only when both are present, then drops the list. The database and the upload parts are
 * public fields that the constructor never sets, so they stay null until something assigns them.
 * processSet and processCleared change the user_properties rows of one app id in that database.
 */
package measurement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload side of the local service. Building one posts its start-up (job 16) to the runtime's
 * scheduler; work handed to it (job 15) waits in pendingTasks until then.
 */
public class UploadService extends ScopedComponent {

    public final UploadProvider provider;
    /** What the local service was last handed for each app id. */
    public final Map<String, AppInfo> appInfos = new ConcurrentHashMap<>();
    public UploadScheduler uploadScheduler;
    public MeasurementDatabase database;
    public UploadState uploadState;
    public UploadHelper helper;
    public UploadFilter filter;
    public UploadPolicy policy;
    public UploadTracker tracker;
    /**
     * Raised by each UploadComponent's constructor and prepare(); after a full start-up the tests
     * see five prepared parts and no warning.
     */
    public int expectedCount;
    public int initializedCount;
    public List<Runnable> pendingTasks;

    public UploadService(MeasurementRuntime runtime, UploadProvider provider) {
        super(runtime);
        this.provider = provider;
        runtime.scheduler.post(new app.tasks.TaskRunnable(16, this, null));
    }

    public void ensureReady() {
        runtime.checkReady();
    }

    public Config config() {
        return runtime.config;
    }

    /** Runs the pending tasks once start-up is done. */
    public void runPending() {
        // Nothing runs before initialized is set, and a second call after a drain does nothing
        // because the list is then null.
        if (initialized && pendingTasks != null) {
            final List<Runnable> tasks = pendingTasks;
            // The field is nulled before the loop, so a task that calls runPending again cannot
            // rerun the same list.
            pendingTasks = null;
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    public void startUploads() {
        runPending();
    }

    public static void checkDatabase(MeasurementDatabase database) {
        // Throws when no database has been assigned yet.
        if (database == null) {
            throw new IllegalStateException("Upload Component not created");
        }
    }

    public AppInfo appInfoFor(String appId) {
        // Returns null for an unknown id; ConcurrentHashMap rejects null keys, so appInfoFor(null)
        // throws NullPointerException.
        return appInfos.get(appId);
    }

    public void processCleared(PendingDelivery delivery, AppInfo appInfo) {
        // Deletes only the row for this app id and property name; finding no match is not an
        // error.
        database.writableDatabase().delete("user_properties", "app_id = ? AND name = ?", new String[] { appInfo.appId, delivery.property.name });
        log().verbose.logValues("Removed user property", appInfo.appId, delivery.property.name);
    }

    public void processSet(PendingDelivery delivery, AppInfo appInfo) {
        final ContentValues values = new ContentValues();
        values.put("app_id", appInfo.appId);
        values.put("name", delivery.property.name);
        values.put("origin", delivery.property.origin);
        values.put("set_timestamp", delivery.property.time);
        values.put("value", delivery.property.currentValue());
        // CONFLICT_REPLACE makes a row that breaks a unique constraint replace the old row instead
        // of failing the insert.
        database.writableDatabase().insertWithOnConflict("user_properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        log().verbose.logValues("Set user property", appInfo.appId, delivery.property.name);
    }
}
