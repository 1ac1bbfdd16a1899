/*
 * The calls a measurement service takes from the client, each naming the app through an AppInfo or
 * a package name. setCurrentScreen alone declares RemoteException; the others declare no checked
 * exception.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/** The measurement service that a ServiceClient hands the app's data to. */
public interface MeasurementService {

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;

    void setDefaultEventParameters(Bundle parameters, AppInfo appInfo);

    void setUserProperty(PendingDelivery.Property property, AppInfo appInfo);

    /** appInfo carries the stored DMA consent. */
    void setConsent(AppInfo appInfo);

    String getAppInstanceId(AppInfo appInfo);

    /** Hands over the app's trigger URIs, which the service then forgets. */
    List<TriggerUri> getTriggerUris(AppInfo appInfo);
}
