/*
 * Shared flag defaults: the two trigger switches start on, and the stale-trigger age is 30 days,
 * 2,592,000,000 ms, kept long by the 30L because that product exceeds the int range.
 */
package measurement;

public final class Flags {

    public static final Flag triggerRegistration = new Flag(true);
    public static final Flag triggerSuccessTracking = new Flag(true);
    /** Trigger URIs older or newer than now by more than this many milliseconds are deleted; 0 keeps all. */
    public static final Flag staleTriggerUriAge = new Flag(30L * 24 * 60 * 60 * 1000);
}
