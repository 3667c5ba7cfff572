/*
 * Reads and writes the app's settings in one private SharedPreferences file: the update hour, the
 * agreement flag, the push-sync flag and a lastBuildDate for each feed type. Every setter uses
 * apply, which updates the in-memory values at once and writes to disk in the background, so a
 * getter called right after already sees the new value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in its private preferences.
 */
public final class PrefsUtil {
    private static final String PREFS_NAME = "atfsite";
    private static final String KEY_HOUR = "update_hour";
    private static final String KEY_AGREED = "agreed";
    private static final String KEY_UPDATE_COMPLETE = "push_update_complete";
    /**
     * A prefix to which the type index is appended, giving last_update_time_0 and
     * last_update_time_1.
     */
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_";

    private PrefsUtil() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The install's update hour, or -1 until one is picked. */
    public static int getHour(Context context) {
        // The -1 default tells the startup code that no hour is stored yet; stored hours lie in
        // 0..11, as AppStartTest checks.
        return prefs(context).getInt(KEY_HOUR, -1);
    }

    public static void setHour(Context context, int hour) {
        prefs(context).edit().putInt(KEY_HOUR, hour).apply();
    }

    public static boolean isAgreed(Context context) {
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context) {
        // Agreement is one-way: no method here clears it.
        prefs(context).edit().putBoolean(KEY_AGREED, true).apply();
    }

    /** Whether the push setting shown is the one last loaded from or saved to the backend. */
    public static boolean isUpdateComplete(Context context) {
        return prefs(context).getBoolean(KEY_UPDATE_COMPLETE, false);
    }

    public static void setUpdateComplete(Context context, boolean complete) {
        prefs(context).edit().putBoolean(KEY_UPDATE_COMPLETE, complete).apply();
    }

    /** The lastBuildDate of the cached feed of that type, or "" when none is cached. */
    public static String getLastUpdateTime(Context context, int type) {
        // The empty-string default lets a caller compare it with a feed's lastBuildDate without a
        // null check.
        return prefs(context).getString(KEY_LAST_UPDATE_TIME + type, "");
    }

    public static void setLastUpdateTime(Context context, String time, int type) {
        prefs(context).edit().putString(KEY_LAST_UPDATE_TIME + type, time).apply();
    }
}
