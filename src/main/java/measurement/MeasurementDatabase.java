/*
 * Opens the upload side's database lazily and creates its two tables the first time this object
 * opens it. setUp() and writableDatabase() both go through ensureOpen(), so callers need not open
 * it first.
 */
package measurement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The upload side's SQLite database ("measurement.db"). */
public class MeasurementDatabase extends UploadComponent {

    private SQLiteDatabase database;

    public MeasurementDatabase(UploadService service) {
        super(service);
    }

    @Override
    protected void setUp() {
        ensureOpen();
    }

    public void ensureOpen() {
        if (database == null) {
            database = context().openOrCreateDatabase("measurement.db", Context.MODE_PRIVATE, null);
            // IF NOT EXISTS lets an existing file be reopened without error; trigger_uris has no
            // key, so the same URI can be stored twice, while user_properties keeps one row per
            // app id and name.
            database.execSQL("CREATE TABLE IF NOT EXISTS trigger_uris (app_id TEXT, trigger_uri TEXT, source INTEGER, timestamp_millis INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS user_properties (app_id TEXT, name TEXT, origin TEXT, set_timestamp INTEGER, value TEXT, PRIMARY KEY (app_id, name))");
        }
    }

    public boolean isUsable() {
        return database != null && database.isOpen();
    }

    public SQLiteDatabase writableDatabase() {
        ensureOpen();
        return database;
    }

    /** Gives back the space of deleted rows. */
    public void cleanUp() {
        // SQLite refuses VACUUM inside a transaction, so this must be called outside one.
        writableDatabase().execSQL("VACUUM");
    }
}
