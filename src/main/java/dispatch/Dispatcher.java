/*
 * BoundedDispatcher forwards isDispatchNeeded to its delegate and dispatches its workers there.
 */
package dispatch;

/** Runs tasks somewhere; the caller implements the one a BoundedDispatcher hands its workers to. */
public abstract class Dispatcher {

    public abstract boolean isDispatchNeeded();

    public abstract void dispatch(BoundedDispatcher context, Runnable task);
}
