/*
 * Holds the app's identifiers. initialize reads the package name from the context, and
 * initIdentity reads the app ids from the runtime's manifest meta-data, so each one stays null
 * until its loader has run.
 */
package measurement;

/**
 * The app's ids: its package, and the gmp and AdMob app ids from the manifest meta-data
 * (google_app_id, com.google.android.gms.ads.APPLICATION_ID).
 */
public class AppIdentity extends ScopedComponent {

    public long lastResetTime;
    public String storedId;
    public long initialValue;
    public String adMobAppId;
    private String packageName;
    private String gmpAppId;

    public AppIdentity(MeasurementRuntime runtime) {
        super(runtime);
        // Adds itself to the runtime's expectedComponents count.
        runtime.expectedComponents++;
    }

    public void initialize() {
        packageName = context().getPackageName();
    }

    public void initIdentity() {
        final android.os.Bundle metaData = runtime.config.metaData();
        gmpAppId = metaData.getString("google_app_id");
        adMobAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    public String appPackageName() {
        return packageName;
    }

    public String gmpAppId() {
        checkInitialized();
        return gmpAppId;
    }

    public void onIdChanged() {
        // Records the wall-clock time of the change and logs storedId as it stands.
        lastResetTime = System.currentTimeMillis();
        log().verbose.logValue("App id changed", storedId);
    }
}
