/*
 * Carries one user property toward the upload side, tagged with its app id. Every field is final,
 * so a changed or cleared property is sent as a new instance rather than by editing this one.
 */
package measurement;

/** A user property on its way to the upload side of appId. */
public class PendingDelivery {

    public final String appId;
    public final Property property;

    public PendingDelivery(String appId, Property property) {
        this.appId = appId;
        this.property = property;
    }

    public static class Property {

        public final String name;
        public final String value;
        public final String origin;
        public final long time;

        public Property(String name, String value, String origin, long time) {
            this.name = name;
            this.value = value;
            this.origin = origin;
            this.time = time;
        }

        /** Null once the property is cleared. */
        public String currentValue() {
            return value;
        }
    }
}
