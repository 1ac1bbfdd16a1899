package access;

/** Marks a future whose failure is kept readable in its value (futures.BaseFuture). */
public interface FailureAccess {
}
