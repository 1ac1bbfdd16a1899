/*
 * Holds the values given to a MeasurementRuntime, whose constructor passes this object to its
 * posted start-up task.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzdw;

/** What the caller starts a MeasurementRuntime with. */
public class RuntimeConfig {

    public final long initialValue;
    public final zzdw initParams;

    public RuntimeConfig(long initialValue, zzdw initParams) {
        this.initialValue = initialValue;
        this.initParams = initParams;
    }
}
