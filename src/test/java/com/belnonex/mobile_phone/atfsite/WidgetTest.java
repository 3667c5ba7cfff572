/*
 * Robolectric tests of the two home-screen widget sizes and their feed loading, each test running
 * against a fresh local SiteServer. Placing both widgets must give each provider two daily alarms,
 * one at each end of AppConfig.Window. Firing one alarm fetches both feeds into the cache, after
 * which each size's view factory lists six cells that alternate column and news items and open
 * MainActivity. Further tests cover FeedLoader's fallback to cached files, a single retry alarm
 * when the factory has no items, and per-provider rescheduling and cancelling.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.belnonex.mobile_phone.atfsite.activity.MainActivity;
import com.belnonex.mobile_phone.atfsite.widget.AtFwebWidgetService4X2;
import com.belnonex.mobile_phone.atfsite.widget.AtFwebWidgetService4X3;
import com.belnonex.mobile_phone.atfsite.widget.WebWidgetProvider4x2;
import com.belnonex.mobile_phone.atfsite.widget.WebWidgetProvider4x3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.config.AppConfig;
import app.rss.FeedLoader;
import app.rss.RssFeed;
import app.util.FileUtil;
import cache.BitmapCache;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private SiteServer site;
    private Context app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        site = TestSupport.startSite();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // rssItems is static and so outlives a test; clearing it lets noItemsAsksAgainOnce start
        // with no items whatever ran before.
        AppConfig.rssItems.clear();
    }

    @After
    public void tearDown() {
        // Every test starts its own server, so each one is stopped to release its port.
        site.stop();
    }

    /**
     * Keeps only alarms whose PendingIntent targets the given provider class, so the counts for
     * the 4x2 and 4x3 providers stay apart.
     */
    private List<ScheduledAlarm> alarmsOf(Class<?> provider) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (provider.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /**
     * Uses the default time zone, so a trigger at 07:00 local time gives 7.
     */
    private static int hourOf(ScheduledAlarm alarm) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.triggerAtTime);
        return time.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the new widget ids, 4x2 first; the tests then expect both providers to have
     * scheduled their alarms.
     */
    private int[] placeWidgets() {
        return new int[] {
                shadowOf(AppWidgetManager.getInstance(app)).createWidget(WebWidgetProvider4x2.class, R.layout.widget_layout_4x2),
                shadowOf(AppWidgetManager.getInstance(app)).createWidget(WebWidgetProvider4x3.class, R.layout.widget_layout_4x3)};
    }

    @Test
    public void placedWidgetsFetchOnTheAlarmAndShowBothFeeds() throws Exception {
        for (int id : placeWidgets()) {
            assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.grid));
        }
        List<ScheduledAlarm> scheduled = alarmsOf(WebWidgetProvider4x2.class);
        // Both alarms of the 4x2 provider are checked below for a daily interval and their hours.
        assertEquals(2, scheduled.size());
        assertEquals(2, alarmsOf(WebWidgetProvider4x3.class).size());
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            hours.add(hourOf(alarm));
        }
        // Only hours are compared; if start and end were equal, one alarm at that hour would
        // satisfy both checks.
        assertTrue(hours.contains(AppConfig.Window.start) && hours.contains(AppConfig.Window.end));

        // The alarm fetches both feeds with the app's user agent and caches them.
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        // Idling the main looper delivers the fired broadcast, and TestSupport.drain runs before
        // any check on requests or files.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.drain();
        for (String feed : new String[] {"/rss/first.xml", "/rss/second.xml"}) {
            // A feed that was never requested gives null from the map, and this line then throws
            // instead of failing an assertion.
            assertTrue(site.userAgents.get(feed).stream().allMatch(AppConfig.USER_AGENT::equals));
        }
        assertTrue(FileUtil.fileExists(FileUtil.cacheDir + AppConfig.FIRST_FILE_NAME));
        assertTrue(FileUtil.fileExists(FileUtil.cacheDir + AppConfig.SECOND_FILE_NAME));

        RemoteViewsFactory[] factories = {
                Robolectric.setupService(AtFwebWidgetService4X2.class).onGetViewFactory(new Intent()),
                Robolectric.setupService(AtFwebWidgetService4X3.class).onGetViewFactory(new Intent())};
        // Even positions are columns and odd ones news, matching the /column/ and /news/ prefixes
        // checked below.
        String[] titles = {"コラム 1", "お知らせ 1", "コラム 2", "お知らせ 2", "コラム 3", "お知らせ 3"};
        // Index 0 is the 4x2 service and 1 the 4x3 one; the tap intent's "type" extra must equal
        // it.
        for (int type = 0; type < 2; type++) {
            RemoteViewsFactory factory = factories[type];
            factory.onDataSetChanged();
            assertEquals(6, factory.getCount());
            for (int i = 0; i < 6; i++) {
                RemoteViews views = factory.getViewAt(i);
                // As the host's adapter does, so that the cell keeps its fill-in intent.
                views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                View cell = views.apply(app, null);
                assertEquals(titles[i], ((TextView) cell.findViewById(R.id.text)).getText().toString());
                // Only the last cell (i == 5, "お知らせ 3") hides its image.
                assertEquals(i == 5 ? View.INVISIBLE : View.VISIBLE, cell.findViewById(R.id.img).getVisibility());
                // The fill-in intent is read by reflection from the wrapper stored in the view's
                // tag, so this check depends on framework internals.
                Intent tap = ReflectionHelpers.getField(cell.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
                assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
                assertTrue(tap.getStringExtra("url").startsWith(site.url() + (i % 2 == 0 ? "/column/" : "/news/")));
                assertEquals(type, tap.getIntExtra("type", -1));
            }
        }
        // Each thumbnail was downloaded once, then taken from the cache.
        assertEquals(1, site.userAgents.get("/rss/thumb1.png").size());
        assertEquals(1, site.userAgents.get("/rss/thumb2.png").size());
        assertNotNull(BitmapCache.getInstance().get(site.url() + "/rss/thumb1.png"));
    }

    @Test
    public void feedsComeFromTheCacheWhenUnchangedOrUnreachable() throws Exception {
        RssFeed fetched = new FeedLoader().fetchAllFeeds();
        // The merged feed holds 8 items while each factory lists 6.
        assertEquals(8, fetched.getCount());
        assertEquals("コラム 1", fetched.getItem(0).getTitle());
        assertEquals(site.url() + "/rss/thumb2.png", fetched.getItem(0).getThumbnail());

        // Same lastBuildDate: the cached file is read, not the one fetched.
        File cached = new File(FileUtil.cacheDir + AppConfig.FIRST_FILE_NAME);
        String text = new String(Files.readAllBytes(cached.toPath()), "UTF-8");
        // Only the cached copy changes while the server keeps the original, so reading "キャッシュ"
        // back shows the cache was used.
        Files.write(cached.toPath(), text.replace("コラム 1", "キャッシュ").getBytes("UTF-8"));
        assertEquals("キャッシュ", new FeedLoader().fetchAllFeeds().getItem(0).getTitle());

        site.stop();
        RssFeed offline = new FeedLoader().fetchAllFeeds();
        assertEquals(8, offline.getCount());
        // Item 1 is checked because item 0 still reads "キャッシュ" from the edited cache.
        assertEquals("お知らせ 1", offline.getItem(1).getTitle());
    }

    @Test
    public void noItemsAsksAgainOnce() {
        placeWidgets();
        // Counted after placing the widgets, so their four daily alarms drop out of the
        // difference.
        int before = shadowOf(alarms).getScheduledAlarms().size();
        RemoteViewsFactory factory = Robolectric.setupService(AtFwebWidgetService4X2.class).onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());
        // Two empty loads add one alarm, not two: the retry is asked for only once.
        assertEquals(before + 1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm retry = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals("com.belnonex.mobile_phone.atfsite.ALARM_ACTION", shadowOf(retry.operation).getSavedIntent().getAction());
    }

    @Test
    public void timeChangeReschedulesAndDisablingCancels() {
        placeWidgets();
        WebWidgetProvider4x2 provider = new WebWidgetProvider4x2();
        provider.onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        // Two alarms remain, so the time change replaces the old ones instead of adding more.
        assertEquals(2, alarmsOf(WebWidgetProvider4x2.class).size());

        provider.onDisabled(app);
        assertEquals(0, alarmsOf(WebWidgetProvider4x2.class).size());
        // Disabling the 4x2 provider leaves the 4x3 provider's alarms in place.
        assertEquals(2, alarmsOf(WebWidgetProvider4x3.class).size());
    }
}
