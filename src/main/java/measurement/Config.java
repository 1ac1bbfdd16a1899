/*
 * Reads feature flags and the app's manifest meta-data for the runtime's components. metaData()
 * fetches the bundle, manifestFlag() narrows it to one optional boolean, and manifestConsent()
 * turns that into a consent state.
 */
package measurement;

import android.content.pm.PackageManager;
import android.os.Bundle;

/** Flags and the app's manifest meta-data. */
public class Config extends ScopedComponent {

    /** The package that logs debug events without delay. */
    public String debugPackage;
    public UploadProvider provider;

    public Config(MeasurementRuntime runtime) {
        super(runtime);
    }

    public boolean isEnabled(String appId, Flag flag) {
        // Only a stored Boolean true enables; null, false or a value of another type all count as
        // off.
        return Boolean.TRUE.equals(flag.get(appId));
    }

    public Bundle metaData() {
        try {
            final Bundle metaData = context().getPackageManager().getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data entries gets an empty bundle rather than null, so callers
            // need no null check.
            return metaData != null ? metaData : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }

    public Boolean manifestFlag(String key) {
        final Bundle metaData = metaData();
        // Null means the key is absent; a present key holding a non-boolean value reads as false
        // through Bundle.getBoolean's default.
        return metaData.containsKey(key) ? metaData.getBoolean(key) : null;
    }

    /**
     * A meta-data consent default: absent is UNINITIALIZED. dma marks the DMA signals, which read
     * alike.
     */
    public ConsentState manifestConsent(String key, boolean dma) {
        final Boolean value = manifestFlag(key);
        return value == null ? ConsentState.UNINITIALIZED : value ? ConsentState.GRANTED : ConsentState.DENIED;
    }

    /** True where the measurement code runs inside the measurement service's own package. */
    public boolean isPackageSide() {
        return "com.google.android.gms".equals(context().getPackageName());
    }
}
