/*
 * Gives engine-side code the runtime's app identity, which throws until start-up sets it.
 */
package measurement;

public class EngineComponent extends ScopedComponent {

    public EngineComponent(MeasurementRuntime runtime) {
        super(runtime);
    }

    public AppIdentity appIdentity() {
        return runtime.getIdentity();
    }
}
