package events;

/** An event, of the caller's own type. */
public interface Event {
}
