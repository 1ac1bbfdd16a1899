/*
 * Its set-up only flags it initialized, so readiness checks on it pass afterwards.
 */
package measurement;

/** The first component that start-up sets up. */
public class AuxComponent extends ScopedComponent {

    public AuxComponent(MeasurementRuntime runtime) {
        super(runtime);
    }

    public void setUp() {
        initialized = true;
    }
}
