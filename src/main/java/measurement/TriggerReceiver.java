/*
 * Each broadcast, whatever its intent holds, builds a TriggerTask of kind 0 for the runtime's
 * engine and runs it; run() only posts work, so onReceive returns quickly.
 */
package measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears that trigger URIs are available and starts a TriggerTask. */
public class TriggerReceiver extends BroadcastReceiver {

    private final MeasurementRuntime runtime;

    public TriggerReceiver(MeasurementRuntime runtime, int kind) {
        this.runtime = runtime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new TriggerTask(runtime.engine, 0).run();
    }
}
