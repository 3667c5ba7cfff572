/*
 * Turns each FCM message into a notification whose tap opens the app's ACTION_OPEN_PUSH activity
 * with all data entries as extras; the PushId's hash, or 0 if absent, keys both notification and
 * PendingIntent.
 */
package com.nifcloud.mbaas.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Stand-in for the push SDK's FCM service: shows each message (title, message) as a notification
 * whose tap opens the app's activity for ACTION_OPEN_PUSH with the message's data as extras.
 */
public class NCMBFirebaseMessagingService extends FirebaseMessagingService {
    public static final String ACTION_OPEN_PUSH = "com.nifcloud.mbaas.core.OPEN_PUSH";
    private static final String CHANNEL_ID = "ncmb_push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Intent intent = new Intent(ACTION_OPEN_PUSH).setPackage(getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        String pushId = data.get("com.nifcloud.mbaas.PushId");
        int id = pushId != null ? pushId.hashCode() : 0;
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = data.get("title");
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title != null ? title : appName)
                .setContentText(data.get("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
