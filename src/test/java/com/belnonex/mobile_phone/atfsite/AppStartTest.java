/*
 * Checks under Robolectric that starting the application registers its instance, sets the cache
 * path and picks an update hour with its window, and then that a later start keeps a stored hour
 * instead of picking a new one.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.config.AppConfig;
import app.util.FileUtil;
import app.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartPicksTheUpdateHourThatLaterStartsKeep() {
        AtFwebSiteApplication app = (AtFwebSiteApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AtFwebSiteApplication.getInstance());
        assertEquals(app.getCacheDir().getPath() + File.separator, FileUtil.cacheDir);
        int hour = PrefsUtil.getHour(app);
        assertTrue(hour >= 0 && hour <= 11);
        assertEquals(hour, AppConfig.Window.start);
        // The window's end is twelve hours after its start: start 3 gives end 15.
        assertEquals(hour + 12, AppConfig.Window.end);

        // (hour + 1) % 12 gives a different hour that is still in 0..11, so the check can't pass
        // by chance; from 11 it wraps to 0.
        int kept = (hour + 1) % 12;
        PrefsUtil.setHour(app, kept);
        // Calling onCreate again acts as a later start with the hour already stored.
        app.onCreate();
        assertEquals(kept, PrefsUtil.getHour(app));
        assertEquals(kept, AppConfig.Window.start);
        assertEquals(kept + 12, AppConfig.Window.end);
    }
}
