/*
 * Answers platform questions for the runtime: permissions, whether the measurement receiver and
 * service are enabled in the manifest, the service package's version and device support for
 * trigger URIs. It also compares app ids and returns long values to a zzdo receiver. The instance
 * methods that use packageManager need initUtils() first, while the static ones take their own
 * context.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzdo;

public class MeasurementUtils extends ScopedComponent {

    private PackageManager packageManager;

    public MeasurementUtils(MeasurementRuntime runtime) {
        super(runtime);
        // Counts toward the runtime's expected start-up total.
        runtime.expectedComponents++;
    }

    public void initUtils() {
        packageManager = context().getPackageManager();
    }

    public boolean isDebugPackage(String packageName, String debugPackage) {
        // A null package never matches, not even a null debug package.
        return packageName != null && packageName.equals(debugPackage);
    }

    /** 1 where the device has the measurement API that trigger URIs are registered with, else 0. */
    public long triggerSupport() {
        return Build.VERSION.SDK_INT >= 33 ? 1L : 0L;
    }

    /** Whether the app's manifest asks for permission. */
    public boolean hasPermission(String permission) {
        // packageManager is null until initUtils(), so calling this earlier throws
        // NullPointerException.
        return packageManager.checkPermission(permission, context().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // A component missing from the manifest raises NameNotFoundException and is reported
            // as disabled.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A stored id counts as changed when it is set and differs; the AdMob ids are compared only
     * when neither gmp app id is set.
     */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String adMobAppId, String storedAdMobAppId) {
        // E.g. gmp ids "A" and stored "B" give true; "A" with nothing stored gives false; with
        // both gmp ids empty, a stored AdMob id "C" against a current "D" or null gives true.
        if (TextUtils.isEmpty(gmpAppId) && TextUtils.isEmpty(storedGmpAppId)) {
            return !TextUtils.isEmpty(storedAdMobAppId) && !storedAdMobAppId.equals(adMobAppId);
        }
        return !TextUtils.isEmpty(storedGmpAppId) && !storedGmpAppId.equals(gmpAppId);
    }

    public void sendLong(zzdo receiver, Long value) {
        final Bundle bundle = new Bundle();
        // value is unboxed here, so a null Long throws before anything is sent.
        bundle.putLong("r", value);
        try {
            receiver.zza(bundle);
        } catch (RemoteException e) {
            // A failed call is logged as a warning and not rethrown.
            log().warning.logValue("Error returning long value to wrapper", e);
        }
    }

    /** The version of the measurement service package; 0 when it is not installed. */
    public long serviceVersion() {
        try {
            return packageManager.getPackageInfo("com.google.android.gms", 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
