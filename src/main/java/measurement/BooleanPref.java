/*
 * Writes one boolean preference under a fixed key, fetching the SharedPreferences from its
 * supplier at each call so the store may be opened after this object is built.
 */
package measurement;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A boolean kept under key. */
public class BooleanPref {

    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public BooleanPref(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public void store(boolean value) {
        preferences.get().edit().putBoolean(key, value).apply();
    }
}
