/*
 * Sets the app's manifest meta-data and builds a MeasurementRuntime, then waits for its start-up
 * on the scheduler. It prints the start flag, the "FA" log lines, the session id from job 9 and a
 * limit raised by job 21.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import app.tasks.TaskRunnable;

import java.util.concurrent.FutureTask;

import measurement.MeasurementRuntime;
import measurement.RuntimeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Builds the project's classes under Robolectric, runs a few jobs and prints what came back. Run
 * it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Bundle metaData = new Bundle();
        metaData.putString("google_app_id", "1:example");
        // Set before the runtime is built, as the tests in this project also do.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("app.tasks").applicationInfo.metaData = metaData;

        final MeasurementRuntime runtime = new MeasurementRuntime(app, new RuntimeConfig(1L, null));
        for (int i = 0; i < 3; i++) {
            // Each get() blocks until its empty marker has run on the scheduler, and three rounds
            // give work posted during start-up its turn first.
            final FutureTask<Void> marker = new FutureTask<>(() -> { }, null);
            runtime.scheduler.post(marker);
            marker.get();
        }
        System.out.println("job 5, start-up; started: " + runtime.started);
        ShadowLog.getLogsForTag("FA").forEach(item -> System.out.println("  FA: " + item.msg));
        // Job 9 hands the callback a Bundle whose "r" entry is the session id, or null, and the
        // print handles both cases.
        new TaskRunnable(9, runtime.engine, (com.google.android.gms.internal.measurement.zzdo) result ->
                System.out.println("job 9, session id: " + (result == null ? null : result.getLong("r")))).run();

        final limits.AdaptiveLimit limit = new limits.AdaptiveLimit("uploads", 5L);
        // Starting at 5 and asked from 5, the limit doubles, so 10 is printed.
        new TaskRunnable(21, null, new limits.IncreaseRequest(limit, 5L)).run();
        System.out.println("job 21, uploads limit: " + limit.value.get());
    }
}
