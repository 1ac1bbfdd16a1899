/*
 * Built with a method, a URL and an optional body, then filled in by perform(). On any HTTP reply,
 * error codes included, perform() sets responseCode and responseBody. On an I/O failure it sets
 * exception. Callers read these fields, since perform() returns nothing.
 */
package network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request to the storage server. perform() keeps the response code and body, or the
 * exception, for the caller.
 */
public class StorageRequest {

    private final String method;
    private final String url;
    private final byte[] body;
    public int responseCode;
    public byte[] responseBody;
    public Exception exception;

    public StorageRequest(String method, String url, byte[] body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void perform(Context context, String token, String appCheckToken) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Every request names the app's package, and the two token headers are added only for
            // non-null tokens.
            connection.setRequestProperty("X-Package-Name", context.getPackageName());
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (appCheckToken != null) {
                connection.setRequestProperty("X-App-Check", appCheckToken);
            }
            if (body != null) {
                connection.setDoOutput(true);
                // try-with-resources closes the request stream before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null and then
            // leaves an empty body. A 401 still yields responseCode 401 with no exception.
            try (InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(bytes);
                }
                responseBody = bytes.toByteArray();
            }
        } catch (IOException e) {
            // Only IOException is kept, and fields set before the failure stay as they were, so a
            // refused connection leaves responseCode 0 and responseBody null; other exceptions
            // propagate.
            exception = e;
        }
    }
}
