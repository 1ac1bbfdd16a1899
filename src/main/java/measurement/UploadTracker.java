/*
 * Holds only its UploadService and defines no other state or behaviour.
 */
package measurement;

/** Tracks the upload service's uploads. */
public class UploadTracker {

    public final UploadService service;

    public UploadTracker(UploadService service) {
        this.service = service;
    }
}
