/*
 * Reads tokens from optional Callable sources, turning a missing source or a thrown exception into
 * null.
 */
package helpers;

import android.util.Log;

import java.util.concurrent.Callable;

/** The current tokens of a request's token sources; null where a source is missing or fails. */
public final class RequestTokens {

    public static String primaryToken(Callable<String> source) {
        return token(source, "sign-in");
    }

    public static String secondaryToken(Callable<String> source) {
        return token(source, "app check");
    }

    private static String token(Callable<String> source, String kind) {
        try {
            // A null source gives null without logging; only a failing call logs a warning.
            return source == null ? null : source.call();
        } catch (Exception e) {
            Log.w("StorageUtil", "Unable to get " + kind + " token", e);
            return null;
        }
    }
}
