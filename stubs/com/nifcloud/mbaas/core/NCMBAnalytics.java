package com.nifcloud.mbaas.core;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for the push SDK's analytics: records that a push was opened, counting the opens of
 * each push id in the backend's stand-in storage.
 */
public final class NCMBAnalytics {
    private NCMBAnalytics() {}

    public static void trackAppOpened(Intent intent) throws NCMBException {
        String pushId = intent.getStringExtra("com.nifcloud.mbaas.PushId");
        SharedPreferences backend = NCMB.backend("ncmb_analytics");
        if (pushId != null) {
            // The real SDK reports this to its backend; here nothing leaves the device.
            backend.edit().putInt(pushId, backend.getInt(pushId, 0) + 1).commit();
        }
    }
}
