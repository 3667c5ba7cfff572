/*
 * Parses the address to open into an android.net.Uri with Uri.parse, which does no checking.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

public final class UrlUtil {
    private UrlUtil() {}

    /** The Uri of the address to open, from a launch by push or not. */
    public static Uri buildUri(Context context, String url, boolean launchByPush) {
        return Uri.parse(url);
    }
}
