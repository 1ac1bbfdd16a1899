/*
 * Owns the runtime's MeasurementService and runs work against it on the worker thread. reconnect()
 * creates the local service when none is held, execute() makes sure one exists before running a
 * task, and restart() and disconnect() drop it; each of these checks that it runs on the worker.
 */
package measurement;

import com.google.android.gms.measurement.internal.zzic;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The runtime's connection to its measurement service: the local service zzic, built with its
 * own UploadService. No device service is bound.
 */
public class ServiceClient extends ScopedComponent {

    public volatile MeasurementService service;
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);
    /** When the current screen was last sent. */
    public long lastSent;

    public ServiceClient(MeasurementRuntime runtime) {
        super(runtime);
    }

    public void initialize() {
        // Set before reconnect(), which checks for the worker thread and so throws when
        // initialize() is called elsewhere.
        initialized = true;
        reconnect();
    }

    public void disconnect() {
        checkOnWorkerThread();
        service = null;
    }

    public void reconnect() {
        checkOnWorkerThread();
        if (service == null) {
            // Each reconnect builds a new UploadService and UploadProvider, so a restart begins
            // from fresh ones.
            service = new zzic(new UploadService(runtime, new UploadProvider()));
            log().verbose.log("Connected to local measurement service");
        }
    }

    /** Drops the service; with now, connects again at once, else on the next execute(). */
    public void restart(boolean now) {
        disconnect();
        if (now) {
            reconnect();
        }
    }

    /**
     * Asks the service for the app instance id, which value, the preferences and the engine keep.
     */
    public void requestValue(AtomicReference<String> value) {
        execute(() -> {
            // Runs at once on the worker; buildAppInfo(false) sends the previously stored instance
            // id without DMA consent, and the reply then replaces it in the preferences and the
            // engine.
            value.set(service.getAppInstanceId(buildAppInfo(false)));
            prefs().appInstanceId.set(value.get());
            runtime.engine.setAppInstanceId(value.get());
        });
    }

    public AppInfo buildAppInfo(boolean withDmaConsent) {
        // The DMA string is read from the stored preference only when asked for, else null is
        // passed.
        return new AppInfo(context().getPackageName(), prefs().appInstanceId.get(), withDmaConsent ? prefs().preferences().getString("dma_consent_settings", null) : null);
    }

    /** Runs task once connected, connecting first where needed. */
    public void execute(Runnable task) {
        checkOnWorkerThread();
        if (service == null) {
            reconnect();
        }
        // The task runs synchronously on the worker; there is no queue of pending tasks.
        task.run();
    }

    public void markSent() {
        lastSent = System.currentTimeMillis();
    }

    public boolean isRemote() {
        // False for the local zzic that reconnect() installs, and false when nothing is connected.
        return service != null && !(service instanceof zzic);
    }

    public MeasurementUtils utils() {
        return runtime.utils;
    }
}
