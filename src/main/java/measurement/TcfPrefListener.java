/*
 * Reacts to every preference change but schedules engine.tcfHandler only for keys that start with
 * IABTCF_, using that handler's own delay.
 */
package measurement;

import android.content.SharedPreferences;

/** Schedules the engine's TCF handler when an IABTCF_ key of the default preferences changes. */
public class TcfPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Must be assigned before a matching change arrives, because the schedule call dereferences
     * it.
     */
    public AnalyticsEngine engine;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A null key, which the platform can send after clear(), schedules nothing.
        if (key != null && key.startsWith("IABTCF_")) {
            engine.tcfHandler.schedule(engine.tcfHandler.delay);
        }
    }
}
