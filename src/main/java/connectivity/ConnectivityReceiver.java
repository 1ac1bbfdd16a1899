/*
 * Sets a ConnectivityMonitor's connected flag from connectivity broadcasts.
 */
package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import monitor.ConnectivityMonitor;

public class ConnectivityReceiver extends BroadcastReceiver {

    private final ConnectivityMonitor monitor;

    public ConnectivityReceiver(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        // The extra is true only when no network is left; when the extra is absent, its default of
        // false marks the monitor connected.
        monitor.connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    }
}
