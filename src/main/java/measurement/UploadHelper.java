/*
 * Adds nothing to UploadComponent; its constructor still counts it on the service.
 */
package measurement;

/** Prepares the upload payloads. */
public class UploadHelper extends UploadComponent {

    public UploadHelper(UploadService service) {
        super(service);
    }
}
