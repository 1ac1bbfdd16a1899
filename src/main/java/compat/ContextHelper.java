/*
 * Registers a broadcast receiver, choosing the registerReceiver overload by the device's API
 * level.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ContextHelper {

    /**
     * flags (Context.RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED) are passed from API 33 on, where
     * they are required.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            // flags is dropped here, so it has no effect below API 33.
            context.registerReceiver(receiver, filter);
        }
    }
}
