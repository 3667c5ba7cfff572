/*
 * Reports whether Google Play services can be used on the device; any status but SUCCESS, such as
 * missing or out of date, counts as not enabled.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class PlayServicesUtil {
    private PlayServicesUtil() {}

    public static boolean isGooglePlayServiceEnabled(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
