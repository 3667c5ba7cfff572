package com.belnonex.mobile_phone.atfsite;

import core.AppBaseApplication;

import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppConfig;

import app.util.PrefsUtil;

import java.util.Random;

public class AtFwebSiteApplication extends AppBaseApplication {
    private static AtFwebSiteApplication instance;

    public static AppBaseApplication getInstance() {
        return instance;
    }

    /**
     * Returns the model, " alifeApl", the major version padded to two digits, then the minor.
     * "6.0" gives "06" + "0", e.g. "<model> alifeApl060".
     */
    public static String getUserAgent() {
        String str2;
        String str3 = Build.MODEL + " alifeApl";
        String[] split = "6.0".split("\\.");
        if (split.length > 1) {
            if (split[0].length() <= 1) {
                str2 = str3 + "0" + split[0];
            } else {
                str2 = str3 + split[0];
            }
            return str2 + split[1];
        } else if (split.length > 0) {
            if (split[0].length() <= 1) {
                str3 = str3 + "0" + split[0];
            } else {
                str3 = str3 + split[0];
            }
            return str3 + "0";
        } else {
            return str3 + "000";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate; getInstance returns null until this line has run.
        instance = this;

        int hour = PrefsUtil.getHour(this);
        // -1 means no hour is stored yet. A random 0..11 is picked once and saved, so the window
        // stays the same across launches.
        if (hour == -1) {
            hour = new Random().nextInt(12);
            PrefsUtil.setHour(this, hour);
        }
        AppConfig.Window.start = hour;
        // Since start is 0..11, end is 12..23 and the window never runs past 24.
        AppConfig.Window.end = hour + 12;

        FirebaseAnalytics.getInstance(this);
        getUserAgent();
    }
}
