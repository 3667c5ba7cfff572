/*
 * Builds a modal progress dialog whose only content is a bare ProgressBar; the caller shows and
 * dismisses it.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public final class DialogFactory {
    private DialogFactory() {}

    /** A spinner that the user can't dismiss. */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Back presses and outside taps leave it open, so only dismiss closes it.
        dialog.setCancelable(false);
        return dialog;
    }
}
