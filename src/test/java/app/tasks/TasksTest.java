/*
 * Runs numbered TaskRunnable jobs directly under Robolectric and checks their effects on menus,
 * queues, connectivity watchers, limits, event hubs, dispatchers and storage requests. Each test
 * records what it observes in seen, in order, and compares that list. JUnit builds a fresh
 * instance for every test, so seen starts empty each time.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.storage.C_2;
import com.google.firebase.storage.StorageApp;
import com.google.firebase.storage.StorageRef;
import network.StorageRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> seen = new ArrayList<>();

    /**
     * Builds a presenter whose menu callback records "changed" and runs job 0 with the popup,
     * checking that job 0 clears pendingOpen whatever the outcome. Callers then inspect
     * overflowPopup.
     */
    OverflowPresenter presenter(View menuView, OverflowPopup popup) {
        var presenter = new OverflowPresenter();
        presenter.menuModel = new menu.MenuModel();
        presenter.menuModel.callback = () -> seen.add("changed");
        presenter.menuView = menuView;
        presenter.pendingOpen = new TaskRunnable(0, presenter, popup);
        presenter.pendingOpen.run();
        assertNull(presenter.pendingOpen);
        return presenter;
    }

    @Test
    public void overflowOpensAtItsAnchorWhileTheMenuIsAttached() {
        var activity = Robolectric.setupActivity(Activity.class);
        var menuView = new View(activity);
        // setContentView attaches menuView to a window; the View built for the second case never
        // is.
        activity.setContentView(menuView);
        var popup = new OverflowPopup(new TextView(activity));
        popup.anchorView = menuView;
        // With an attached menu view and a set anchor, the popup is kept and shown, and the
        // callback fires once.
        assertSame(popup, presenter(menuView, popup).overflowPopup);
        assertTrue(popup.isShowing());
        assertEquals(List.of("changed"), seen);

        // Dismissed first, so the later isShowing checks prove that the failing cases show
        // nothing.
        popup.window.dismiss();
        // An unattached menu view leaves overflowPopup unset.
        assertNull(presenter(new View(activity), popup).overflowPopup);
        assertFalse(popup.isShowing());
        // An attached view with a null anchor also leaves it unset.
        popup.anchorView = null;
        assertNull(presenter(menuView, popup).overflowPopup);
        assertFalse(popup.isShowing());
    }

    @Test
    public void pendingQueueDrainsInOrderAndAnEmptyOneIsLeftAlone() {
        // drain() is overridden only to record that it was called before the items run.
        var queue = new core.PendingQueue() {
            @Override
            public void drain() {
                seen.add("drain");
                super.drain();
            }
        };
        // An empty queue never reaches drain(), so seen stays empty.
        new TaskRunnable(1, null, queue).run();
        assertEquals(List.of(), seen);
        queue.items.add(() -> seen.add(1));
        queue.items.add(() -> seen.add(2));
        new TaskRunnable(1, null, queue).run();
        // With two items, drain runs once and the items run in insertion order, leaving the queue
        // empty.
        assertEquals(List.of("drain", 1, 2), seen);
        assertTrue(queue.items.isEmpty());
    }

    @Test
    public void connectivityWatchersAreUnregistered() {
        // Each returned job must remove exactly what its register() call added: first a network
        // callback, then a broadcast receiver.
        var monitor = new monitor.ConnectivityMonitor(app);
        var stopCallback = monitor.register(false);
        assertEquals(1, shadowOf(monitor.connectivityManager).getNetworkCallbacks().size());
        stopCallback.run();
        assertTrue(shadowOf(monitor.connectivityManager).getNetworkCallbacks().isEmpty());
        // The intent only probes whether a receiver matches CONNECTIVITY_ACTION.
        var change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        var stopReceiver = monitor.register(true);
        assertTrue(shadowOf(app).hasReceiverForIntent(change));
        stopReceiver.run();
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }

    @Test
    public void adaptiveLimitDoublesOnlyFromTheValueItWasAskedFrom() {
        // ArrayList.add always returns true, so the filter returns false and blocks every record
        // after capturing its formatted text. MessageFormat groups digits in the default locale,
        // which is where the commas in the expected text come from.
        limits.AdaptiveLimit.logger.setFilter(record -> !seen.add(java.text.MessageFormat.format(record.getMessage(), record.getParameters())));
        try {
            var limit = new limits.AdaptiveLimit("uploads", 5L);
            // Asked from 5 while the value is 5, the limit doubles to 10.
            new TaskRunnable(21, null, new limits.IncreaseRequest(limit, 5L)).run();
            assertEquals(10L, limit.value.get());
            // Asked again from 5 while the value is 10, nothing changes and nothing is logged.
            new TaskRunnable(21, null, new limits.IncreaseRequest(limit, 5L)).run();
            assertEquals(10L, limit.value.get());
            // Doubling 2^62 would pass Long.MAX_VALUE, which is 2^63 − 1. The value stays 2^62,
            // and the second logged line reports 4,611,686,018,427,387,904.
            limit.value.set(1L << 62);
            new TaskRunnable(21, null, new limits.IncreaseRequest(limit, 1L << 62)).run();
            assertEquals(1L << 62, limit.value.get());
        } finally {
            // The logger is static, so the filter is removed even when an assertion fails.
            limits.AdaptiveLimit.logger.setFilter(null);
        }
        assertEquals(List.of("Increased uploads to 10", "Increased uploads to 4,611,686,018,427,387,904"), seen);
    }

    @Test
    public void hubGetsEventsAndSignals() {
        // The anonymous hub records whichever method each job calls.
        var hub = new events.EventHub() {
            public void handle(events.Event event) {
                seen.add(event);
            }
            public void receive(signals.Signal signal) {
                seen.add(signal);
            }
        };
        var event = new events.Event() { };
        var signal = new signals.Signal() { };
        // Job 22 takes the hub first and the event second, while job 23 takes the signal first and
        // the hub second; seen shows both arrived in that order.
        new TaskRunnable(22, hub, event).run();
        new TaskRunnable(23, signal, hub).run();
        assertEquals(List.of(event, signal), seen);
    }

    @Test
    public void boundedWorkerRunsBatchesOf16AndSurvivesAThrowingTask() {
        var dispatched = new ArrayList<Runnable>();
        // The delegate stores workers instead of running them, so the test runs each batch by
        // hand.
        var delegate = new dispatch.Dispatcher() {
            public boolean isDispatchNeeded() {
                return true;
            }
            public void dispatch(dispatch.BoundedDispatcher context, Runnable task) {
                dispatched.add(task);
            }
        };
        var dispatcher = new dispatch.BoundedDispatcher(delegate, 1);
        // The test thread's handler records the message of the task that throws; the worker passes
        // the failure on and keeps running its batch.
        Thread.currentThread().setUncaughtExceptionHandler((thread, failure) -> seen.add(failure.getMessage()));
        dispatcher.dispatch(dispatcher, () -> {
            throw new IllegalStateException("boom");
        });
        for (int i = 0; i < 19; i++) {
            var task = i;
            dispatcher.dispatch(dispatcher, () -> seen.add(task));
        }
        // Twenty dispatches, yet only one worker was handed to the delegate.
        assertEquals(1, dispatched.size());
        // The first run covers the throwing task plus tasks 0 to 14, making 16 entries, and hands
        // the same worker to the delegate again for the rest.
        dispatched.get(0).run();
        assertEquals(2, dispatched.size());
        assertSame(dispatched.get(0), dispatched.get(1));
        assertEquals(16, seen.size());
        // The second run covers tasks 15 to 18, reaching 20 entries, after which the
        // running-worker count is back to 0.
        dispatched.get(1).run();
        assertEquals(20, seen.size());
        assertEquals("boom", seen.get(0));
        assertEquals(0, dispatch.BoundedDispatcher.runningWorkers.get(dispatcher));
    }

    @Test
    public void storageRequestsCarryTheirTokens() throws Exception {
        // try-with-resources closes the server even if an assertion fails.
        try (standins.StorageServer server = new standins.StorageServer()) {
            var instance = new appcore.AppInstance(app);
            var ref = new StorageRef(new StorageApp(instance));
            // This C_2 is given "user" and "check", which the server reports back below as the
            // tokens it received.
            var task = new C_2(ref, () -> "user", () -> "check");
            var upload = new StorageRequest("PUT", server.url("/a.txt"), "hello".getBytes());
            // The PUT stores "hello", and the GET then reads it back through the same job.
            new TaskRunnable(18, task, upload).run();
            assertEquals(200, upload.responseCode);
            var download = new StorageRequest("GET", server.url("/a.txt"), null);
            new TaskRunnable(18, task, download).run();
            assertEquals("hello", new String(download.responseBody));
            assertEquals("Bearer user", server.lastToken);
            assertEquals("check", server.lastAppCheckToken);

            var anonymous = new StorageRequest("GET", server.url("/a.txt"), null);
            // A null first argument sends no Authorization header, and the server answers 401
            // without any exception.
            new TaskRunnable(18, new C_2(ref, null, () -> "check"), anonymous).run();
            assertEquals(401, anonymous.responseCode);
            // Once the instance is marked deleted, job 18 throws before any request is sent, so
            // responseCode keeps its initial 0.
            instance.deleted = true;
            var late = new StorageRequest("GET", server.url("/a.txt"), null);
            assertThrows(IllegalStateException.class, () -> new TaskRunnable(18, task, late).run());
            assertEquals(0, late.responseCode);
        }
    }
}
