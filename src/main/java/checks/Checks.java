/*
 * Precondition helpers: checkNotNull returns a non-null argument or throws, checkState throws
 * IllegalStateException with the message when state is false, and describe starts a builder named
 * after the object's class.
 */
package checks;

public final class Checks {

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static void checkState(String message, boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    public static text.ToStringBuilder describe(Object object) {
        return new text.ToStringBuilder(object.getClass().getSimpleName());
    }
}
