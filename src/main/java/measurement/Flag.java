/*
 * A mutable setting whose value every thread reads directly, since the field is volatile.
 */
package measurement;

/** A setting of the measurement code; value may be changed while it runs. */
public class Flag {

    public volatile Object value;

    public Flag(Object value) {
        this.value = value;
    }

    /** The value for an app id; every app shares it. */
    public Object get(Object appId) {
        return value;
    }
}
