/*
 * Building a part raises expectedCount, and prepare() raises initializedCount only after setUp()
 * returns, so equal counts mean every part was prepared; a throwing setUp() leaves its part
 * uncounted.
 */
package measurement;

/**
 * A part of an UploadService that its start-up prepares. Each one built and each one prepared is
 * counted on the service.
 */
public class UploadComponent extends ScopedComponent {

    protected final UploadService service;

    public UploadComponent(UploadService service) {
        super(service.runtime);
        this.service = service;
        service.expectedCount++;
    }

    public void prepare() {
        setUp();
        service.initializedCount++;
    }

    protected void setUp() {
    }
}
