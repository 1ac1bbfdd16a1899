package app.tasks;

import measurement.AnalyticsEngine;
import measurement.AppIdentity;
import measurement.AppInfo;
import measurement.AuxComponent;
import measurement.Config;
import measurement.ConsentSettings;
import measurement.ConsentState;
import measurement.ConsentType;
import measurement.DelayedAction;
import measurement.DmaConsent;
import measurement.EngineComponent;
import measurement.EventInterceptor;
import measurement.EventLog;
import measurement.Flag;
import measurement.Flags;
import measurement.LifecycleTracker;
import measurement.LocalStore;
import measurement.LogChannel;
import measurement.LongPref;
import measurement.MeasurementDatabase;
import measurement.MeasurementPrefs;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.PendingDelivery;
import measurement.RuntimeConfig;
import measurement.Scheduler;
import measurement.ScopedComponent;
import measurement.ScreenInfo;
import measurement.ServiceClient;
import measurement.ServiceConnectionHandler;
import measurement.ServiceTask;
import measurement.SessionTracker;
import measurement.StringPref;
import measurement.TcfHandler;
import measurement.TcfPrefListener;
import measurement.TriggerCallback;
import measurement.TriggerReceiver;
import measurement.TriggerTask;
import measurement.TriggerUri;
import measurement.UploadFilter;
import measurement.UploadHelper;
import measurement.UploadPolicy;
import measurement.UploadProvider;
import measurement.UploadScheduler;
import measurement.UploadService;
import measurement.UploadState;
import measurement.UploadTracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.internal.measurement.zzdw;
import com.google.android.gms.internal.measurement.zzpn;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzic;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run() and toString(); values 0 through 23 have dedicated cases and any
     * other value runs the batching default branch.
     */
    public final int type;
    /**
     * Payload whose type depends on type; the field is final, but the object it points to may be
     * mutated by a branch, as the DelayedAction in case 4 is.
     */
    public final Object argument;
    /**
     * Left non-final because the default branch replaces it with each next task pulled from the
     * dispatcher, so a re-dispatched instance resumes with the task that was fetched but not yet
     * run.
     */
    public Object target;

    /**
     * Takes its values in (type, argument, target) order; the other three-value overload takes
     * (target, argument, type), so a caller must match the order of the overload it picks or each
     * branch will cast the wrong object.
     */
    public TaskRunnable(int type, Object argument, Object target) {
        this.type = type;
        this.argument = argument;
        this.target = target;
    }
    /**
     * Always type 15: when run, runnable is queued on service's pending tasks.
     */
    public TaskRunnable(UploadService service, Runnable runnable) {

        type = 15;
        target = service;
        argument = runnable;
    }

    /**
     * Same three fields with target first; because the int moves position, swapping the two Object
     * arguments still compiles and silently swaps what each branch casts.
     */
    public TaskRunnable(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }


    @Override
    public void run() {
        switch (type) {
            // Opens an overflow menu that was posted earlier: the menu callback is told the menu
            // changed, then the popup is shown if the anchor view is attached to a window.
            case 0: {
                final menu.MenuModel menuModel = ((OverflowPresenter) argument).menuModel;
                if (menuModel != null) {
                    final callbacks.MenuCallback callback = menuModel.callback;
                    if (callback != null) {
                        callback.onMenuChanged();
                    }
                }
                // A view without a window token is detached, so nothing is shown against it;
                // pendingOpen is still cleared below, so the open request is dropped rather than
                // kept for later.
                final View menuView = ((OverflowPresenter) argument).menuView;
                if (menuView != null && menuView.getWindowToken() != null) {
                    final menu.MenuPopup popup = ((OverflowPopup) target);
                    final boolean showing = popup.isShowing();
                    // An already visible popup is just recorded; a hidden one is shown at offset
                    // 0,0 and recorded when it has an anchor view, otherwise it is neither shown
                    // nor recorded.
                    if (showing) {
                        ((OverflowPresenter) argument).overflowPopup = ((OverflowPopup) target);
                    } else if (popup.anchorView != null) {
                        popup.showPopup(0, 0, false, false);
                        ((OverflowPresenter) argument).overflowPopup = ((OverflowPopup) target);
                    }
                }
                ((OverflowPresenter) argument).pendingOpen = null;
                break;
            }
            // Drains the queue only when it holds items, so an empty queue costs no drain call.
            case 1:
                if (!((core.PendingQueue) target).items.isEmpty()) {
                    ((core.PendingQueue) target).drain();
                }
                break;
            // Binder arrival for an IPC connection; the work is in onConnected.
            case 2:
                onConnected();
                break;
            // Timeout for one outstanding IPC request, identified by the id held in the
            // PendingRequest passed as argument.
            case 3: {
                final ipc.IpcConnection connection = ((ipc.IpcConnection) target);
                final int requestId = ((ipc.PendingRequest) argument).id;
                // Lookup and removal happen under the connection's lock; if the id is no longer in
                // pendingRequests because it was finished earlier, the timeout does nothing.
                synchronized (connection) {
                    final ipc.PendingRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new errors.RequestException("Timed out waiting for response", null));
                        // After the request is removed and failed, releaseIfIdle is given the
                        // chance to act on a connection that may have nothing left in flight.
                        connection.releaseIfIdle();
                    }
                }
                break;
            }
            case 4: {
                ((ScopedComponent) target).checkScheduler();
                // Work is not done on the main thread; the task re-posts itself through scheduler() and
                // runs there instead.
                if (threads.ThreadChecks.isMainThread()) {
                    ((ScopedComponent) target).scheduler().post(this);
                    break;
                }
                // Reading and clearing scheduledTime before execute makes each scheduling run the
                // action at most once: a task whose time was already 0 exits without executing,
                // and a second run of this same task without a new schedule also sees 0.
                final boolean value = ((DelayedAction) argument).scheduledTime != 0L;
                ((DelayedAction) argument).scheduledTime = 0L;
                if (value) {
                    ((DelayedAction) argument).execute();
                    break;
                }
                break;
            }
            // Full startup of the measurement runtime on its worker thread: builds the core
            // components, initializes them in a fixed order, then resolves consent, registers
            // listeners, checks app ids, starts collection and uploads, and finally marks
            // initialization done.
            case 5: {
                final MeasurementRuntime runtime = (MeasurementRuntime) argument;
                final RuntimeConfig runtimeConfig = (RuntimeConfig) target;
                final Scheduler scheduler = runtime.scheduler;
                MeasurementRuntime.requireActive(scheduler);
                scheduler.checkOnWorkerThread();
                // Aux component, identity, local store and service client are created and attached
                // to runtime before utils, prefs and identity run their second-stage init, so
                // those init steps can reach the new components through runtime.
                final AuxComponent auxComponent = new AuxComponent(runtime);
                auxComponent.setUp();
                runtime.auxComponent = auxComponent;
                final long initialValue = runtimeConfig.initialValue;
                final AppIdentity identity = new AppIdentity(runtime);
                // The new identity starts with no stored id and zero reset time, and takes
                // initialValue from the runtime config before initialize() runs.
                identity.lastResetTime = 0L;
                identity.storedId = null;
                identity.initialValue = initialValue;
                identity.initialize();
                runtime.appIdentity = identity;
                final LocalStore localStore = new LocalStore(runtime);
                localStore.initialize();
                runtime.localStore = localStore;
                final ServiceClient serviceClient = new ServiceClient(runtime);
                serviceClient.initialize();
                runtime.serviceClient = serviceClient;
                final MeasurementUtils utils = runtime.utils;
                // Utils, prefs and identity each throw IllegalStateException if already
                // initialized, so running this branch twice on one runtime fails here; each
                // successful init increments initializedComponents, which is compared with
                // expectedComponents further down.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.initUtils();
                utils.runtime.initializedComponents.incrementAndGet();
                utils.initialized = true;
                final MeasurementPrefs prefs = runtime.prefs;
                if (prefs.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                prefs.initPreferences();
                prefs.runtime.initializedComponents.incrementAndGet();
                prefs.initialized = true;
                final AppIdentity createdIdentity = runtime.appIdentity;
                if (createdIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                createdIdentity.initIdentity();
                createdIdentity.runtime.initializedComponents.incrementAndGet();
                createdIdentity.initialized = true;
                final EventLog log = runtime.log;
                MeasurementRuntime.requireActive(log);
                final LogChannel info = log.info;
                // Logs a fixed version value and the adb command that turns on verbose logging.
                info.logValue("App measurement initialized, version", 106000L);
                MeasurementRuntime.requireActive(log);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                final String packageName = identity.appPackageName();
                // The debug-mode hint is printed only when no custom app id is set; it shows how
                // to turn debug mode off when the package already matches the configured debug
                // package, otherwise how to turn it on for this package name.
                if (TextUtils.isEmpty(runtime.customAppId)) {
                    String message;
                    if (utils.isDebugPackage(packageName, runtime.config.debugPackage)) {
                        MeasurementRuntime.requireActive(log);
                        message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    }
                    else {
                        MeasurementRuntime.requireActive(log);
                        message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + packageName;
                    }
                    info.log(message);
                }
                MeasurementRuntime.requireActive(log);
                log.debug.log("Debug-level message logging enabled");
                final int expectedComponents = runtime.expectedComponents;
                final AtomicInteger initializedComponents = runtime.initializedComponents;
                // A count mismatch is logged as an error but does not stop startup; started is set
                // true either way.
                if (expectedComponents != initializedComponents.get()) {
                    MeasurementRuntime.requireActive(log);
                    log.error.logValues("Not all components initialized", expectedComponents, initializedComponents.get());
                }
                runtime.started = true;

                // Second phase on the same runtime; initParams may be null, and each use of it
                // below checks it and its zzg bundle for null first.
                final zzdw initParams = ((RuntimeConfig) target).initParams;
                final Scheduler workerScheduler = runtime.scheduler;
                MeasurementRuntime.requireActive(workerScheduler);
                workerScheduler.checkOnWorkerThread();
                // The trigger broadcast receiver is registered only when zzpn.zza(), the
                // triggerRegistration flag and triggerSupport() == 1 all hold; it is registered
                // with RECEIVER_EXPORTED so the broadcast may come from another app.
                final boolean flagSupported = zzpn.zza();
                final MeasurementUtils runtimeUtils = runtime.utils;
                final Config config = runtime.config;
                if (flagSupported && config.isEnabled(null, Flags.triggerRegistration)) {
                    MeasurementRuntime.requireInitialized(runtimeUtils);
                    runtimeUtils.checkOnWorkerThread();
                    if (runtimeUtils.triggerSupport() == 1L) {
                        runtimeUtils.checkOnWorkerThread();
                        final IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        final MeasurementRuntime receiverRuntime = runtimeUtils.runtime;
                        final TriggerReceiver receiver = new TriggerReceiver(receiverRuntime, 0);
                        compat.ContextHelper.registerReceiver(runtimeUtils.context(), receiver, intentFilter, Context.RECEIVER_EXPORTED);
                        runtimeUtils.log().debug.log("Registered app receiver");
                    }
                }
                final MeasurementPrefs runtimePrefs = runtime.prefs;
                MeasurementRuntime.requireInitialized(runtimePrefs);
                // consent starts as the stored settings and is replaced below when manifest or
                // init-bundle consent wins.
                ConsentSettings consent = runtimePrefs.consentSettings();
                // A result of UNINITIALIZED from manifestConsent is treated below as no manifest
                // value for that storage type.
                final ConsentState adStorage = config.manifestConsent("google_analytics_default_allow_ad_storage", false);
                final ConsentState analyticsStorage = config.manifestConsent("google_analytics_default_allow_analytics_storage", false);
                final ConsentState uninitialized = ConsentState.UNINITIALIZED;
                final ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                final long startTime = runtime.startTime;
                final AnalyticsEngine engine = runtime.engine;
                ConsentSettings manifestConsent;
                // Labeled block: manifestConsent ends non-null in two cases, manifest storage
                // values with source -10 or init-bundle consent with source 30 that has at least
                // one set state; every other path sets it to null.
                consentResolved: {
                    // Manifest values are used when at least one of the two is set and
                    // canOverride(-10, stored source) allows it, the stored source reading as 100
                    // when none is saved; otherwise the fallback rules below run.
                    if (adStorage == uninitialized && analyticsStorage == uninitialized
                            || !ConsentSettings.canOverride(-10, runtimePrefs.preferences().getInt("consent_source", 100))) {
                        noConsentChange: {
                            if (!TextUtils.isEmpty(runtime.getIdentity().gmpAppId())) {
                                final int source = consent.source;
                                // With a GMP app id and a stored consent source of 0, 10, 30 or
                                // 40, a bare ConsentSettings(-10) is applied directly with false
                                // as the third argument, and no replacement consent is kept for
                                // setConsent.
                                if (source == 0 || source == 30 || source == 10 || source == 30 || source == 30 || source == 40) {
                                    MeasurementRuntime.requireReady(engine);
                                    engine.applyConsent(new ConsentSettings(-10), startTime, false);
                                    break noConsentChange;
                                }
                            }
                            // Without a GMP app id, consent from the init bundle is considered
                            // when the stored source allows source 30 to override it.
                            if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && initParams != null && initParams.zzg != null
                                    && ConsentSettings.canOverride(30, runtimePrefs.preferences().getInt("consent_source", 100))) {
                                manifestConsent = ConsentSettings.fromBundle(30, initParams.zzg);
                                // Reaching the end of the states means every one was
                                // UNINITIALIZED, which falls through to a null manifestConsent;
                                // hitting any other state keeps the bundle consent. With two
                                // entries where only the second is set, the loop stops on the
                                // second and the consent is kept.
                                final Iterator iterator = manifestConsent.states.values().iterator();
                                do {
                                    if (!iterator.hasNext()) {
                                        break noConsentChange;
                                    }
                                } while (iterator.next() == ConsentState.UNINITIALIZED);
                                break consentResolved;
                            }
                        }
                        manifestConsent = null;
                    } else {
                        // The map holds just the two storage types, so other consent types are
                        // absent from these settings rather than stored as UNINITIALIZED.
                        final EnumMap<ConsentType, ConsentState> enumMap = new EnumMap<ConsentType, ConsentState>(ConsentType.class);
                        enumMap.put(ConsentType.AD_STORAGE, adStorage);
                        enumMap.put(analyticsType, analyticsStorage);
                        manifestConsent = new ConsentSettings(enumMap, -10);
                    }
                }
                // A winning manifest or bundle consent is applied with true as the third argument
                // and also becomes the value handed to setConsent; otherwise setConsent receives
                // the stored settings.
                if (manifestConsent != null) {
                    MeasurementRuntime.requireReady(engine);
                    engine.applyConsent(manifestConsent, startTime, true);
                    consent = manifestConsent;
                }
                MeasurementRuntime.requireReady(engine);
                engine.setConsent(consent);
                runtimePrefs.checkOnWorkerThread();
                // The stored DMA consent source decides whether manifest or bundle DMA values may
                // override; with nothing stored, the settings are parsed from null.
                final int dmaSource = DmaConsent.parse(runtimePrefs.preferences().getString("dma_consent_settings", null)).source;
                final ConsentState adPersonalization = config.manifestConsent("google_analytics_default_allow_ad_personalization_signals", true);
                final EventLog runtimeLog = runtime.log;
                // Ad personalization from the manifest is logged here and is not used by the DMA
                // branches below.
                if (adPersonalization != uninitialized) {
                    MeasurementRuntime.requireActive(runtimeLog);
                    runtimeLog.verbose.logValue("Default ad personalization consent from Manifest", adPersonalization);
                }
                final ConsentState adUserData = config.manifestConsent("google_analytics_default_allow_ad_user_data", true);
                // Three exclusive DMA paths: a manifest ad-user-data value that may override the
                // stored source; else, with a GMP app id and stored source 0 or 30, a DMA consent
                // built from a null Boolean at source -10; else the init-bundle route.
                if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                    MeasurementRuntime.requireReady(engine);
                    final EnumMap<ConsentType, ConsentState> enumMap3 = new EnumMap<ConsentType, ConsentState>(ConsentType.class);
                    enumMap3.put(ConsentType.AD_USER_DATA, adUserData);
                    engine.applyDmaConsent(new DmaConsent(enumMap3, -10, null, null), true);
                }
                else if (!TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    MeasurementRuntime.requireReady(engine);
                    engine.applyDmaConsent(new DmaConsent((Boolean) null, -10, null, null), true);
                }
                else {
                    dmaFromBundle: {
                        // Bundle DMA consent is applied when there is no GMP app id, the bundle is
                        // present and source 30 may override; as with storage consent, it is
                        // skipped when every state is UNINITIALIZED.
                        if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && initParams != null && initParams.zzg != null
                                && ConsentSettings.canOverride(30, dmaSource)) {
                            final DmaConsent bundleConsent = DmaConsent.fromBundle(30, initParams.zzg);
                            final Iterator iterator = bundleConsent.states.values().iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break dmaFromBundle;
                                }
                            } while (iterator.next() == ConsentState.UNINITIALIZED);
                            MeasurementRuntime.requireReady(engine);
                            engine.applyDmaConsent(bundleConsent, true);
                        }
                    }
                    // Separately from the DMA result, allow_personalized_ads is set as a user
                    // property from the bundle when no personalization value is stored and the
                    // bundle yields a non-null Boolean, using initParams.zze as origin.
                    if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && initParams != null && initParams.zzg != null
                            && runtimePrefs.adPersonalization.get() == null) {
                        final Boolean allowPersonalized = DmaConsent.personalizationFrom(initParams.zzg);
                        if (allowPersonalized != null) {
                            MeasurementRuntime.requireReady(engine);
                            final String origin = initParams.zze;
                            final String personalizedValue = allowPersonalized.toString();
                            // getClass() only dereferences the clock so a null clock fails here;
                            // the timestamp itself is System.currentTimeMillis().
                            engine.clock().getClass();
                            engine.setUserProperty(origin, "allow_personalized_ads", personalizedValue, false, System.currentTimeMillis());
                        }
                    }
                }
                final Boolean tcfEnabled = config.manifestFlag("google_analytics_tcf_data_enabled");
                // TCF handling is on unless the manifest flag is explicitly false; an absent flag
                // returns null and counts as enabled.
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementRuntime.requireActive(runtimeLog);
                    runtimeLog.debug.log("TCF client enabled.");
                    MeasurementRuntime.requireReady(engine);
                    engine.checkOnWorkerThread();
                    engine.log().debug.log("Register tcfPrefChangeListener.");
                    // Handler and listener are created once per engine; a later run reuses the
                    // existing listener object when registering it with the default preferences.
                    if (engine.prefListener == null) {
                        final MeasurementRuntime engineRuntime = engine.runtime;
                        engine.tcfHandler = new TcfHandler(engine, engineRuntime, 1);
                        final TcfPrefListener listener = new TcfPrefListener();
                        listener.engine = engine;
                        engine.prefListener = listener;
                    }
                    engine.prefs().defaultPreferences().registerOnSharedPreferenceChangeListener(engine.prefListener);
                    MeasurementRuntime.requireReady(engine);
                    engine.refreshTcfData();
                }
                final LongPref firstOpenTime = runtimePrefs.firstOpenTime;
                // First open is written when the stored value is 0, meaning never recorded; later
                // starts leave it alone unless the app-id change path below rewrites it to
                // startTime.
                if (firstOpenTime.read() == 0L) {
                    MeasurementRuntime.requireActive(runtimeLog);
                    runtimeLog.verbose.logValue("Persisting first open", startTime);
                    firstOpenTime.write(startTime);
                }
                MeasurementRuntime.requireReady(engine);
                final SessionTracker tracker = engine.sessionTracker;
                // A session that is still tracked but expired has its cached session in prefs set
                // to null.
                if (tracker.isTracking() && tracker.isExpired()) {
                    final MeasurementPrefs trackerPrefs = tracker.runtime.prefs;
                    MeasurementRuntime.requireInitialized(trackerPrefs);
                    trackerPrefs.cachedSession.set(null);
                }
                uploadSetup: {
                    // When uploading is impossible but measurement is enabled, this path logs each
                    // missing permission or disabled component and the overall failure; it changes
                    // no state and skips the app-id, collection and service steps.
                    if (!runtime.canUpload()) {
                        if (runtime.isMeasurementEnabled()) {
                            MeasurementRuntime.requireInitialized(runtimeUtils);
                            if (!runtimeUtils.hasPermission("android.permission.INTERNET")) {
                                MeasurementRuntime.requireActive(runtimeLog);
                                runtimeLog.error.log("App is missing INTERNET permission");
                            }
                            if (!runtimeUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementRuntime.requireActive(runtimeLog);
                                runtimeLog.error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            final Context context = runtime.context;
                            // Receiver and service registration checks are skipped for instant
                            // apps and when config.isPackageSide() is true.
                            if (!packages.PackageWrappers.of(context).isInstantApp() && !config.isPackageSide()) {
                                if (!MeasurementUtils.isReceiverEnabled(context)) {
                                    MeasurementRuntime.requireActive(runtimeLog);
                                    runtimeLog.error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!MeasurementUtils.isServiceEnabled(context)) {
                                    MeasurementRuntime.requireActive(runtimeLog);
                                    runtimeLog.error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            MeasurementRuntime.requireActive(runtimeLog);
                            runtimeLog.error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        final boolean noGmpAppId = TextUtils.isEmpty(runtime.getIdentity().gmpAppId());
                        final StringPref appInstanceId = runtimePrefs.appInstanceId;
                        // The id comparison is skipped when both the GMP and AdMob app ids are
                        // empty; otherwise the stored ids are compared and then overwritten with
                        // the current ones.
                        appIdCheck: {
                            if (noGmpAppId) {
                                final AppIdentity currentIdentity = runtime.getIdentity();
                                currentIdentity.checkInitialized();
                                if (TextUtils.isEmpty(currentIdentity.adMobAppId)) {
                                    break appIdCheck;
                                }
                            }
                            runtime.checkReady();
                            final String gmpAppId = runtime.getIdentity().gmpAppId();
                            runtimePrefs.checkOnWorkerThread();
                            final String storedGmpAppId = runtimePrefs.preferences().getString("gmp_app_id", null);
                            final AppIdentity currentIdentity = runtime.getIdentity();
                            currentIdentity.checkInitialized();
                            final String adMobAppId = currentIdentity.adMobAppId;
                            runtimePrefs.checkOnWorkerThread();
                            // When appIdsChanged reports a change between current and stored ids,
                            // every preference in this file is wiped except measurement_enabled,
                            // local data is cleared, the service connection is restarted, first
                            // open is reset to startTime and the app instance id is cleared.
                            if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, adMobAppId, runtimePrefs.preferences().getString("admob_app_id", null))) {
                                MeasurementRuntime.requireActive(runtimeLog);
                                runtimeLog.info.log("Rechecking which service to use due to a GMP App Id change");
                                runtimePrefs.checkOnWorkerThread();
                                runtimePrefs.checkOnWorkerThread();
                                Boolean measurementEnabled;
                                // contains() is checked first because getBoolean's default of true
                                // would otherwise turn a missing key into a stored true after the
                                // clear.
                                if (runtimePrefs.preferences().contains("measurement_enabled")) {
                                    measurementEnabled = runtimePrefs.preferences().getBoolean("measurement_enabled", true);
                                }
                                else {
                                    measurementEnabled = null;
                                }
                                // clear() also removes gmp_app_id and admob_app_id, which are
                                // written back with the current ids right after this block.
                                final SharedPreferences.Editor edit = runtimePrefs.preferences().edit();
                                edit.clear();
                                edit.apply();
                                if (measurementEnabled != null) {
                                    runtimePrefs.checkOnWorkerThread();
                                    final SharedPreferences.Editor edit2 = runtimePrefs.preferences().edit();
                                    edit2.putBoolean("measurement_enabled", measurementEnabled);
                                    edit2.apply();
                                }
                                MeasurementRuntime.requireReady(runtime.localStore);
                                runtime.localStore.clear();
                                runtime.serviceClient.disconnect();
                                runtime.serviceClient.reconnect();
                                firstOpenTime.write(startTime);
                                appInstanceId.set(null);
                            }
                            // The current ids are stored on every pass through this block, so the
                            // next start compares against them.
                            final String newGmpAppId = runtime.getIdentity().gmpAppId();
                            runtimePrefs.checkOnWorkerThread();
                            final SharedPreferences.Editor edit3 = runtimePrefs.preferences().edit();
                            edit3.putString("gmp_app_id", newGmpAppId);
                            edit3.apply();
                            final AppIdentity latestIdentity = runtime.getIdentity();
                            latestIdentity.checkInitialized();
                            final String newAdMobAppId = latestIdentity.adMobAppId;
                            runtimePrefs.checkOnWorkerThread();
                            final SharedPreferences.Editor edit4 = runtimePrefs.preferences().edit();
                            edit4.putString("admob_app_id", newAdMobAppId);
                            edit4.apply();
                        }
                        // Without analytics storage consent the app instance id is cleared before
                        // it is handed to the engine, so the engine receives null.
                        if (!runtimePrefs.consentSettings().isGranted(analyticsType)) {
                            appInstanceId.set(null);
                        }
                        MeasurementRuntime.requireReady(engine);
                        engine.setAppInstanceId(appInstanceId.get());
                        MeasurementRuntime.requireInitialized(runtimeUtils);
                        // Loading the remote config class by name tells whether that library is
                        // present; when it is missing and active rollouts are stored, a warning is
                        // logged and the rollouts are cleared.
                        try {
                            runtimeUtils.context().getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        }
                        catch (ClassNotFoundException ex) {
                            final StringPref activeRollouts = runtimePrefs.activeRollouts;
                            if (!TextUtils.isEmpty(activeRollouts.get())) {
                                MeasurementRuntime.requireActive(runtimeLog);
                                runtimeLog.warning.log("Remote config removed with active feature rollouts");
                                activeRollouts.set(null);
                            }
                        }
                        // With neither a GMP nor an AdMob app id, the rest of upload setup,
                        // including collection start, lifecycle reset and service requests, is
                        // skipped.
                        if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId())) {
                            final AppIdentity currentIdentity = runtime.getIdentity();
                            currentIdentity.checkInitialized();
                            if (TextUtils.isEmpty(currentIdentity.adMobAppId)) {
                                break uploadSetup;
                            }
                        }
                        final boolean enabled = runtime.isMeasurementEnabled();
                        final SharedPreferences sharedPreferences = runtimePrefs.sharedPreferences;
                        // The deferred-collection flag is written when there is no preference file
                        // or no stored value and the manifest does not deactivate collection; it
                        // is set to the opposite of isMeasurementEnabled().
                        if (sharedPreferences == null || !sharedPreferences.contains("deferred_analytics_collection")) {
                            final Boolean deactivated = config.manifestFlag("firebase_analytics_collection_deactivated");
                            if (deactivated == null || !deactivated) {
                                runtimePrefs.setCollectionDeferred(!enabled);
                            }
                        }
                        if (enabled) {
                            MeasurementRuntime.requireReady(engine);
                            engine.startCollection();
                        }
                        final LifecycleTracker lifecycleTracker = runtime.lifecycleTracker;
                        MeasurementRuntime.requireReady(lifecycleTracker);
                        lifecycleTracker.activityState.reset();
                        // requestValue gets a fresh AtomicReference that this branch does not
                        // keep, so any value placed in it is not read here.
                        runtime.getServiceClient().requestValue(new AtomicReference<>());
                        final ServiceClient client = runtime.getServiceClient();
                        // Default event parameters are turned into a Bundle and sent to the
                        // service in a type 13 ServiceJob together with AppInfo built with false.
                        final Bundle bundle = runtimePrefs.defaultEventParams.toBundle();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        final AppInfo appInfo = client.buildAppInfo(false);
                        client.execute(new jobs.ServiceJob(client, appInfo, bundle, 13));
                    }
                }
                // Same gates as the receiver registration above; when they pass, trigger
                // processing starts on a new plain thread, not on the worker scheduler.
                if (zzpn.zza() && config.isEnabled(null, Flags.triggerRegistration)) {
                    MeasurementRuntime.requireInitialized(runtimeUtils);
                    runtimeUtils.checkOnWorkerThread();
                    if (runtimeUtils.triggerSupport() == 1L) {
                        MeasurementRuntime.requireReady(engine);
                        final TriggerTask triggerTask = new TriggerTask(engine, 0);
                        new Thread(triggerTask).start();
                    }
                }
                // initDone is stored last, after every earlier step has completed without
                // throwing.
                runtimePrefs.initDone.store(true);
                break;
            }
            // Routes a pending delivery to processCleared when its property has no current value
            // and to processSet otherwise; both paths require a non-null appId and are skipped
            // when no AppInfo exists for it.
            case 6:
                ((zzic) argument).a.ensureReady();
                if (((PendingDelivery) target).property.currentValue() == null) {
                    UploadService uploadService = ((zzic) argument).a;
                    PendingDelivery delivery = ((PendingDelivery) target);
                    uploadService.getClass();
                    final String appId = delivery.appId;
                    checks.Checks.checkNotNull(appId);
                    final AppInfo appInfo = uploadService.appInfoFor(appId);
                    if (appInfo != null) {
                        uploadService.processCleared(delivery, appInfo);
                    }
                } else {
                    UploadService uploadService = ((zzic) argument).a;
                    PendingDelivery delivery = ((PendingDelivery) target);
                    uploadService.getClass();
                    final String appId = delivery.appId;
                    checks.Checks.checkNotNull(appId);
                    final AppInfo appInfo = uploadService.appInfoFor(appId);
                    if (appInfo != null) {
                        uploadService.processSet(delivery, appInfo);
                    }
                }
                break;
            // Queues new trigger URIs on Android 11 (API level R) and later; on older versions the
            // list is ignored and nothing is processed.
            case 7: {
                AnalyticsEngine engine = (AnalyticsEngine) target;
                List list = (List) argument;
                engine.checkOnWorkerThread();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray sparseArray = engine.prefs().triggerTimestamps();
                    for (TriggerUri trigger : (List<TriggerUri>) list) {
                        // A trigger is skipped when its source already has a stored timestamp at
                        // or after its own. Example: with 1000 stored for source 3, a trigger
                        // stamped 900 or 1000 is skipped and one stamped 1100 is queued.
                        if (sparseArray.contains(trigger.source) && (Long) sparseArray.get(trigger.source) >= trigger.timestamp) {
                            continue;
                        }
                        engine.pendingTriggers().add(trigger);
                    }
                    // processTriggers runs even when nothing new was added.
                    engine.processTriggers();
                }
                break;
            }
            // Replaces the stored id; onIdChanged fires when a previous non-null id differs from
            // the new one. Example: null to "a" is silent, "a" to "a" is silent, "a" to "b" fires,
            // and "a" to null also fires because equals(null) is false.
            case 8: {
                EngineComponent engine = (AnalyticsEngine) target;
                String id = (String) argument;
                AppIdentity identity = engine.appIdentity();
                String previousId = identity.storedId;
                boolean changed = previousId != null && !previousId.equals(id);
                identity.storedId = id;
                if (changed) {
                    engine.appIdentity().onIdChanged();
                    break;
                }
                break;
            }
            // Answers a session-id request: an id is sent only when analytics storage consent is
            // granted, the session has not expired at the current time and the stored id is
            // non-zero; in every other case the receiver is sent null.
            case 9: {
                core.SessionHelper sessionHelper = ((AnalyticsEngine) argument).sessionHelper();
                Long sessionId;
                if (!sessionHelper.prefs().consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    sessionHelper.log().trace.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementPrefs sessionPrefs = sessionHelper.prefs();
                    sessionHelper.clock().getClass();
                    if (!sessionPrefs.isSessionExpired(System.currentTimeMillis()) && sessionHelper.prefs().sessionId.read() != 0L) {
                        sessionId = sessionHelper.prefs().sessionId.read();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementUtils utils = ((AnalyticsEngine) argument).runtime.utils;
                    MeasurementRuntime.requireInitialized(utils);
                    utils.sendLong((zzdo) target, sessionId);
                    break;
                }
                zzdo receiver = (zzdo) target;
                try {
                    // A RemoteException from the null reply is logged, not rethrown.
                    receiver.zza(null);
                } catch (RemoteException e) {
                    EventLog log = ((AnalyticsEngine) argument).runtime.log;
                    MeasurementRuntime.requireActive(log);
                    log.error.logValue("getSessionId failed with exception", e);
                }
                break;
            }
            // Forwards the Boolean held in target to setEnabled with true as the second argument.
            case 10:
                ((AnalyticsEngine) argument).setEnabled((Boolean) target, true);
                break;
            // Stores the proposed DMA consent only if its source may override the stored one; a
            // rejected proposal is logged with its source and nothing else happens.
            case 11: {
                MeasurementPrefs consentPrefs = ((AnalyticsEngine) argument).prefs();
                DmaConsent proposed = (DmaConsent) target;
                consentPrefs.checkOnWorkerThread();
                consentPrefs.checkOnWorkerThread();
                // With nothing stored, parsing null gives the baseline whose source canOverride
                // compares against.
                DmaConsent stored = DmaConsent.parse(consentPrefs.preferences().getString("dma_consent_settings", null));
                if (ConsentSettings.canOverride(proposed.source, stored.source)) {
                    SharedPreferences.Editor edit5 = consentPrefs.preferences().edit();
                    edit5.putString("dma_consent_settings", proposed.serialized);
                    edit5.apply();
                    EventLog log = ((AnalyticsEngine) argument).log();
                    log.verbose.logValue("Setting DMA consent(FE)", proposed);
                    ServiceClient client = ((AnalyticsEngine) argument).serviceClient();
                    client.checkOnWorkerThread();
                    client.checkInitialized();
                    // A local client, or a remote service reporting version 241200 or higher, gets
                    // a ServiceTask; an older remote service is restarted with false instead.
                    if (!client.isRemote() || client.utils().serviceVersion() >= 241200) {
                        ServiceClient client2 = ((AnalyticsEngine) argument).serviceClient();
                        client2.checkOnWorkerThread();
                        client2.checkInitialized();
                        client2.execute(new ServiceTask(client2, 1));
                    } else {
                        ((AnalyticsEngine) argument).serviceClient().restart(false);
                    }
                    break;
                }
                EventLog log = ((AnalyticsEngine) argument).log();
                log.info.logValue("Lower precedence consent source ignored, proposed source", proposed.source);
                break;
            }
            // Installs or clears the event interceptor: null clears it, the same proxy may be set
            // again, and a different proxy is passed to checkState with the condition that no
            // interceptor is set yet.
            case 12: {
                final AnalyticsEngine engine = ((AppMeasurementDynamiteService) argument).a.engine;
                MeasurementRuntime.requireReady(engine);
                final RemoteProxy remoteProxy = (RemoteProxy) target;
                engine.checkOnWorkerThread();
                engine.checkInitialized();
                if (remoteProxy != null) {
                    final EventInterceptor current = engine.interceptor;
                    if (remoteProxy != current) {
                        checks.Checks.checkState("EventInterceptor already set.", current == null);
                    }
                }
                engine.interceptor = remoteProxy;
                break;
            }
            // Sends the current screen to the connected service; with no service the failure is
            // logged and nothing is retried here.
            case 13: {
                final MeasurementService service = ((ServiceClient) argument).service;
                if (service == null) {
                    ((ServiceClient) argument).log().error.log("Failed to send current screen to service");
                    return;
                }
                // markSent runs after setCurrentScreen returns; a RemoteException skips it and is
                // logged.
                try {
                    final ScreenInfo screenInfo = (ScreenInfo) target;
                    // A null ScreenInfo is sent as screen id 0 with null name and class, along
                    // with the package name.
                    if (screenInfo == null) {
                        service.setCurrentScreen(0L, null, null, ((ServiceClient) argument).context().getPackageName());
                    } else {
                        service.setCurrentScreen(screenInfo.screenId, screenInfo.screenName, screenInfo.screenClass, ((ServiceClient) argument).context().getPackageName());
                    }
                    ((ServiceClient) argument).markSent();
                }
                catch (RemoteException ex2) {
                    ((ServiceClient) argument).log().error.logValue("Failed to send current screen to the service", ex2);
                }
                break;
            }
            // Handles a service disconnect on the worker thread; a bound service is dropped and a
            // reconnect starts, and a second disconnect for the same client finds service null and
            // does nothing.
            case 14: {
                ServiceClient client = ((ServiceConnectionHandler) argument).client;
                ComponentName componentName = (ComponentName) target;
                client.checkOnWorkerThread();
                if (client.service != null) {
                    client.service = null;
                    client.log().verbose.logValue("Disconnected from device MeasurementService", componentName);
                    client.checkOnWorkerThread();
                    client.reconnect();
                }
                break;
            }
            // Queues runnable on the upload service's pending list, creating the list on first
            // use, then asks the service to run its pending work.
            case 15: {
                ((UploadService) target).ensureReady();
                UploadService uploadService = ((UploadService) target);
                Runnable runnable = ((Runnable) argument);
                uploadService.scheduler().checkOnWorkerThread();
                if (uploadService.pendingTasks == null) {
                    uploadService.pendingTasks = new ArrayList<>();
                }
                uploadService.pendingTasks.add(runnable);
                ((UploadService) target).runPending();
                return;
            }
            // Two-phase upload service start on the worker thread: each component is built,
            // prepared and stored on the service, then the database is cleaned, stale trigger URIs
            // removed, the first run time recorded and uploads started.
            case 16: {
                UploadService uploadService = (UploadService) argument;
                uploadService.scheduler().checkOnWorkerThread();
                uploadService.uploadScheduler = new UploadScheduler(uploadService);
                MeasurementDatabase database = new MeasurementDatabase(uploadService);
                database.prepare();
                uploadService.database = database;
                Config uploadConfig = uploadService.config();
                UploadProvider provider = uploadService.provider;
                checks.Checks.checkNotNull(provider);
                // The service's provider must be non-null; it is copied into the config before the
                // remaining components are prepared.
                uploadConfig.provider = provider;
                UploadState uploadState = new UploadState(uploadService);
                uploadState.prepare();
                uploadService.uploadState = uploadState;
                UploadHelper uploadHelper = new UploadHelper(uploadService);
                uploadHelper.prepare();
                uploadService.helper = uploadHelper;
                UploadFilter uploadFilter = new UploadFilter(uploadService);
                uploadFilter.prepare();
                uploadService.filter = uploadFilter;
                UploadPolicy uploadPolicy = new UploadPolicy(uploadService);
                uploadPolicy.prepare();
                uploadService.policy = uploadPolicy;
                uploadService.tracker = new UploadTracker(uploadService);
                // A mismatch between expectedCount and initializedCount is logged; initialized is
                // still set true.
                if (uploadService.expectedCount != uploadService.initializedCount) {
                    EventLog log = uploadService.log();
                    log.error.logValues("Not all upload components initialized", uploadService.expectedCount, uploadService.initializedCount);
                }
                uploadService.initialized = true;
                UploadService startedService = ((UploadService) argument);
                startedService.scheduler().checkOnWorkerThread();
                MeasurementDatabase prunedDatabase = startedService.database;
                UploadService.checkDatabase(prunedDatabase);
                prunedDatabase.cleanUp();
                MeasurementDatabase triggerDatabase = startedService.database;
                UploadService.checkDatabase(triggerDatabase);
                triggerDatabase.checkOnWorkerThread();
                triggerDatabase.ensureOpen();
                // Stale trigger rows are removed when the database is usable and the
                // staleTriggerUriAge flag is non-zero; a zero flag turns the cleanup off.
                if (triggerDatabase.isUsable()) {
                    Flag maxAge = Flags.staleTriggerUriAge;
                    if ((Long) maxAge.get(null) != 0L) {
                        SQLiteDatabase sqLiteDatabase = triggerDatabase.writableDatabase();
                        triggerDatabase.clock().getClass();
                        // Rows within maxAge of now in either direction are kept. Example with a
                        // max age of 3000: a row stamped 5000 ms before now gives abs(-5000) =
                        // 5000 > 3000 and is deleted, while a row 2000 ms ahead gives 2000 and
                        // stays.
                        int delete = sqLiteDatabase.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[] { String.valueOf(System.currentTimeMillis()), String.valueOf(maxAge.get(null)) });
                        if (delete > 0) {
                            EventLog log = triggerDatabase.log();
                            log.verbose.logValue("Deleted stale trigger uris. rowsDeleted", delete);
                        }
                    }
                }
                // The first run time is written once, when the stored value is still 0.
                if (startedService.uploadState.firstRunTime.read() == 0L) {
                    LongPref firstRunTime = startedService.uploadState.firstRunTime;
                    startedService.clock().getClass();
                    firstRunTime.write(System.currentTimeMillis());
                }
                startedService.startUploads();
                return;
            }
            // Completion handler for a trigger-registration future: a failure is unwrapped and
            // passed to the callback's onFailure, and success updates engine state and resumes
            // trigger processing.
            case 17: {
                final Future future = (Future) target;
                if (future instanceof access.FailureAccess) {
                    final futures.BaseFuture baseFuture = (futures.BaseFuture) future;
                    baseFuture.getClass();
                    if (baseFuture instanceof futures.TrustedFuture) {
                        final Object value = baseFuture.value;
                        if (value instanceof futures.FailureValue) {
                            ((futures.FailureValue) value).getClass();
                        }
                    }
                }
                // An ExecutionException passes its cause to onFailure, while a RuntimeException or
                // Error is passed as it is; every failure path returns without touching engine
                // state.
                try {
                    concurrency.FutureUtils.getDone((Future) target);
                }
                catch (ExecutionException ex3) {
                    ((TriggerCallback) argument).onFailure(ex3.getCause());
                    return;
                }
                catch (RuntimeException exception) {
                    ((TriggerCallback) argument).onFailure(exception);
                    return;
                }
                catch (Error error) {
                    ((TriggerCallback) argument).onFailure(error);
                    return;
                }
                TriggerCallback callback = (TriggerCallback) argument;
                callback.engine.checkOnWorkerThread();
                // With triggerSuccessTracking on, success is recorded, registering cleared,
                // retryLevel reset to 1, the URI logged and processing resumed; with it off,
                // registering is cleared and processing resumed before the log line.
                if (callback.engine.config().isEnabled(null, Flags.triggerSuccessTracking)) {
                    callback.recordSuccess();
                    AnalyticsEngine engine = callback.engine;
                    engine.registering = false;
                    engine.retryLevel = 1;
                    EventLog log = engine.log();
                    String uri = callback.trigger.uri;
                    log.debug.logValue("Successfully registered trigger URI", uri);
                    callback.engine.processTriggers();
                } else {
                    AnalyticsEngine engine = callback.engine;
                    engine.registering = false;
                    engine.processTriggers();
                    EventLog log = callback.engine.log();
                    String uri = callback.trigger.uri;
                    log.debug.logValue("registerTriggerAsync ran. uri", uri);
                }
                return;
            }
            // Runs a storage request with two tokens derived from fields of the storage component
            // and with the app instance's context, after ensureActive on that instance.
            case 18: {
                final network.StorageRequest request = (network.StorageRequest) target;
                final String primaryToken = helpers.RequestTokens.primaryToken(((com.google.firebase.storage.C_2) argument).q);
                final String secondaryToken = helpers.RequestTokens.secondaryToken(((com.google.firebase.storage.C_2) argument).r);
                final appcore.AppInstance appInstance = ((com.google.firebase.storage.C_2) argument).l.b.a;
                appInstance.ensureActive();
                request.perform(appInstance.context, primaryToken, secondaryToken);
                break;
            }
            // Removes the connectivity network callback; type 20 removes a broadcast receiver from
            // the monitor's context instead.
            case 19:
                ((monitor.ConnectivityMonitor) argument).connectivityManager.unregisterNetworkCallback((connectivity.ConnectivityCallback) target);
                break;
            case 20:
                ((monitor.ConnectivityMonitor) argument).context.unregisterReceiver((connectivity.ConnectivityReceiver) target);
                break;
            // Doubles an adaptive limit with compare-and-set: if value no longer equals the
            // current that was read, another thread changed it and nothing is written or logged.
            // Example: 8 becomes 16. If doubling overflows to a negative long, Math.max keeps
            // current, so the set writes the same value and still logs.
            case 21: {
                final limits.IncreaseRequest request = (limits.IncreaseRequest) target;
                final long current = request.current;
                final long max = Math.max(current * 2L, current);
                final limits.AdaptiveLimit limit = request.limit;
                if (limit.value.compareAndSet(current, max)) {
                    final Logger logger = limits.AdaptiveLimit.logger;
                    logger.log(Level.WARNING, "Increased {0} to {1}", new Object[] { limit.name, max });
                    break;
                }
                break;
            }
            // Passes the event in target to the hub's handle; type 23 swaps the roles, with the
            // hub in target receiving the signal in argument.
            case 22:
                ((events.EventHub) argument).handle((events.Event) target);
                break;
            case 23:
                ((events.EventHub) target).receive((signals.Signal) argument);
                break;
            default: {
                // Runs queued tasks in a batch; after 16 tasks the worker re-dispatches itself if the delegate asks for it.
                int count = 0;
                // Each exception from a task goes to the shared handler, so one failing task does
                // not end the batch; a null next task ends the run. Example with 20 queued and
                // dispatch needed: tasks 1 to 16 run, the 17th is fetched into target, count
                // reaches 16, the loop exits and this instance is re-dispatched to start with task
                // 17.
                do {
                    try {
                        ((Runnable) target).run();
                    } catch (Throwable t) {
                        failures.ExceptionHandling.handle(helpers.DefaultContext.instance, t);
                    }
                    final dispatch.BoundedDispatcher dispatcher = (dispatch.BoundedDispatcher) argument;
                    final Runnable next = dispatcher.nextTask();
                    if (next == null) {
                        return;
                    }
                    target = next;
                } while (++count < 16 || !((dispatch.BoundedDispatcher) argument).delegate.isDispatchNeeded());
                final dispatch.BoundedDispatcher dispatcher = (dispatch.BoundedDispatcher) argument;
                dispatcher.delegate.dispatch(dispatcher, this);
                return;
            }
        }
    }

    @Override
    public String toString() {
        // For type 17 the standard description of this object gets one extra value entry holding
        // the callback, linked at the tail of the builder's list; other types use Object's
        // toString.
        switch (type) {
            case 17:
                final text.ToStringBuilder builder = checks.Checks.describe(this);
                final TriggerCallback callback = (TriggerCallback) argument;
                final ValueEntry entry = new ValueEntry();
                builder.tail.next = entry;
                builder.tail = entry;
                entry.value = callback;
                return builder.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Completes an IPC connection when the service binder arrives, all under the connection lock:
     * a null binder fails the connection, otherwise the binder is wrapped in a RemoteProxy, state
     * is set to 2 and a ConnectionTask is queued on the client's executor.
     */
    private final void onConnected() {
        final ipc.IpcConnection connection = (ipc.IpcConnection) target;
        final IBinder binder = (IBinder) argument;
        synchronized (connection) {
            if (binder == null) {
                connection.fail(0, "Null service connection");
                return;
            }
            try {
                connection.messenger = new RemoteProxy(binder);
                connection.state = 2;
                connection.client.executor.execute(new ipc.ConnectionTask(connection, 0));
            } catch (RemoteException ex) {
                connection.fail(0, ex.getMessage());
            }
        }
    }

}
