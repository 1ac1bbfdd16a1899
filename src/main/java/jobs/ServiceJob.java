/*
 * Carries a bundle and an AppInfo and, when run, passes them to the client's service as the
 * default event parameters, on whichever thread runs it.
 */
package jobs;

import android.os.Bundle;

import measurement.AppInfo;
import measurement.ServiceClient;

/** Work for the client's service about an app. Kind 13 sends the default event parameters. */
public class ServiceJob implements Runnable {

    private final ServiceClient client;
    private final AppInfo appInfo;
    private final Bundle bundle;

    public ServiceJob(ServiceClient client, AppInfo appInfo, Bundle bundle, int kind) {
        this.client = client;
        this.appInfo = appInfo;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        client.service.setDefaultEventParameters(bundle, appInfo);
    }
}
