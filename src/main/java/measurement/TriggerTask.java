/*
 * run() only posts to the engine's scheduler. There, inside client.execute, it asks the client's
 * service for trigger URIs using the client's app info, then passes that result and the engine to
 * job 7.
 */
package measurement;

/**
 * Fetches the app's trigger URIs from the service and hands them to the engine (job 7). Kind 0
 * is the only kind.
 */
public class TriggerTask implements Runnable {

    private final AnalyticsEngine engine;

    public TriggerTask(AnalyticsEngine engine, int kind) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.scheduler().post(() -> {
            final ServiceClient client = engine.serviceClient();
            client.execute(() -> new app.tasks.TaskRunnable(7, client.service.getTriggerUris(client.buildAppInfo(false)), engine).run());
        });
    }
}
