/*
 * Loads a URL's body as text on the shared single-thread TaskExecutor and hands it back on the
 * main thread. fetchTextAsync queues the work, fetchText makes the blocking request, and the
 * result, or null for a status other than 200 or an I/O error, is posted through a main-looper
 * Handler, so callbacks may touch views.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import config.TaskExecutor;

public final class HttpTextLoader {
    public interface StringCallback {
        /** The body, or null when it could not be read. */
        void onResult(String result);
    }

    private HttpTextLoader() {}

    /** Reads the body off the main thread and hands it to the callback on the main thread. */
    public static void fetchTextAsync(String url, StringCallback callback) {
        // Made on the caller's thread but bound to the main looper, so fetchTextAsync may be
        // called from any thread.
        Handler main = new Handler(Looper.getMainLooper());
        // The executor is shared with other background work, so a slow fetch delays every task
        // queued after it.
        TaskExecutor.getInstance().execute(() -> {
            String text = fetchText(url);
            main.post(() -> callback.onResult(text));
        });
    }

    private static String fetchText(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200, such as 204 or 404, yields null without the body
                // being read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                StringBuilder text = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                // readLine strips line breaks, so a multi-line body comes back joined with no
                // separators: "a\nb" becomes "ab".
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    text.append(line);
                }
                return text.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            AppLog.warn("Can't read " + url, e);
            return null;
        }
    }
}
