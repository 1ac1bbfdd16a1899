/*
 * register() hands this monitor to a new ConnectivityCallback or ConnectivityReceiver and returns
 * a job that undoes that one registration. Each call registers a fresh watcher, so every returned
 * job must be run once to stop its own watcher.
 */
package monitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.tasks.TaskRunnable;

/** Keeps whether the device is connected, told by a network callback or a broadcast receiver. */
public class ConnectivityMonitor {

    public final Context context;
    public final ConnectivityManager connectivityManager;
    /**
     * volatile so that a value written from a network callback or a broadcast is seen by readers
     * on other threads.
     */
    public volatile boolean connected;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    /**
     * Registers a ConnectivityCallback, or with viaBroadcast a ConnectivityReceiver, and returns
     * the job (19 or 20) that unregisters it.
     */
    @SuppressWarnings("deprecation")
    public TaskRunnable register(boolean viaBroadcast) {
        if (viaBroadcast) {
            final connectivity.ConnectivityReceiver receiver = new connectivity.ConnectivityReceiver(this);
            // The receiver listens for CONNECTIVITY_ACTION, which the platform has deprecated,
            // hence the suppression.
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            return new TaskRunnable(20, this, receiver);
        }
        final connectivity.ConnectivityCallback callback = new connectivity.ConnectivityCallback(this);
        // registerDefaultNetworkCallback follows only the device's default network.
        connectivityManager.registerDefaultNetworkCallback(callback);
        return new TaskRunnable(19, this, callback);
    }
}
