/*
 * execute() only calls engine.refreshTcfData(), and the delay is kept public so that
 * TcfPrefListener can pass it to schedule().
 */
package measurement;

/** Refreshes the engine's TCF data, delay milliseconds after the app's TCF preferences change. */
public class TcfHandler extends DelayedAction {

    private final AnalyticsEngine engine;
    public final int delay;

    public TcfHandler(AnalyticsEngine engine, MeasurementRuntime runtime, int delay) {
        super(engine);
        this.engine = engine;
        this.delay = delay;
    }

    @Override
    public void execute() {
        engine.refreshTcfData();
    }
}
