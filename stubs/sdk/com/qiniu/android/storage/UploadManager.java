// Replacement for the image cloud SDK's UploadManager (the served SDK talks only to its own cloud).
// put sends the file or bytes as a multipart/form-data POST with the fields "token", "key" (when
// given), any UploadOptions params, then "file", to the URL in the system property
// "qiniu.upload.url", off the main thread. The handler is answered on the main thread: with the
// key and the JSON body on HTTP 200, else with an error ResponseInfo and no body.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

public final class UploadManager {
    public static final String URL_PROPERTY = "qiniu.upload.url";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Upload(new File(filePath), null, key, token, handler, options), "upload").start();
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Upload(null, data, key, token, handler, options), "upload").start();
    }

    private static final class CancelledException extends IOException {
    }

    private final class Upload implements Runnable {
        private final File file;
        private final byte[] data;
        private final String token;
        private final UpCompletionHandler handler;
        private final UploadOptions options;
        private String key;
        private ResponseInfo info;
        private JSONObject body;

        Upload(File file, byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
            this.file = file;
            this.data = data;
            this.key = key;
            this.token = token;
            this.handler = handler;
            this.options = options != null ? options : new UploadOptions(null, null, false, null, null);
        }

        @Override
        public void run() {
            try {
                send();
            } catch (CancelledException e) {
                info = new ResponseInfo(ResponseInfo.CANCELLED, "cancelled");
                body = null;
            } catch (IOException e) {
                info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, e.toString());
                body = null;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.complete(key, info, body);
                }
            });
        }

        private void send() throws IOException {
            // The target comes from this system property, not the SDK's own upload hosts, and each
            // put makes one attempt with no retry, unlike the SDK.
            String url = System.getProperty(URL_PROPERTY);
            if (url == null || url.isEmpty()) {
                info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, URL_PROPERTY + " is not set");
                return;
            }
            checkCancelled();
            String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            field(head, boundary, "token", token);
            field(head, boundary, "key", key);
            // Every param is sent as a form field, unlike the SDK, which keeps only those whose
            // names start with "x:".
            if (options.params != null) {
                for (Map.Entry<String, String> param : options.params.entrySet()) {
                    field(head, boundary, param.getKey(), param.getValue());
                }
            }
            String fileName = file != null ? file.getName() : key != null ? key : "file";
            String mimeType = options.mimeType != null ? options.mimeType : "application/octet-stream";
            write(head, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n");
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(UTF8);
            long size = file != null ? file.length() : data.length;

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = null;
            try {
                in = file != null ? new FileInputStream(file) : new ByteArrayInputStream(data);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(head.size() + size + tail.length);
                OutputStream out = connection.getOutputStream();
                head.writeTo(out);
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    checkCancelled();
                    out.write(buffer, 0, n);
                    sent += n;
                    if (options.progressHandler != null) {
                        // Progress is reported on the upload thread here, not on the main thread
                        // as the SDK does.
                        options.progressHandler.progress(key, size == 0 ? 1.0 : (double) sent / size);
                    }
                }
                out.write(tail);
                out.close();
                int status = connection.getResponseCode();
                String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                checkCancelled();
                if (status == 200) {
                    try {
                        body = new JSONObject(text);
                        info = new ResponseInfo(status, null);
                        if (key == null) {
                            key = body.optString("key", null);
                        }
                    } catch (JSONException e) {
                        body = null;
                        info = new ResponseInfo(status, "bad response body: " + text);
                    }
                } else {
                    info = new ResponseInfo(status, errorOf(status, text));
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                connection.disconnect();
            }
        }

        private void checkCancelled() throws CancelledException {
            if (options.isCancelled()) {
                throw new CancelledException();
            }
        }
    }

    private static void field(ByteArrayOutputStream out, String boundary, String name, String value) {
        if (value != null) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                    + value + "\r\n");
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF8);
        out.write(bytes, 0, bytes.length);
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
        return new String(out.toByteArray(), UTF8);
    }

    /** The "error" of a JSON error body, else the body itself, else the status. */
    private static String errorOf(int status, String text) {
        try {
            return new JSONObject(text).optString("error", text);
        } catch (JSONException e) {
            return text.isEmpty() ? "HTTP " + status : text;
        }
    }
}
