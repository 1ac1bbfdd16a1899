/*
 * Extends consent settings with the DMA fields and fixes their string form once, at construction.
 * parse() reads that form back, fromBundle() reads bundle keys, and toString() returns the stored
 * string.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * DMA consent: the ad_user_data state, with ad personalization and a detail string, as
 * serialized ("source:states:personalization:details") in dma_consent_settings.
 */
public class DmaConsent extends ConsentSettings {

    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentState> states, int source, Boolean personalization, String details) {
        super(states, source);
        // super.toString() calls ConsentSettings' version, not the override below; e.g. source 30,
        // AD_USER_DATA GRANTED, personalization false and no details give "30:--1:false:".
        serialized = super.toString() + ":" + (personalization == null ? "" : personalization) + ":" + (details == null ? "" : details);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean personalization, String details) {
        this(new EnumMap<>(Map.of(ConsentType.AD_USER_DATA, stateOf(adUserData))), source, personalization, details);
    }

    /** Nothing stored parses as source 100. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent((Boolean) null, 100, null, null);
        }
        // The limit of 4 keeps any colons inside the details part; "30:--1:false:" splits into
        // "30", "--1", "false" and an empty details part, which is read back as null.
        final String[] parts = serialized.split(":", 4);
        // The source written in the string replaces the 0 that fromString() is given.
        return new DmaConsent(fromString(parts[1], 0).states, Integer.parseInt(parts[0]),
                parts[2].isEmpty() ? null : Boolean.valueOf(parts[2]), parts[3].isEmpty() ? null : parts[3]);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(statesFrom(bundle, ConsentType.AD_USER_DATA), source, personalizationFrom(bundle), null);
    }

    public static Boolean personalizationFrom(Bundle bundle) {
        return granted(bundle, "ad_personalization");
    }

    @Override
    public String toString() {
        return serialized;
    }
}
