/*
 * A ScopedComponent bound to the measurement runtime; it adds nothing of its own beyond
 * construction.
 */
package core;

import measurement.MeasurementRuntime;
import measurement.ScopedComponent;

/** Answers questions about the current session from the measurement preferences. */
public class SessionHelper extends ScopedComponent {

    public SessionHelper(MeasurementRuntime runtime) {
        super(runtime);
    }
}
