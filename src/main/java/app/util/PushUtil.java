/*
 * Wraps the push SDK's installation record for this device, both registering it with a device
 * token and reading or writing a boolean push setting on it. initialize sets up the SDK with the
 * app's keys and must come before the other methods; its registration save and its callback then
 * run on the shared TaskExecutor thread, not the caller's. loadPushSetting and savePushSetting
 * call the backend synchronously, so they belong off the main thread, while getPushSetting and
 * updatePushSetting touch only the record held on the device.
 */
package app.util;

import android.content.Context;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBInstallation;

import config.TaskExecutor;

/**
 * Push registration and this device's push setting, over the push SDK.
 */
public final class PushUtil {
    private static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
    private static final String KEY_PUSH_SETTING = "pushSetting";

    /**
     * The callback is invoked on the executor's thread, so UI work in it must be posted to the
     * main thread.
     */
    public interface PushCallback {
        /** Called with null on success. */
        void onComplete(NCMBException exception);
    }

    /** A value read from or written to the backend, or the error that kept it from being read. */
    public static final class PushResult {
        /**
         * In the results built here, value is null exactly when error is set.
         */
        private final Boolean value;
        private final NCMBException error;

        PushResult(Boolean value, NCMBException error) {
            this.value = value;
            this.error = error;
        }

        public Boolean getValue() {
            return value;
        }

        public NCMBException getError() {
            return error;
        }
    }

    private PushUtil() {}

    /**
     * Initializes the SDK, then registers this device in the background and reports to the
     * callback, which may be null. A device token already had is kept unless renewToken is set.
     */
    public static void initialize(Context context, PushCallback callback, boolean renewToken) {
        NCMB.initialize(context.getApplicationContext(), APPLICATION_KEY, CLIENT_KEY);
        TaskExecutor.getInstance().execute(() -> {
            NCMBException error = null;
            NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
            // A new token is issued only when asked for or when none is held, so a repeated start
            // reuses the existing registration.
            if (renewToken || installation.getDeviceToken() == null) {
                installation.setDeviceToken(NCMBInstallation.issueDeviceToken());
            }
            // A failed save is reported to the callback rather than thrown, so the callback is
            // reached whether save succeeds or throws NCMBException.
            try {
                installation.save();
            } catch (NCMBException e) {
                error = e;
            }
            if (callback != null) {
                callback.onComplete(error);
            }
        });
    }

    public static boolean hasDeviceToken() {
        return NCMBInstallation.getCurrentInstallation().getDeviceToken() != null;
    }

    /** Reads this device's push setting from the backend; on until it is first saved. */
    public static PushResult loadPushSetting() {
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        try {
            installation.fetch();
            // Read after fetch, so the value is the backend's; a record that lacks the key gives
            // true.
            return new PushResult(installation.getBoolean(KEY_PUSH_SETTING, true), null);
        } catch (NCMBException e) {
            return new PushResult(null, e);
        }
    }

    /** Writes the setting to the backend and keeps it; throws when that fails. */
    public static PushResult savePushSetting(boolean pushSetting) throws NCMBException {
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        // Remembers the value held now so that a failed save can put it back, leaving the local
        // record in step with the backend.
        boolean kept = getPushSetting();
        installation.put(KEY_PUSH_SETTING, pushSetting);
        try {
            installation.save();
        } catch (NCMBException e) {
            installation.put(KEY_PUSH_SETTING, kept);
            throw e;
        }
        // On success the result wraps the requested value, not a value read back from the backend.
        return new PushResult(pushSetting, null);
    }

    /** Initializes the SDK again and keeps the setting on this device. */
    public static void updatePushSetting(Context context, boolean pushSetting) {
        NCMB.initialize(context.getApplicationContext(), APPLICATION_KEY, CLIENT_KEY);
        // No save here: the value stays only on this device's record until a later save sends it.
        NCMBInstallation.getCurrentInstallation().put(KEY_PUSH_SETTING, pushSetting);
    }

    /** The kept setting. */
    public static boolean getPushSetting() {
        return NCMBInstallation.getCurrentInstallation().getBoolean(KEY_PUSH_SETTING, true);
    }
}
