package com.belnonex.mobile_phone.atfsite.widget;

import app.base.BaseWidgetProvider;

/**
 * This class is the widget for 4X2
 *
 */
public class WebWidgetProvider4x2 extends BaseWidgetProvider{
    @Override
    protected int getWidgetType() {
        // Type 0 matches the value AtFwebWidgetService4X2 uses for its update request and tap
        // extras.
        return 0;
    }
}
