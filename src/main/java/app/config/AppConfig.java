/*
 * Holds the app-wide values that other code reads statically: the site address and the URLs built
 * from it, the two feed types with their cache file names, the shared list of feed items, and the
 * update window. Every URL getter joins its path onto siteUrl at call time, so setting siteUrl
 * before use moves all of them at once. Window's start and end are plain static fields that the
 * application fills when it starts, as AppStartTest checks, and that WidgetUpdater.setAlarm reads.
 */
package app.config;

import android.net.Uri;
import android.util.SparseArray;

import com.belnonex.mobile_phone.atfsite.AtFwebSiteApplication;

import java.util.ArrayList;
import java.util.List;

import app.rss.RssItem;

/**
 * The site's addresses, the widgets' names, feeds and update window.
 */
public final class AppConfig {
    /** The site's base address, with no trailing slash; a run or a test points it elsewhere. */
    public static String siteUrl = "https://YOUR_SITE_HOST";

    /**
     * Fixed once when this class loads; a later change in what getUserAgent returns is not seen
     * here.
     */
    public static final String USER_AGENT = AtFwebSiteApplication.getUserAgent();

    /**
     * The type values 0 and 1 also index RequestCodes, WidgetUpdater's arrays and the per-type
     * preference key; FileUtil maps any value other than TYPE_FIRST to the second file name.
     */
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final String FIRST_FILE_NAME = "rss_first.xml";
    public static final String SECOND_FILE_NAME = "rss_second.xml";

    /** The merged feed items that the widget factories show, refilled in place. */
    public static final List<RssItem> rssItems = new ArrayList<>();

    private AppConfig() {}

    public static String getHomeUrl() {
        return siteUrl;
    }

    public static String getVersionUrl() {
        return siteUrl + "/version.txt";
    }

    public static String getAuthHost() {
        // Uri.parse does no checking, so a siteUrl without a scheme gives a null host here.
        return Uri.parse(siteUrl).getHost();
    }

    public static String getFirstUrl() {
        return siteUrl + "/rss/first.xml";
    }

    public static String getSecondUrl() {
        return siteUrl + "/rss/second.xml";
    }

    /** The daily update window: start is the install's hour (0..11), end twelve hours later. */
    public static final class Window {
        public static int start;
        public static int end;
    }

    public static final class UpdateSchedules {
        public static final int primary = 0;
        public static final int secondary = 1;
    }

    public static final class WidgetNames {
        /**
         * Keyed by widget index, in the same order as WidgetUpdater's provider classes.
         */
        public static final SparseArray<String> names = new SparseArray<>();

        static {
            names.put(0, "WebWidgetProvider4x2");
            names.put(1, "WebWidgetProvider4x3");
        }
    }
}
