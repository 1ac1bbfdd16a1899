/*
 * Reads and writes one string preference, fetching the store from its supplier on each call, and
 * can expand a stored JSON object into a Bundle.
 */
package measurement;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.function.Supplier;

/** A string kept under key; setting null removes it. */
public class StringPref {

    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public StringPref(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        return preferences.get().getString(key, null);
    }

    public void set(String value) {
        preferences.get().edit().putString(key, value).apply();
    }

    /** The value read as a JSON object of strings; empty when unset or unreadable. */
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        final String value = get();
        if (value != null) {
            try {
                // Text that is not a JSON object, such as "abc", throws here and leaves the bundle
                // empty.
                final JSONObject json = new JSONObject(value);
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    final String name = keys.next();
                    // getString coerces numbers and booleans to text, so {"a":1} gives a = "1".
                    bundle.putString(name, json.getString(name));
                }
            } catch (JSONException e) {
                // Clearing makes sure a failure never returns only part of the entries.
                bundle.clear();
            }
        }
        return bundle;
    }
}
