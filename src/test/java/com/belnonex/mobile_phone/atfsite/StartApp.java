/*
 * Launches the app once in Robolectric and prints the site address, the launcher screen's class,
 * the URL in its WebView and, if the consent dialog shows, its text and both button labels. The
 * launcher activity is looked up from the package manager rather than named, so the cast to
 * MainActivity below holds only while MainActivity is the launcher. The site is stopped in the
 * finally block even if launching or printing throws.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belnonex.mobile_phone.atfsite.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/**
 * Starts the app in its host, Robolectric, against the stand-in site, as the launcher icon would,
 * and prints what the screen holds. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        SiteServer site = TestSupport.startSite();
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // getLaunchIntentForPackage gives the intent the launcher would send for this package,
            // and its component names the class to build.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The drain lets the first page load and the consent dialog appear before anything is
            // printed.
            TestSupport.drain();

            System.out.println("Site:    " + site.url() + " (stubs/site/www)");
            System.out.println("Screen:  " + launcher.getSimpleName());
            System.out.println("WebView: " + shadowOf(MainActivityTest.webViewOf((MainActivity) activity)).getLastLoadedUrl());
            DialogFragment consent = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("AgreementDialogFragment");
            // The fragment or its dialog may be absent, and either case is reported as not shown.
            Dialog dialog = consent != null ? consent.getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Consent dialog shows: "
                        + ((TextView) dialog.findViewById(R.id.agree_content_tv)).getText()
                        + " [" + ((TextView) dialog.findViewById(R.id.disagree_tv)).getText()
                        + "] [" + ((TextView) dialog.findViewById(R.id.agree_tv)).getText() + "]");
            } else {
                System.out.println("Consent dialog: not shown");
            }
        } finally {
            site.stop();
        }
    }
}
