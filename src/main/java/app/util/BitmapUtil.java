/*
 * Fetches an image over HTTP and decodes it in one blocking call, so it belongs off the main
 * thread.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapUtil {
    private BitmapUtil() {}

    /** Downloads and decodes the image; null when it can't be had. */
    public static Bitmap getBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null when the bytes are not an image, so callers see null
                // both for that and for an I/O failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Disconnecting in finally frees the connection whether decoding returned or
                // threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            AppLog.warn("Can't load " + url, e);
            return null;
        }
    }
}
