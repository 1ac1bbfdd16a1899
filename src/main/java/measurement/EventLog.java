/*
 * Six log channels for the runtime's components, each writing at a fixed Android log level.
 */
package measurement;

import android.util.Log;

public class EventLog {

    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    /**
     * trace writes at the same VERBOSE level as verbose.
     */
    public final LogChannel trace = new LogChannel(Log.VERBOSE);
}
