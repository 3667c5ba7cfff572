/*
 * Drives SettingsActivity through consent, push registration and the push switch, using the NCMB
 * SDK inside Robolectric. AsyncTask work runs inline through the overridden executor, while work
 * on TaskExecutor is waited for by TestSupport.drain, so the tests drain after every step that
 * starts backend work. Failures are caused by clearing the SDK's static context or the stored
 * installation. The switch is expected to show only the saved value and to return to it when a
 * save fails.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBInstallation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import app.util.PrefsUtil;
import app.util.PushUtil;
import config.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NCMB.initialize(app, null, null);
        // Runs AsyncTask work on the calling thread immediately instead of on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SettingsActivity launch() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.drain();
        return activity;
    }

    @Test
    public void agreementThenRegistrationThenTheSwitch() throws Exception {
        // Refusing consent finishes the screen.
        SettingsActivity refused = launch();
        refused.findViewById(R.id.notAgree).performClick();
        assertTrue(refused.isFinishing());

        // Built without draining so the registering dialog can be caught before registration
        // closes it.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.agreementText);
        // The agreement text must start with the terms-of-use heading on its own line.
        assertTrue(text.getText().toString().startsWith("利用規約\n"));
        activity.findViewById(R.id.agree).performClick();
        assertTrue(PrefsUtil.isAgreed(app));
        Dialog registering = ShadowDialog.getLatestDialog();
        assertTrue(registering.isShowing());

        // Registered: the switch shows, loaded from the backend under a loading dialog.
        TestSupport.drain();
        assertFalse(registering.isShowing());
        assertTrue(PushUtil.hasDeviceToken());
        // The newer dialog is the loading one, already closed once the setting has been loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(registering, loading);
        assertFalse(loading.isShowing());
        SettingSwitch pushSwitch = activity.findViewById(R.id.pushSettingSwitch);
        assertTrue(pushSwitch.isChecked());
        // A successful load sets the update-complete flag.
        assertTrue(PrefsUtil.isUpdateComplete(app));

        // A click saves the opposite, and the switch follows the saved value.
        pushSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushSwitch.isChecked());
        assertEquals(Boolean.FALSE, PushUtil.loadPushSetting().getValue());

        // A drag that flips the switch while the backend refuses the save is rolled back.
        NCMBInstallation.getCurrentInstallation().setDeviceToken(null);
        app.getSharedPreferences("ncmb_installation", Context.MODE_PRIVATE).edit().clear().commit();
        drag(pushSwitch);
        // While the drag is in progress the switch shows checked; idling delivers the failed save,
        // which returns it to unchecked and clears update-complete.
        assertTrue(pushSwitch.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushSwitch.isChecked());
        assertFalse(PrefsUtil.isUpdateComplete(app));
    }

    /**
     * Sends a down near the thumb of the off switch, twenty moves 10 px apart to the right, and an
     * up 200 px from the start, so the switch is dragged to on rather than tapped.
     */
    private static void drag(SettingSwitch pushSwitch) {
        long now = SystemClock.uptimeMillis();
        float y = pushSwitch.getHeight() / 2f;
        // The thumb of a switch that is off: the left of the track at the view's right end.
        float from = pushSwitch.getWidth() - 45;
        pushSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int dx = 10; dx <= 200; dx += 10) {
            pushSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now + dx, MotionEvent.ACTION_MOVE, from + dx, y, 0));
        }
        pushSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, from + 200, y, 0));
    }

    @Test
    public void agreedDeviceRegistersThenLaterOpeningsShowTheKeptSetting() throws Exception {
        PrefsUtil.setAgreed(app);
        SettingsActivity first = launch();
        assertTrue(PushUtil.hasDeviceToken());
        SettingSwitch pushSwitch = first.findViewById(R.id.pushSettingSwitch);
        pushSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushSwitch.isChecked());

        // Reset so that any dialog found below can only come from the later launch.
        ShadowDialog.reset();
        SettingsActivity later = launch();
        assertFalse(((SettingSwitch) later.findViewById(R.id.pushSettingSwitch)).isChecked());
        // The second opening shows the kept "off" setting and raises no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The backend is out of reach: the push SDK answers as before it was initialized. */
    private static void backendDown() throws Exception {
        Field context = NCMB.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
    }

    @Test
    public void aFailedRegistrationOrLoadLeavesTheScreenToTryAgain() throws Exception {
        // Registration fails: the loading dialog goes, and agreeing again registers.
        SettingsActivity activity = launch();
        // Blocks TaskExecutor until the latch opens, so the registration started by the click
        // waits behind this task and runs only after the backend has been taken down.
        CountDownLatch held = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        activity.findViewById(R.id.agree).performClick();
        backendDown();
        held.countDown();
        TestSupport.drain();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Bringing the backend back lets a second agree register and show the switch.
        NCMB.initialize(app, null, null);
        activity.findViewById(R.id.agree).performClick();
        TestSupport.drain();
        assertTrue(PushUtil.hasDeviceToken());
        assertNotNull(activity.findViewById(R.id.pushSettingSwitch));

        // Loading the setting fails once: a switch tap still saves.
        PrefsUtil.setUpdateComplete(app, false);
        backendDown();
        NCMBInstallation.getCurrentInstallation().setDeviceToken("registered");
        SettingsActivity loadFailed = launch();
        NCMB.initialize(app, null, null);
        SettingSwitch pushSwitch = loadFailed.findViewById(R.id.pushSettingSwitch);
        // Whatever the switch shows after the failed load, a tap asks for the opposite, and both
        // the switch and the saved value must end at that value.
        boolean asked = !pushSwitch.isChecked();
        pushSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, pushSwitch.isChecked());
        assertEquals(asked, PushUtil.loadPushSetting().getValue());
    }
}
