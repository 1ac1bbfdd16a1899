/*
 * Runs IpcClient against a service bound through Robolectric's bindService shadow, with a
 * one-thread executor passed to the client. settle() alternates between idling the main looper and
 * draining the executor, because binding, replies and timeouts pass between the two. send() wires
 * a service's binder to the component and sends code 1 with q set to "ping".
 */
package ipc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import app.tasks.TaskRunnable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {

    final Application app = RuntimeEnvironment.getApplication();
    final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    final ComponentName component = new ComponentName("remote.app", "remote.app.Service");
    final IpcClient client = new IpcClient(app, executor, new Intent().setComponent(component));

    void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // Binding callbacks and Messenger handlers on the main looper run here.
            shadowOf(Looper.getMainLooper()).idle();
            // With one executor thread, this empty task completes only after earlier executor work
            // has finished.
            executor.submit(() -> { }).get();
        }
    }

    PendingRequest send(Messenger service) throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.getBinder());
        var data = new Bundle();
        data.putString("q", "ping");
        var request = client.send(1, data);
        settle(3);
        return request;
    }

    static String failure(PendingRequest request) throws Exception {
        return assertThrows(ExecutionException.class, request::get).getCause().getMessage();
    }

    @Test
    public void requestIsSentAndAnswered() throws Exception {
        var request = send(new standins.EchoService().messenger);
        // The reply carries "answered" along with the request's own "q" value.
        assertTrue(request.get().getBoolean("answered"));
        assertEquals("ping", request.get().getString("q"));
        assertEquals(3, client.connection.state);
        // After its only request was answered, the client had unbound its connection once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Job 3, which fails a waiting request with a timeout in the last test, leaves an answered
        // request untouched.
        new TaskRunnable(3, request, client.connection).run();
        assertFalse(request.isCompletedExceptionally());
    }

    @Test
    public void nullBinderFailsQueuedRequests() throws Exception {
        // No binder is registered for the component here, so binding yields a null binder and the
        // queued request fails.
        var request = client.send(1, new Bundle());
        settle(1);
        assertEquals("Null service connection", failure(request));
        assertEquals(3, client.connection.state);
    }

    @Test
    public void timeoutFailsAPendingRequestAndReleasesTheConnection() throws Exception {
        // This handler swallows every message and never replies, so the request stays pending
        // while the connection is in state 2.
        var request = send(new Messenger(new Handler(Looper.getMainLooper(), message -> true)));
        assertEquals(2, client.connection.state);
        new TaskRunnable(3, request, client.connection).run();
        assertEquals("Timed out waiting for response", failure(request));
        // The timeout also removes the request from pendingRequests, and the connection ends in
        // state 3.
        assertEquals(0, client.connection.pendingRequests.size());
        assertEquals(3, client.connection.state);
    }
}
