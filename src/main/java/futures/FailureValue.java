/*
 * Wraps the throwable that a BaseFuture failed with, kept in its value field.
 */
package futures;

/** The value of a future that failed. */
public final class FailureValue {

    public final Throwable cause;

    public FailureValue(Throwable cause) {
        this.cause = cause;
    }
}
