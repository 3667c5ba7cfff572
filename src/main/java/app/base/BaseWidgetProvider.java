/*
 * Widget provider base that keeps the periodic update alarms and the refreshes of two widget sizes
 * in step with system broadcasts. Each subclass supplies a type in the constructor, and that type
 * keys the alarm cancel and set calls, the request codes and the logged name. Updates, alarm
 * broadcasts and package-replaced broadcasts query the installed 4x2 and 4x3 widget ids and touch
 * only a size that has at least one instance, passing 0 for the 4x2 group and 1 for the 4x3 group.
 * Other broadcasts go to the platform dispatcher, which calls onEnabled, onDisabled and onUpdate.
 */
package app.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.belnonex.mobile_phone.atfsite.AtFwebSiteApplication;
import com.belnonex.mobile_phone.atfsite.widget.WebWidgetProvider4x2;
import com.belnonex.mobile_phone.atfsite.widget.WebWidgetProvider4x3;

import app.util.AppLog;

import app.config.AppConfig;

import app.widget.WidgetUpdater;

import app.request.RequestCodes;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    // Type of this widget
    private int widgetType;

    public BaseWidgetProvider() {
        // getWidgetType runs from the superclass constructor, so it must return a value that does
        // not depend on subclass fields, which are not yet initialized at that point.
        widgetType = getWidgetType();
        AppLog.debug("Widget type is:"+widgetType);
    }

    protected abstract int getWidgetType();

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        SparseArray<String> array = AppConfig.WidgetNames.names;
        AppLog.debug(array.get(widgetType) + " is onDisabled.");

        AppLog.debug(array.get(widgetType) + " is cancel update.");

        try {
            // Any failure to cancel is logged rather than thrown, so disabling the last widget
            // still completes.
            WidgetUpdater.cancelAlarm(context, widgetType);
        } catch (Exception e) {
            AppLog.warn("Can't cancelAlarm", e);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        SparseArray<String> array = AppConfig.WidgetNames.names;
        AppLog.debug(array.get(widgetType) + " is onEnabled.");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.debug("BaseWebWidgetProvider onReceive() action is " + action);

        // Ids are looked up through the application instance for both provider classes, whichever
        // subclass received the broadcast.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(AtFwebSiteApplication.getInstance());
        int[] ids4x2 = widgetManager.getAppWidgetIds(new ComponentName(AtFwebSiteApplication.getInstance(), WebWidgetProvider4x2.class));
        int[] ids4x3 = widgetManager.getAppWidgetIds(new ComponentName(AtFwebSiteApplication.getInstance(), WebWidgetProvider4x3.class));
        AppLog.debug("ids4x2.length="+ids4x2.length);
        AppLog.debug("ids4x3.length="+ids4x3.length);

        // Alarm and package-replaced broadcasts are handled here without calling super, so the
        // platform's own dispatch to onUpdate does not run for them.
        if (android.text.TextUtils.equals(action, "com.belnonex.mobile_phone.atfsite.ALARM_ACTION") ||
                android.text.TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // Alarm or package update
            AppLog.debug("BaseWebWidgetProvider onReceive() action is ALARM_ACTION or ACTION_MY_PACKAGE_REPLACED");

            if (ids4x2.length > 0) {
                WidgetUpdater.requestUpdate(context, intent, 0);
            }
            if (ids4x3.length > 0) {
                WidgetUpdater.requestUpdate(context, intent, 1);
            }
        } else if (android.text.TextUtils.equals(action, Intent.ACTION_TIME_CHANGED)) {
            // Time shift
            WidgetUpdater.cancelAlarm(context, widgetType);
            WidgetUpdater.setAlarm(context, AppConfig.UpdateSchedules.primary, widgetType);
            WidgetUpdater.setAlarm(context, AppConfig.UpdateSchedules.secondary, widgetType);

            if (ids4x2.length > 0) {
                WidgetUpdater.requestUpdate(context, intent, 0);
            }
            if (ids4x3.length > 0) {
                WidgetUpdater.requestUpdate(context, intent, 1);
            }
        } else {
            // Standard widget broadcasts such as enable, disable and update reach the overrides in
            // this class through the superclass dispatcher.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        AppLog.debug("BaseWebWidgetProvider start onUpdate()");

        WidgetUpdater.setAlarm(context, AppConfig.UpdateSchedules.primary, widgetType);
        WidgetUpdater.setAlarm(context, AppConfig.UpdateSchedules.secondary, widgetType);

        // Request codes are taken for this provider's own type but are passed to the updates of
        // both size groups below.
        RequestCodes requestCodes = RequestCodes.getInstance(widgetType);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(AtFwebSiteApplication.getInstance());
        int[] ids4x2 = widgetManager.getAppWidgetIds(new ComponentName(AtFwebSiteApplication.getInstance(), WebWidgetProvider4x2.class));
        int[] ids4x3 = widgetManager.getAppWidgetIds(new ComponentName(AtFwebSiteApplication.getInstance(), WebWidgetProvider4x3.class));
        AppLog.debug("ids4x2.length="+ids4x2.length);
        AppLog.debug("ids4x3.length="+ids4x3.length);

        if (ids4x2.length > 0) {
            WidgetUpdater.updateWidgets(0, requestCodes, ids4x2);
        }
        if (ids4x3.length > 0) {
            WidgetUpdater.updateWidgets(1, requestCodes, ids4x3);
        }

        SparseArray<String> array = AppConfig.WidgetNames.names;
        AppLog.debug(array.get(widgetType) + " is onUpdated.");
    }
}
