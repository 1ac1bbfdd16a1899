/*
 * Sends Messenger requests to a bound service through one IpcConnection at a time, giving each
 * request a new id and replacing the connection once it has ended.
 */
package ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Sends requests to a bound service over Messenger. Connection work and timeouts run on executor.
 */
public class IpcClient {

    public final Context context;
    public final ScheduledExecutorService executor;
    final Intent service;
    IpcConnection connection;
    private int nextId;

    public IpcClient(Context context, ScheduledExecutorService executor, Intent service) {
        this.context = context;
        this.executor = executor;
        this.service = service;
    }

    /**
     * Queues a request on the current connection, binding a new one when there is none or the
     * last one has ended. Its answer or failure completes the returned request.
     */
    public synchronized PendingRequest send(int what, Bundle data) {
        final PendingRequest request = new PendingRequest(nextId++, what, data);
        // send returns false only for an ended connection, so the request goes to a fresh one.
        if (connection == null || !connection.send(request)) {
            connection = new IpcConnection(this);
            // A new connection is in state 0, so this send queues the request and starts binding.
            connection.send(request);
        }
        return request;
    }
}
