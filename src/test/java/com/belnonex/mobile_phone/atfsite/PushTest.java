/*
 * Follows a push message from arrival to the page it opens. A message given to GcmListenerService
 * becomes a notification, and tapping it goes through NcmbActivity to MainActivity, which loads
 * the message's rich URL or, without one, the home page. push builds each message from a Bundle of
 * the keys that the NCMB SDK reads. Registration happens only after consent is saved, which the
 * test shows by sending one message before setting consent and one after. The site is started and
 * NCMB initialized before each run, and the site is stopped afterwards.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.belnonex.mobile_phone.atfsite.activity.MainActivity;
import com.belnonex.mobile_phone.atfsite.activity.NcmbActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.nifcloud.mbaas.core.NCMB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.util.PrefsUtil;
import app.util.PushUtil;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private SiteServer site;
    private Context app;

    @Before
    public void setUp() throws Exception {
        site = TestSupport.startSite();
        app = RuntimeEnvironment.getApplication();
        NCMB.initialize(app, null, null);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * A null richUrl leaves the key out entirely, which is how a push that opens the home page
     * arrives.
     */
    private static RemoteMessage push(String pushId, String richUrl) {
        Bundle data = new Bundle();
        data.putString("title", "お知らせ");
        data.putString("message", "新しい記事があります");
        data.putString("com.nifcloud.mbaas.PushId", pushId);
        if (richUrl != null) {
            data.putString("com.nifcloud.mbaas.RichUrl", richUrl);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushArrivesAndItsTapOpensItsPage() throws Exception {
        GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Before consent it is shown, and push is not registered.
        service.onMessageReceived(push("p1", null));
        TestSupport.drain();
        // Before consent the notification still shows, but no token is stored.
        assertEquals(1, shadowOf(notifications).size());
        assertFalse(PushUtil.hasDeviceToken());

        PrefsUtil.setAgreed(app);
        String richUrl = site.url() + "/news/1.html";
        service.onMessageReceived(push("p2", richUrl));
        TestSupport.drain();
        // After consent, receiving a message also registers the device, so a token exists once the
        // drain finishes.
        assertTrue(PushUtil.hasDeviceToken());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        Notification notification = shown.get(0);
        // The order in which the manager lists notifications is not relied on; the one whose tap
        // intent carries the rich URL is chosen.
        if (!shadowOf(notification.contentIntent).getSavedIntent().hasExtra("com.nifcloud.mbaas.RichUrl")) {
            notification = shown.get(1);
        }
        assertEquals("お知らせ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The tap opens NcmbActivity, which records it, keeps push on and hands it to MainActivity.
        PushUtil.updatePushSetting(app, false);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NcmbActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        NcmbActivity opened = Robolectric.buildActivity(NcmbActivity.class, tap).setup().get();
        // NcmbActivity counts the open under the push id in the ncmb_analytics preferences.
        assertEquals(1, app.getSharedPreferences("ncmb_analytics", Context.MODE_PRIVATE).getInt("p2", 0));
        assertTrue(PushUtil.getPushSetting());
        assertTrue(opened.isFinishing());
        Intent forwarded = shadowOf(opened).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());

        // MainActivity launched with the forwarded intent must load the rich URL.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, forwarded).setup();
        WebView webView = MainActivityTest.webViewOf(main.get());
        assertEquals(richUrl, shadowOf(webView).getLastLoadedUrl());

        // A push with no rich URL opens the home page.
        Intent plain = new Intent(app, MainActivity.class)
                .putExtra("com.nifcloud.mbaas.PushId", "p3").putExtra("launch_by_push", true);
        main.newIntent(plain);
        assertEquals(site.url(), shadowOf(webView).getLastLoadedUrl());
    }
}
