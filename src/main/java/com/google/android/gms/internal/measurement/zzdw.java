/*
 * An immutable holder pairing a String zze with a Bundle zzg, both set once in the constructor.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** Initialization parameters: zze is the origin of what they set, zzg their settings bundle. */
public class zzdw {

    public final String zze;
    public final Bundle zzg;

    public zzdw(String zze, Bundle zzg) {
        this.zze = zze;
        this.zzg = zzg;
    }
}
