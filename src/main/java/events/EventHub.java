/*
 * A caller-implemented sink with one method for each kind of input: events and signals.
 */
package events;

/** Implemented by the caller: where events and signals go. */
public interface EventHub {

    void handle(Event event);

    void receive(signals.Signal signal);
}
