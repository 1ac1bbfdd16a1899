/*
 * Pairs a limit with the value it had when the request was made, both fixed at construction.
 */
package limits;

/** Asks to raise limit from current, the value it had when asked. */
public class IncreaseRequest {

    public final AdaptiveLimit limit;
    public final long current;

    public IncreaseRequest(AdaptiveLimit limit, long current) {
        this.limit = limit;
        this.current = current;
    }
}
