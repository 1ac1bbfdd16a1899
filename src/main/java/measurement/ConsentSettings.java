/*
 * Keeps a set of consent states with the precedence of the source that set them, and converts them
 * to and from bundles and a short string form. fromBundle() and statesFrom() read "granted" and
 * "denied" values, serialize() and fromString() round-trip one character per ConsentType, and
 * canOverride() decides whether new settings may replace stored ones.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * Consent states with the source that set them. The lower a source, the higher its precedence:
 * -10 is the manifest, 30 the init-params bundle, 100 nothing stored.
 */
public class ConsentSettings {

    /**
     * Indexed by ConsentState ordinal, so UNINITIALIZED maps to '-', DENIED to '0' and GRANTED to
     * '1'.
     */
    private static final String STATES = "-01";

    public final int source;
    public final EnumMap<ConsentType, ConsentState> states;

    public ConsentSettings(int source) {
        this(new EnumMap<ConsentType, ConsentState>(ConsentType.class), source);
    }

    public ConsentSettings(EnumMap<ConsentType, ConsentState> states, int source) {
        this.states = states;
        this.source = source;
    }

    public static boolean canOverride(int proposedSource, int storedSource) {
        // Equal or lower source wins: the manifest's -10 may replace the bundle's 30, the bundle's
        // 30 may not replace -10, and a repeat from the same source replaces itself.
        return proposedSource <= storedSource;
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        return new ConsentSettings(statesFrom(bundle, ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE), source);
    }

    static EnumMap<ConsentType, ConsentState> statesFrom(Bundle bundle, ConsentType... types) {
        final EnumMap<ConsentType, ConsentState> states = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            // Every requested type gets an entry; a missing or unrecognised bundle value becomes
            // UNINITIALIZED rather than being left out.
            states.put(type, stateOf(granted(bundle, type.name().toLowerCase())));
        }
        return states;
    }

    /** The bundle's value under key: "granted" is true, "denied" false, anything else null. */
    static Boolean granted(Bundle bundle, String key) {
        final String value = bundle.getString(key);
        return "granted".equals(value) ? Boolean.TRUE : "denied".equals(value) ? Boolean.FALSE : null;
    }

    static ConsentState stateOf(Boolean granted) {
        return granted == null ? ConsentState.UNINITIALIZED : granted ? ConsentState.GRANTED : ConsentState.DENIED;
    }

    /**
     * Parses what serialize() wrote: a character per ConsentType ('-' unset, '0' denied, '1'
     * granted).
     */
    public static ConsentSettings fromString(String serialized, int source) {
        final EnumMap<ConsentType, ConsentState> states = new EnumMap<>(ConsentType.class);
        for (int i = 0; serialized != null && i < serialized.length() && i < ConsentType.values().length; i++) {
            // An unknown character gives indexOf -1, which Math.max clamps to 0, UNINITIALIZED;
            // e.g. "1-0" gives AD_STORAGE GRANTED, ANALYTICS_STORAGE UNINITIALIZED and
            // AD_USER_DATA DENIED, and characters past the third are ignored.
            states.put(ConsentType.values()[i], ConsentState.values()[Math.max(0, STATES.indexOf(serialized.charAt(i)))]);
        }
        return new ConsentSettings(states, source);
    }

    public String serialize() {
        final StringBuilder builder = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            // Types absent from the map write '-', so the string always has one character per
            // ConsentType; e.g. only ANALYTICS_STORAGE DENIED gives "-0-".
            builder.append(STATES.charAt(states.getOrDefault(type, ConsentState.UNINITIALIZED).ordinal()));
        }
        return builder.toString();
    }

    /** Unset counts as granted. */
    public boolean isGranted(ConsentType type) {
        // Both an absent entry, which reads as null, and UNINITIALIZED pass this test.
        return states.get(type) != ConsentState.DENIED;
    }

    @Override
    public String toString() {
        // E.g. source 30 with AD_STORAGE GRANTED alone gives "30:1--".
        return source + ":" + serialize();
    }
}
