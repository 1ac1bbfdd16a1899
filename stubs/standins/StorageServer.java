package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the storage server, on a free local port: PUT or POST stores the body under its
 * path, GET returns it (404 when absent), DELETE removes it; a request without a sign-in token
 * gets 401. It keeps the tokens it last saw.
 */
public class StorageServer implements AutoCloseable {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer server;
    public volatile String lastToken;
    public volatile String lastAppCheckToken;

    public StorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastToken = exchange.getRequestHeaders().getFirst("Authorization");
            lastAppCheckToken = exchange.getRequestHeaders().getFirst("X-App-Check");
            final String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int code = 200;
            // Any Authorization value passes, so only a missing header gives 401, and the App
            // Check header is recorded but never checked, unlike a real server that validates its
            // tokens.
            if (lastToken == null) {
                code = 401;
            } else if (exchange.getRequestMethod().matches("PUT|POST")) {
                objects.put(path, exchange.getRequestBody().readAllBytes());
            } else if (exchange.getRequestMethod().equals("DELETE")) {
                code = objects.remove(path) != null ? 200 : 404;
            } else if (objects.containsKey(path)) {
                body = objects.get(path);
            } else {
                code = 404;
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
