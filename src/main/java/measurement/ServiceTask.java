/*
 * Sends the stored DMA consent through the client's current service; it calls the service
 * directly, so one must already be connected when run() is called.
 */
package measurement;

/** Work for the client's service. Kind 1 sends the stored DMA consent. */
public class ServiceTask implements Runnable {

    private final ServiceClient client;

    public ServiceTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public void run() {
        client.service.setConsent(client.buildAppInfo(true));
    }
}
