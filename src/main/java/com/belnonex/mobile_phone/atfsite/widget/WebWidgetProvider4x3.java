package com.belnonex.mobile_phone.atfsite.widget;

import app.base.BaseWidgetProvider;

/**
 * This class is the widget for 4X3
 * 
 */
public class WebWidgetProvider4x3 extends BaseWidgetProvider
{
    @Override
    protected int getWidgetType() {
        // Type 1 matches the value AtFwebWidgetService4X3 uses for its update request and tap
        // extras.
        return 1;
    }
}
