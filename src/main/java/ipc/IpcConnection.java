/*
 * Drives one service binding through its states. send queues a request and either starts binding
 * or schedules a drain. The connected callback passes the binder to the executor, replies complete
 * requests by id on the main thread, and fail or releaseIfIdle end the binding. An ended
 * connection takes no more requests, so IpcClient makes a new one. The state and both collections
 * are guarded by this object's lock, which ConnectionTask also takes.
 */
package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;

import app.tasks.RemoteProxy;

/**
 * One binding to the client's service. State 0 is new, 1 binding, 2 connected (messenger set) and
 * 3 ended. Requests wait in queued until they are sent, then in pendingRequests until answered.
 */
public class IpcConnection implements ServiceConnection {

    public final IpcClient client;
    public RemoteProxy messenger;
    public int state;
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    final Queue<PendingRequest> queued = new ArrayDeque<>();
    /**
     * Set as replyTo on every message sent; its Handler runs onReply on the main looper.
     */
    final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));

    public IpcConnection(IpcClient client) {
        this.client = client;
    }

    /** Returns false once the connection has ended. */
    synchronized boolean send(PendingRequest request) {
        if (state == 3) {
            return false;
        }
        queued.add(request);
        // Only the first request binds; later requests arriving in state 1 wait in queued until
        // the connection is up.
        if (state == 0) {
            state = 1;
            // A refused bind fails this request and every other queued one at once, and ends the
            // connection.
            if (!client.context.bindService(client.service, this, Context.BIND_AUTO_CREATE)) {
                fail(0, "Unable to bind to service");
            }
        } else if (state == 2) {
            client.executor.execute(new ConnectionTask(this, 0));
        }
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.executor.execute(new app.tasks.TaskRunnable(2, binder, this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fail(2, "Service disconnected");
    }

    private synchronized boolean onReply(Message message) {
        // arg1 carries the request id; a reply whose id is no longer pending, such as after fail,
        // is ignored.
        final PendingRequest request = pendingRequests.get(message.arg1);
        if (request != null) {
            pendingRequests.remove(message.arg1);
            request.complete(message.getData());
            releaseIfIdle();
        }
        return true;
    }

    /** Fails every queued and pending request with message and ends the connection. */
    public synchronized void fail(int code, String message) {
        final errors.RequestException exception = new errors.RequestException(message, null);
        for (PendingRequest request; (request = queued.poll()) != null;) {
            request.fail(exception);
        }
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(exception);
        }
        pendingRequests.clear();
        end();
    }

    /** Ends a connected connection that has nothing left to send or wait for. */
    public synchronized void releaseIfIdle() {
        if (state == 2 && queued.isEmpty() && pendingRequests.size() == 0) {
            end();
        }
    }

    private void end() {
        // Unbinds only once a bind has been attempted, and setting state 3 afterwards keeps a
        // second end from unbinding again.
        if (state == 1 || state == 2) {
            client.context.unbindService(this);
        }
        state = 3;
    }
}
