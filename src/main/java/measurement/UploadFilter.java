/*
 * Adds nothing to UploadComponent; its constructor still counts it on the service.
 */
package measurement;

/** Decides which data is uploaded. */
public class UploadFilter extends UploadComponent {

    public UploadFilter(UploadService service) {
        super(service);
    }
}
