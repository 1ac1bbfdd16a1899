/*
 * A checked exception carrying a message and an optional cause.
 */
package errors;

/** A request that failed or got no answer. */
public class RequestException extends Exception {

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
