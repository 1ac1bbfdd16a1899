/*
 * Opens its private "measurement.upload" file only in setUp(). firstRunTime reads the preferences
 * through a supplier, and that supplier yields null until prepare() has run.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** The upload side's own preferences ("measurement.upload"). */
public class UploadState extends UploadComponent {

    private SharedPreferences preferences;
    public final LongPref firstRunTime = new LongPref(() -> preferences, "first_run_time");

    public UploadState(UploadService service) {
        super(service);
    }

    @Override
    protected void setUp() {
        preferences = context().getSharedPreferences("measurement.upload", Context.MODE_PRIVATE);
    }
}
