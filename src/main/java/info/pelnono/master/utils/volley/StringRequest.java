/*
 * Performs one blocking HttpURLConnection exchange in run, meant for a worker thread, then posts
 * the status and body text to the listener through a handler on the main looper. Headers and body
 * must be set before run starts. cancel may come from any thread: it disconnects a running
 * connection, and since the posted callback checks the flag, it also stops delivery when the
 * answer is already queued.
 */
package info.pelnono.master.utils.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request with a string answer. run() does the exchange on the calling thread and hands
 * the result to the listener on the main thread, unless the request was cancelled meanwhile.
 */
public class StringRequest implements Runnable {

    /**
     * Indexed by the method argument, so that must be 0 to 3.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int method;
    private final String url;
    private final RequestListener<String> listener;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private int what;
    /**
     * Both are volatile because cancel reads or writes them from a thread other than the one in
     * run.
     */
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    /**
     * @param method 0 GET, 1 POST, 2 PUT, 3 DELETE
     */
    public StringRequest(int method, String url, RequestListener<String> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The body is sent as JSON in UTF-8.
     */
    public void putBody(String body) {
        this.body = body;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public RequestListener<String> getListener() {
        return listener;
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        int code = -1;
        String answer;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Published before any I/O so cancel can disconnect a connection that is still
            // connecting or reading.
            connection = c;
            c.setRequestMethod(METHODS[method]);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setUseCaches(false);
            c.setRequestProperty("Accept", "application/json");
            // Added after Accept, so a caller's own Accept header replaces the default.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                c.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sends Content-Length and writes the body without
                // buffering it; the length counts UTF-8 bytes, not characters.
                c.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = c.getOutputStream();
                out.write(bytes);
                out.close();
            }
            code = c.getResponseCode();
            // For status 400 and above the text is on the error stream, which may be null; read
            // then gives an empty string.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            answer = read(in);
            c.disconnect();
        } catch (IOException e) {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
            // A null exception message arrives as the text "null"; if the failure came before the
            // status was read, code is still -1.
            answer = String.valueOf(e.getMessage());
        }
        deliver(code, answer);
    }

    private void deliver(final int code, final String answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                // Only 2xx counts as success; every other code, -1 included, goes to onError.
                if (code >= 200 && code < 300) {
                    listener.onSuccess(what, answer);
                } else {
                    listener.onError(what, code, answer);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the answer declares.
        return out.toString("UTF-8");
    }
}
