/*
 * Holds a single MeasurementRuntime, fixed at construction, for callers that reach the runtime
 * through this service.
 */
package com.google.android.gms.measurement.internal;

import measurement.MeasurementRuntime;

/** Holds the runtime (a) that the app's calls reach. */
public class AppMeasurementDynamiteService {

    public final MeasurementRuntime a;

    public AppMeasurementDynamiteService(MeasurementRuntime a) {
        this.a = a;
    }
}
