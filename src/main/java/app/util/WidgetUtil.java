/*
 * Closes a stream while ignoring null and logging, instead of throwing, a failure to close, for
 * use in cleanup paths.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;

public final class WidgetUtil {
    private WidgetUtil() {}

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            AppLog.warn("Can't close", e);
        }
    }
}
