package measurement;

/** Set on the engine by the app to see its events (job 12). */
public interface EventInterceptor {
}
