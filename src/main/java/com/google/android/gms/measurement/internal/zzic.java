/*
 * Serves measurement calls in the app's own process. Every call that carries an AppInfo first
 * stores it in the UploadService's map by app id. Setters then post a logging task or a
 * user-property delivery to the scheduler. getAppInstanceId and getTriggerUris answer on the
 * calling thread, and getTriggerUris reads the app's stored trigger URIs and then deletes them.
 */
package com.google.android.gms.measurement.internal;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.tasks.TaskRunnable;
import measurement.AppInfo;
import measurement.MeasurementService;
import measurement.PendingDelivery;
import measurement.TriggerUri;
import measurement.UploadService;

/**
 * The local measurement service, in the app's own process. It remembers each app's last AppInfo
 * and hands work to its UploadService (a) on the worker.
 */
public final class zzic implements MeasurementService {

    public final UploadService a;

    public zzic(UploadService a) {
        this.a = a;
    }

    private void remember(AppInfo appInfo) {
        // Keyed by appId, so a later call for the same app replaces the earlier AppInfo.
        a.appInfos.put(appInfo.appId, appInfo);
    }

    /** Logs what the service was told, as a task of its UploadService (job 15). */
    private void record(String message, Object first, Object second) {
        a.scheduler().post(new TaskRunnable(a, () -> a.log().verbose.logValues(message, first, second)));
    }

    @Override
    public void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) {
        // This call has no AppInfo, so nothing is remembered; the name and class are logged
        // together as name (class).
        record("Current screen of " + packageName, screenId, screenName + " (" + screenClass + ")");
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters, AppInfo appInfo) {
        remember(appInfo);
        record("Default event parameters", appInfo.appId, parameters);
    }

    @Override
    public void setUserProperty(PendingDelivery.Property property, AppInfo appInfo) {
        remember(appInfo);
        a.scheduler().post(new TaskRunnable(6, this, new PendingDelivery(appInfo.appId, property)));
    }

    @Override
    public void setConsent(AppInfo appInfo) {
        remember(appInfo);
        record("DMA consent", appInfo.appId, appInfo.dmaConsent);
    }

    @Override
    public String getAppInstanceId(AppInfo appInfo) {
        remember(appInfo);
        // Without an instance id, a random UUID with its dashes removed (32 hex characters) is
        // returned and not stored, so repeated calls give different ids.
        return appInfo.appInstanceId != null ? appInfo.appInstanceId : UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public List<TriggerUri> getTriggerUris(AppInfo appInfo) {
        remember(appInfo);
        final List<TriggerUri> triggers = new ArrayList<>();
        final String[] appId = { appInfo.appId };
        try (Cursor cursor = a.database.writableDatabase().rawQuery("SELECT trigger_uri, source, timestamp_millis FROM trigger_uris WHERE app_id = ?", appId)) {
            while (cursor.moveToNext()) {
                triggers.add(new TriggerUri(cursor.getString(0), cursor.getInt(1), cursor.getLong(2)));
            }
        }
        // Deletes the app's rows after reading them, so the triggers just returned do not come
        // back from a later call.
        a.database.writableDatabase().delete("trigger_uris", "app_id = ?", appId);
        return triggers;
    }
}
