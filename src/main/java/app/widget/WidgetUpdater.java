/*
 * Drives the two home-screen widget sizes: it binds each widget's grid to that size's
 * RemoteViewsService, sets two daily repeating alarms per type, and refreshes the feeds before
 * telling the grids to reload. Every alarm and tap PendingIntent takes its request code from
 * RequestCodes, so the intents of the two types stay apart, and every alarm broadcasts
 * ALARM_ACTION to that type's provider class. Feed loading runs on the shared TaskExecutor, and
 * the widget notification is posted back to the main thread. The parallel arrays providers,
 * services and layouts must keep the same order as the type index.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.belnonex.mobile_phone.atfsite.AtFwebSiteApplication;
import com.belnonex.mobile_phone.atfsite.R;
import com.belnonex.mobile_phone.atfsite.activity.MainActivity;
import com.belnonex.mobile_phone.atfsite.widget.AtFwebWidgetService4X2;
import com.belnonex.mobile_phone.atfsite.widget.AtFwebWidgetService4X3;
import com.belnonex.mobile_phone.atfsite.widget.WebWidgetProvider4x2;
import com.belnonex.mobile_phone.atfsite.widget.WebWidgetProvider4x3;

import java.util.Calendar;

import app.config.AppConfig;
import app.request.RequestCodes;
import app.rss.FeedLoader;
import app.util.AppLog;
import config.TaskExecutor;

/**
 * Lays out the widgets, schedules their daily updates and refreshes their feeds. Index 0 is the
 * 4x2 size or type, 1 the 4x3.
 */
public final class WidgetUpdater {
    private static final String ALARM_ACTION = "com.belnonex.mobile_phone.atfsite.ALARM_ACTION";
    /** How long a load that found no items waits before it is asked for again. */
    private static final long RETRY_DELAY = 30 * 60 * 1000L;

    private static final Class<?>[] providers = {WebWidgetProvider4x2.class, WebWidgetProvider4x3.class};
    private static final Class<?>[] services = {AtFwebWidgetService4X2.class, AtFwebWidgetService4X3.class};
    private static final int[] layouts = {R.layout.widget_layout_4x2, R.layout.widget_layout_4x3};

    private WidgetUpdater() {}

    /**
     * Intents with the same action, class and request code give equal PendingIntents, so this one
     * helper builds the intent to set, look up or cancel; FLAG_IMMUTABLE is always added, as newer
     * Android versions require a mutability flag.
     */
    private static PendingIntent alarmIntent(Context context, int requestCode, int type, int flags) {
        Intent intent = new Intent(ALARM_ACTION).setClass(context, providers[type]);
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** A daily alarm at the window's start (primary) or end (secondary) hour for that type's provider. */
    public static void setAlarm(Context context, int schedule, int type) {
        // Starts from now and sets the chosen hour on today's date; with start 9 at 14:00, today's
        // 09:00 has passed, so the first alarm falls at 09:00 tomorrow and repeats every 24 hours.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, schedule == AppConfig.UpdateSchedules.primary
                ? AppConfig.Window.start : AppConfig.Window.end);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Using <= also moves a time exactly equal to now to the next day, so the first alarm is
        // never set for the present moment.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a due alarm waits until it is awake; because the
        // PendingIntent is equal to any earlier one with the same code, setting it replaces that
        // alarm instead of adding a second.
        alarmManager.setRepeating(AlarmManager.RTC, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarmIntent(context, RequestCodes.getInstance(type).alarms[schedule], type,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Cancels both daily alarms of the type; the retry code is not in alarms, so a pending retry
     * is left in place.
     */
    public static void cancelAlarm(Context context, int type) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int requestCode : RequestCodes.getInstance(type).alarms) {
            // FLAG_NO_CREATE returns null when no such intent exists, so only alarms that were
            // actually set are cancelled.
            PendingIntent pendingIntent = alarmIntent(context, requestCode, type, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent as well removes it, so later FLAG_NO_CREATE lookups
                // for it return null.
                pendingIntent.cancel();
            }
        }
    }

    /** Lays out the widgets of that size: a grid from that size's service, item taps opening MainActivity. */
    public static void updateWidgets(int size, RequestCodes codes, int[] ids) {
        Context context = AtFwebSiteApplication.getInstance();
        // One template serves every widget of this size; FLAG_MUTABLE is needed because each grid
        // item's fill-in intent is merged into it when tapped.
        PendingIntent itemTap = PendingIntent.getActivity(context, codes.itemTap,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        for (int id : ids) {
            Intent adapter = new Intent(context, services[size])
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // The data keeps each widget's adapter intent apart.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
            // Each widget gets fresh RemoteViews from that size's layout, so an update replaces
            // the whole widget view.
            RemoteViews views = new RemoteViews(context.getPackageName(), layouts[size]);
            views.setRemoteAdapter(R.id.grid, adapter);
            views.setPendingIntentTemplate(R.id.grid, itemTap);
            widgetManager.updateAppWidget(id, views);
        }
    }

    /** Refreshes the cached feeds off the main thread, then reloads the grids of that size. */
    public static void requestUpdate(Context context, Intent intent, int size) {
        Context appContext = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            // Any exception from fetching is logged and the widgets are still notified, so they
            // reload even after a failed fetch.
            try {
                new FeedLoader().fetchAllFeeds();
            } catch (Exception e) {
                AppLog.warn("Can't fetch the feeds", e);
            }
            main.post(() -> {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);
                // Every widget of that size is notified, found by its provider class.
                int[] ids = widgetManager.getAppWidgetIds(new ComponentName(appContext, providers[size]));
                // This makes each grid's RemoteViewsFactory run onDataSetChanged again and rebuild
                // its items.
                widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.grid);
            });
        });
    }

    /**
     * Asks that type's provider to load again later, when no items could be read. Only one such
     * request is pending at a time, so an unreachable site is not asked in a loop.
     */
    public static void requestUpdate(int type, RequestCodes codes, int[] ids) {
        Context context = AtFwebSiteApplication.getInstance();
        // FLAG_NO_CREATE only looks the intent up; a non-null result means a retry is still
        // pending, so no second one is set. A one-shot PendingIntent is cancelled once it fires,
        // so after that a new retry can be set.
        if (alarmIntent(context, codes.retry, type, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A single, non-repeating RTC alarm thirty minutes from now, under the type's retry code.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_DELAY,
                alarmIntent(context, codes.retry, type, PendingIntent.FLAG_ONE_SHOT));
    }
}
