/*
 * Mirrors network callbacks into a ConnectivityMonitor's shared connected flag: it is set when a
 * network becomes available and cleared when one is lost.
 */
package connectivity;

import android.net.ConnectivityManager;
import android.net.Network;

import monitor.ConnectivityMonitor;

public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    private final ConnectivityMonitor monitor;

    public ConnectivityCallback(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        monitor.connected = true;
    }

    @Override
    public void onLost(Network network) {
        monitor.connected = false;
    }
}
