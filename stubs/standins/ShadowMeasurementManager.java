package standins;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's measurement service behind MeasurementManager, which Robolectric
 * lacks: it accepts each trigger registration, or fails it with failure when a test sets one.
 */
@Implements(MeasurementManager.class)
public class ShadowMeasurementManager {

    public static final List<Uri> registered = new ArrayList<>();
    public static Exception failure;

    @Implementation
    protected static MeasurementManager get(Context context) {
        return new MeasurementManager(context);
    }

    @Implementation
    protected MeasurementManager initialize(Context context) {
        return null;
    }

    /**
     * Unlike the real MeasurementManager, this records the trigger and answers on the given
     * executor without contacting any measurement service; failure is read once, when the call is
     * made.
     */
    @Implementation
    protected void registerTrigger(Uri trigger, Executor executor, OutcomeReceiver<Object, Exception> callback) {
        registered.add(trigger);
        final Exception error = failure;
        executor.execute(() -> {
            if (error == null) {
                callback.onResult(new Object());
            } else {
                callback.onError(error);
            }
        });
    }
}
