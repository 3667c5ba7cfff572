/*
 * Application subclass that publishes itself through a static accessor once created and builds a
 * user-agent string from the device model and a fixed version. On startup it picks a start hour at
 * random, stores it so it stays the same across launches, and sets a twelve-hour window in
 * AppConfig.Window from it. It also obtains the Firebase Analytics instance.
 */
package com.belnonex.mobile_phone.atfsite;

import core.AppBaseApplication;

import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppConfig;

import app.util.PrefsUtil;

import java.util.Random;

public class AtFwebSiteApplication extends AppBaseApplication {
    private static AtFwebSiteApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static AppBaseApplication getInstance() {
        return instance;
    }

    /**
     * Pads a one-digit major part with a leading zero, then appends the minor part. For "6.0" this
     * gives "06" and "0", so the result is the model followed by " alifeApl060".
     */
    public static String getUserAgent() {
        String withMajor;
        String agent = Build.MODEL + " alifeApl";
        String[] version = "6.0".split("\\.");
        if (version.length > 1) {
            if (version[0].length() <= 1) {
                withMajor = agent + "0" + version[0];
            } else {
                withMajor = agent + version[0];
            }
            return withMajor + version[1];
        } else if (version.length > 0) {
            if (version[0].length() <= 1) {
                agent = agent + "0" + version[0];
            } else {
                agent = agent + version[0];
            }
            return agent + "0";
        } else {
            return agent + "000";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        int hour = PrefsUtil.getHour(this);
        // -1 means no hour stored yet. The new value is in 0..11, so the window end falls in
        // 12..23.
        if (hour == -1) {
            hour = new Random().nextInt(12);
            PrefsUtil.setHour(this, hour);
        }
        AppConfig.Window.start = hour;
        AppConfig.Window.end = hour + 12;

        FirebaseAnalytics.getInstance(this);
    }
}
