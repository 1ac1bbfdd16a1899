/*
 * Defines no members besides the single shared instance constant.
 */
package time;

/** The wall clock: its time is System.currentTimeMillis(). */
public final class DefaultClock {

    public static final DefaultClock instance = new DefaultClock();
}
