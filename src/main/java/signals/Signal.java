package signals;

/** A signal, of the caller's own type. */
public interface Signal {
}
