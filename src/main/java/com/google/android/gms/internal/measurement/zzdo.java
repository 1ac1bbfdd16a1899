/*
 * One callback that receives a result bundle and may throw RemoteException.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** The caller's receiver of a result bundle. */
public interface zzdo {

    void zza(Bundle result) throws RemoteException;
}
