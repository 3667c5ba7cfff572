/*
 * Firebase messaging service that logs the push id and rich URL when a message carries them. It
 * re-runs push initialization only if the user has agreed, then hands the message to the NCMB base
 * service for its normal handling.
 */
package com.belnonex.mobile_phone.atfsite;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;

import app.util.PrefsUtil;
import app.util.PushUtil;

import java.util.Map;

public class GcmListenerService extends NCMBFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data.containsKey("com.nifcloud.mbaas.PushId")) {
            Log.d("GcmService", data.get("com.nifcloud.mbaas.PushId"));
        }
        if (data.containsKey("com.nifcloud.mbaas.RichUrl")) {
            Log.d("GcmService", data.get("com.nifcloud.mbaas.RichUrl"));
        }

        // 同意取得後にのみ初期化する
        if (PrefsUtil.isAgreed(this)) {
            PushUtil.initialize(this, null, false);
        }

        // Called last, so the base handling always runs, after any initialization started above.
        super.onMessageReceived(message);
    }
}
