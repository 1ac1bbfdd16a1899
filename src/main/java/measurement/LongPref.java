/*
 * Reads and writes one long preference, getting the SharedPreferences from its supplier at each
 * call so it may be built before the store opens.
 */
package measurement;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A long kept under key; 0 while unset. */
public class LongPref {

    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public LongPref(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long read() {
        return preferences.get().getLong(key, 0L);
    }

    public void write(long value) {
        preferences.get().edit().putLong(key, value).apply();
    }
}
