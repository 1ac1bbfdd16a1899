/*
 * An immutable record of app id, instance id and DMA consent; with a null instance id, zzic
 * returns a new random id.
 */
package measurement;

/** What the service is told about the app with each call; appId is its package name. */
public class AppInfo {

    public final String appId;
    public final String appInstanceId;
    public final String dmaConsent;

    public AppInfo(String appId, String appInstanceId, String dmaConsent) {
        this.appId = appId;
        this.appInstanceId = appInstanceId;
        this.dmaConsent = dmaConsent;
    }
}
