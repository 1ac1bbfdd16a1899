/*
 * Reports a throwable on the calling thread to its uncaught handler, which falls back to the
 * thread's group when none is set.
 */
package failures;

public final class ExceptionHandling {

    /** Hands the throwable to the current thread's uncaught exception handler. */
    public static void handle(helpers.DefaultContext context, Throwable throwable) {
        final Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }
}
