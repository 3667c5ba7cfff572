/*
 * Switch that lets one listener veto clicks and tells that listener when a touch actually flips
 * the checked state.
 */
package com.belnonex.mobile_phone.atfsite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

public class SettingSwitch extends Switch {
    private OnSwitchListener listener = null;

    public interface OnSwitchListener {
        boolean onInterceptPerformClick();
        void onCheckedChanged();
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares the checked state before and after the framework handles the touch. A touch that
     * doesn't toggle notifies nothing, and neither does a setChecked call from code.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean previousChecked = isChecked();
        boolean retval = super.onTouchEvent(event);

        if (listener != null && previousChecked != isChecked()) {
            listener.onCheckedChanged();
        }

        return retval;
    }


    @Override
    public boolean performClick() {
        // A true return consumes the click and skips super.performClick, which is what toggles the
        // switch, so the state stays unchanged.
        if (listener != null && listener.onInterceptPerformClick()) {
            return true;
        }
        return super.performClick();
    }

    public void setOnPerformClickListener(OnSwitchListener listener) {
        this.listener = listener;
    }
}
