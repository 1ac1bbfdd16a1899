/*
 * Adds nothing to UploadComponent; its constructor still counts it on the service.
 */
package measurement;

/** Limits what is uploaded and when. */
public class UploadPolicy extends UploadComponent {

    public UploadPolicy(UploadService service) {
        super(service);
    }
}
