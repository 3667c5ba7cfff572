/*
 * Drives MainActivity and the screens around it through Robolectric, against a site served from a
 * fresh temporary copy for each test. The tests cover the first launch, the consent dialog, push
 * registration, the version check and how URLs reach the WebView. setUp starts the site, which
 * also points the app at it, and initializes NCMB before any activity starts; tearDown stops the
 * site. launch keeps the controller of the latest activity for later newIntent calls, and it
 * drains background work so page loads and dialogs exist before the asserts run.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.belnonex.mobile_phone.atfsite.activity.AgreementDetailAty;
import com.belnonex.mobile_phone.atfsite.activity.IndexAty;
import com.belnonex.mobile_phone.atfsite.activity.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nifcloud.mbaas.core.NCMB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.util.PrefsUtil;
import app.util.PushUtil;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The server started in setUp; its url() is the exact home address that the app loads.
     */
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
     * Controller of the most recent launch only; the newIntent step in the URL test acts on
     * whichever activity was launched last.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() creates, starts and resumes the activity, then drain lets queued background work and
     * its main-thread posts finish, so the version check and dialogs are visible. A null intent
     * starts it the way the launcher would, with no extras.
     */
    private MainActivity launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.drain();
        return controller.get();
    }

    /**
     * Searches only the direct children of the content frame, so a WebView nested inside another
     * layout fails with AssertionError. PushTest and StartApp also use it.
     */
    static WebView webViewOf(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    /**
     * A null result means the fragment was never added or has been removed, which the tests use to
     * assert that no consent dialog is up.
     */
    private static DialogFragment consentOf(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AgreementDialogFragment");
    }

    @Test
    public void launchLoadsHomeAndAsksForConsent() throws Exception {
        MainActivity activity = launch(null);
        // The home launch loads site.url() itself, with no path added.
        assertEquals(site.url(), shadowOf(webViewOf(activity)).getLastLoadedUrl());
        DialogFragment consent = consentOf(activity);
        assertTrue(consent.getDialog().isShowing());
        TextView text = consent.getDialog().findViewById(R.id.agree_content_tv);
        // The text is only checked for containing the terms-of-use word, so other wording in the
        // resource can change freely.
        assertTrue(text.getText().toString().contains("利用規約"));

        // Turned while it shows, it shows again.
        android.content.res.Configuration turned = new android.content.res.Configuration(activity.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged directly keeps the same activity instance, so the test
        // sees the activity replace its own dialog; the idle runs the fragment transaction.
        activity.onConfigurationChanged(turned);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fragment must be a new instance and must be showing; keeping the old one fails the
        // first half.
        assertTrue(consent != consentOf(activity) && consentOf(activity).getDialog().isShowing());
        consent = consentOf(activity);

        // Agreeing saves the flag and removes the fragment; the idle runs the removal before the
        // null check.
        consent.getDialog().findViewById(R.id.agree_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PrefsUtil.isAgreed(app));
        assertNull(consentOf(activity));
        // Play services are not there, so push is not registered.
        TestSupport.drain();
        assertFalse(PushUtil.hasDeviceToken());

        // Agreed: the next launch shows no dialog.
        assertNull(consentOf(launch(null)));
    }

    /**
     * Reports Play services as available so that the agree path goes on to register for push. The
     * Config on the next test installs it and instruments the package so the shadow takes effect.
     */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowAvailablePlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = ShadowAvailablePlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void agreeRegistersPushWhenPlayServicesAreThere() throws Exception {
        // Agreeing and then draining lets registration complete and store a device token.
        consentOf(launch(null)).getDialog().findViewById(R.id.agree_tv).performClick();
        TestSupport.drain();
        assertTrue(PushUtil.hasDeviceToken());
    }

    @Test
    public void consentRefusedOrBackedOutFinishes() throws Exception {
        MainActivity activity = launch(null);
        consentOf(activity).getDialog().findViewById(R.id.disagree_tv).performClick();
        assertTrue(activity.isFinishing());

        activity = launch(null);
        // A back-key release on the dialog also finishes the activity, and neither refusal path
        // saves agreement.
        consentOf(activity).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertFalse(PrefsUtil.isAgreed(app));
    }

    @Test
    public void consentLinkOpensAgreementDetail() throws Exception {
        MainActivity activity = launch(null);
        TextView text = consentOf(activity).getDialog().findViewById(R.id.agree_content_tv);
        Spanned spanned = (Spanned) text.getText();
        // Exactly one clickable span must be in the consent text; clicking it starts the detail
        // screen.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementDetailAty.class.getName(), started.getComponent().getClassName());
        AgreementDetailAty detail = Robolectric.buildActivity(AgreementDetailAty.class, started).setup().get();
        TestSupport.drain();
        // The detail screen must show the raw agreement file exactly, and the file is read by a
        // path relative to the working directory, so the test runs from the module folder.
        String agreement = new String(Files.readAllBytes(new File("src/main/res/raw/agreement_text.txt").toPath()), "UTF-8");
        assertEquals(agreement, ((TextView) detail.findViewById(R.id.agree_detail_tv)).getText().toString());
        Toolbar toolbar = detail.findViewById(R.id.detail_title_tb);
        assertEquals(detail.getString(R.string.title_agreement), toolbar.getTitle().toString());
        // The toolbar's navigation button is an ImageButton child with no id used here, so every
        // ImageButton child is clicked; after that the detail screen must be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());
    }

    /**
     * Writes version.txt into the served copy, or deletes it when version is null, and resets the
     * shadow so that getLatestAlertDialog returns only a dialog raised by this launch, or null.
     */
    private AlertDialog launchWithVersion(String version) throws Exception {
        File file = new File(TestSupport.siteRoot, "version.txt");
        if (version == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), version.getBytes("UTF-8"));
        }
        ShadowAlertDialog.reset();
        launch(null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        // Agreement is set first so that no consent dialog competes with the update dialog.
        PrefsUtil.setAgreed(app);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registers an activity for the market link so the store intent resolves when the update
        // button is pressed.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        // "7.0" gives the must_update message in a dialog that cannot be cancelled, and its
        // positive button opens the market link.
        AlertDialog forced = launchWithVersion("7.0");
        assertEquals(app.getString(R.string.must_update), shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The started intent is read from the application shadow rather than the activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());

        // "6.1" gives the option_update message in a dialog that can be dismissed.
        AlertDialog optional = launchWithVersion("6.1");
        assertEquals(app.getString(R.string.option_update), shadowOf(optional).getMessage().toString());
        assertTrue(shadowOf(optional).isCancelable());

        // "6.0" and a missing file both raise no dialog at all.
        assertNull(launchWithVersion("6.0"));
        assertNull(launchWithVersion(null));
    }

    @Test
    public void addressesOpenInTheWebViewAndBackLeadsHome() throws Exception {
        PrefsUtil.setAgreed(app);
        String page = site.url() + "/news/1.html";
        // IndexAty receives a VIEW link, passes its URL to MainActivity as an extra, and finishes.
        IndexAty index = Robolectric.buildActivity(IndexAty.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra(MainActivity.INTENT_NAME_URL));
        assertTrue(index.isFinishing());

        MainActivity activity = launch(intent);
        WebView webView = webViewOf(activity);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        RecordingAuthHandler auth = new RecordingAuthHandler();
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, auth, "other.example", "realm");
        assertTrue(auth.cancelled);
        assertNull(auth.user);
        auth = new RecordingAuthHandler();
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, auth, "127.0.0.1", "realm");
        assertFalse(auth.cancelled);
        assertNotNull(auth.user);

        // Back on a page is consumed (true) and reloads the home URL.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(site.url(), shadowOf(webView).getLastLoadedUrl());

        String other = site.url() + "/news/2.html";
        Intent next = new Intent(app, MainActivity.class).putExtra(MainActivity.INTENT_NAME_URL, other);
        // A new intent to the running activity loads its URL in the same WebView.
        controller.newIntent(next);
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());

    }

    /**
     * Records how the WebView client answers an auth request instead of acting on it.
     */
    private static class RecordingAuthHandler extends HttpAuthHandler {
        boolean cancelled;
        String user;

        @Override
        public void proceed(String username, String password) {
            user = username;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
