/*
 * Moves a connected connection's queued requests into pendingRequests and sends each one as a
 * Message, scheduling its timeout before sending.
 */
package ipc;

import android.os.Message;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

/**
 * Work on a connection. Kind 0 sends the queued requests through its messenger, each with a
 * 30 second timeout (a type-3 TaskRunnable).
 */
public class ConnectionTask implements Runnable {

    private final IpcConnection connection;
    private final int kind;

    public ConnectionTask(IpcConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        // Holds the connection's lock so that send, onReply and fail cannot change the queue, the
        // state or the map during the drain.
        synchronized (connection) {
            for (PendingRequest request; connection.state == 2 && (request = connection.queued.poll()) != null;) {
                // Registered before sending, so a fast reply finds the request by its id.
                connection.pendingRequests.put(request.id, request);
                connection.client.executor.schedule(new app.tasks.TaskRunnable(3, request, connection), 30, TimeUnit.SECONDS);
                final Message message = Message.obtain(null, request.what, request.id, 0);
                message.replyTo = connection.replies;
                message.setData(request.data);
                try {
                    connection.messenger.send(message);
                } catch (RemoteException e) {
                    // fail sets state 3, which ends the loop; this request is already pending, so
                    // it fails along with the rest.
                    connection.fail(2, e.getMessage());
                }
            }
        }
    }
}
