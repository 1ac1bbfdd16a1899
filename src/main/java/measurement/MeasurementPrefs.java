/*
 * Gives typed access to the measurement preferences file and to the app's default preferences.
 * Each pref field reads the file through this::preferences at every call, so the fields can be
 * built before initPreferences() opens the file, but none may be used before it. It also decodes
 * the stored consent, the per-source trigger times and whether the current session has run out.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Map;

/**
 * The measurement preferences ("measurement.prefs"), and the app's default preferences where
 * TCF data is kept.
 */
public class MeasurementPrefs extends ScopedComponent {

    /** Sessions end this long after they start. */
    /** Followed by a trigger source, the key of that source's last registered trigger time. */
    public static final String TRIGGER_TIME = "trigger_time_";
    /**
     * 30 minutes, that is 1,800,000 ms.
     */
    private static final long SESSION_LENGTH = 30 * 60 * 1000L;

    public SharedPreferences sharedPreferences;
    public final StringPref adPersonalization = new StringPref(this::preferences, "allow_personalized_ads");
    public final LongPref firstOpenTime = new LongPref(this::preferences, "first_open_time");
    public final StringPref cachedSession = new StringPref(this::preferences, "cached_session");
    public final StringPref appInstanceId = new StringPref(this::preferences, "app_instance_id");
    public final StringPref activeRollouts = new StringPref(this::preferences, "active_rollouts");
    public final StringPref defaultEventParams = new StringPref(this::preferences, "default_event_parameters");
    public final BooleanPref initDone = new BooleanPref(this::preferences, "init_done");
    /** The current session's id: its start in seconds, 0 while there is none. */
    public final LongPref sessionId = new LongPref(this::preferences, "session_id");

    public MeasurementPrefs(MeasurementRuntime runtime) {
        super(runtime);
        // Counts this component toward the runtime's expected start-up total.
        runtime.expectedComponents++;
    }

    public void initPreferences() {
        sharedPreferences = context().getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences preferences() {
        return sharedPreferences;
    }

    public SharedPreferences defaultPreferences() {
        // packageName + "_preferences" is the file that the platform's default shared preferences
        // use.
        return context().getSharedPreferences(context().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public ConsentSettings consentSettings() {
        // With nothing stored this gives empty states at source 100, the lowest precedence.
        return ConsentSettings.fromString(preferences().getString("consent_settings", null), preferences().getInt("consent_source", 100));
    }

    public void setCollectionDeferred(boolean deferred) {
        preferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** The timestamp of the last trigger registered for each source. */
    public SparseArray<Long> triggerTimestamps() {
        final SparseArray<Long> timestamps = new SparseArray<>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            if (entry.getKey().startsWith(TRIGGER_TIME)) {
                // E.g. the key "trigger_time_7" yields source 7; the suffix must be an integer and
                // the value a stored long, or the parse or the cast throws.
                timestamps.put(Integer.parseInt(entry.getKey().substring(TRIGGER_TIME.length())), (Long) entry.getValue());
            }
        }
        return timestamps;
    }

    public boolean isSessionExpired(long now) {
        // The id is in seconds, so it is scaled to ms: id 1000 means a start at 1,000,000 ms, and
        // at now 2,800,000 the gap is exactly 30 minutes, which counts as expired. With no session
        // the id is 0, so any present-day clock value counts as expired.
        return now - sessionId.read() * 1000L >= SESSION_LENGTH;
    }
}
