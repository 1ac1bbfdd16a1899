/*
 * Platform callbacks for the client's service binding: a connection is only logged, while a
 * disconnect is posted to the worker as a task so it is handled in order with the other worker
 * work.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Hears the client's service connection; a disconnect is handled on the worker (job 14). */
public class ServiceConnectionHandler implements ServiceConnection {

    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.log().verbose.logValue("Service connected; the client keeps its local service", name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.scheduler().post(new app.tasks.TaskRunnable(14, this, name));
    }
}
