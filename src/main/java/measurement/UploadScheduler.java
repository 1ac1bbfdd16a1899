/*
 * Holds only its UploadService and defines no other state or behaviour.
 */
package measurement;

/** Schedules the upload service's uploads. */
public class UploadScheduler {

    public final UploadService service;

    public UploadScheduler(UploadService service) {
        this.service = service;
    }
}
