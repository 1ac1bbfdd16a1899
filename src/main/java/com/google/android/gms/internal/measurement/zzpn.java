/*
 * A process-wide flag, true by default and read through zza; it is volatile so writes show across
 * threads.
 */
package com.google.android.gms.internal.measurement;

/** The trigger URI feature switch. */
public final class zzpn {

    public static volatile boolean enabled = true;

    public static boolean zza() {
        return enabled;
    }
}
