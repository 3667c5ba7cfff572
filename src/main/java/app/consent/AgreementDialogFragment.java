/*
 * Shows the agreement text in a dialog that is 90% of the screen wide and that outside touches
 * cannot close. showDialog stores the agree and disagree listeners and then shows the fragment at
 * once. When the view is created, applyAgreementText fills the text and buttons, and the click and
 * key handlers are attached. Each link in the text is replaced by an AgreementLinkSpan, drawn in
 * red, that opens AgreementDetailAty with the link's URL. The buttons only call the listeners. The
 * back key is always consumed, and it calls the disagree listener while PrefsUtil reports no
 * agreement.
 */
package app.consent;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belnonex.mobile_phone.atfsite.R;
import com.belnonex.mobile_phone.atfsite.activity.AgreementDetailAty;

import app.util.PrefsUtil;
import app.util.ScreenUtil;

import callbacks.AgreeListener;
import callbacks.DisagreeListener;

/**
 * 同意ダイアログ表示
 */
public class AgreementDialogFragment extends DialogFragment {

    /**
     * Optional overrides for the body and button texts. When one is null or empty, the resource or
     * layout text is kept. They are static, so one value holds for every instance.
     */
    private static String agreementText = null;
    private static String agreeButtonText = null;
    private static String disagreeButtonText = null;

    private TextView agreeButton;
    private TextView disagreeButton;
    private TextView agreementContent;
    private Context context;
    private AgreeListener agreeListener;
    private DisagreeListener disagreeListener;

    /**
     * The listeners are set before showNow, so they are in place once the dialog's views exist.
     * The fragment is returned so the caller can keep or dismiss it.
     */
    public static AgreementDialogFragment showDialog(FragmentManager m, AgreeListener agreeListener, DisagreeListener disagreeListener) {
        AgreementDialogFragment dialog = new AgreementDialogFragment();
        dialog.setAgreeListener(agreeListener)
                .setDisagreeListener(disagreeListener)
                .showNow(m, "AgreementDialogFragment");
        Log.e("dev_user", "make agreementDialog");
        return dialog;
    }

    public AgreementDialogFragment setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
        return this;
    }

    public AgreementDialogFragment setDisagreeListener(DisagreeListener disagreeListener) {
        this.disagreeListener = disagreeListener;
        return this;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_agreement, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(false);
        // The width is 90% of the screen, truncated to int: a 1080 px screen gives 972 px. This
        // runs in onResume because the dialog window exists by then.
        getDialog().getWindow().setLayout((int)(ScreenUtil.getScreenWidth(context) * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agreeButton =  view.findViewById(R.id.agree_tv);
        disagreeButton = view.findViewById(R.id.disagree_tv);
        agreementContent = view.findViewById(R.id.agree_content_tv);
        applyAgreementText();
        agreeButton.setOnClickListener((v) -> {
            onAgreeClicked(v);
        });
        disagreeButton.setOnClickListener((v) -> {
            onDisagreeClicked(v);
        });
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            return onBackKeyPressed(dialog, keyCode, event);
        });
    }

    /**
     * Sets the body text, then rebuilds it so that each URLSpan becomes an AgreementLinkSpan over
     * the same range. For example, a link over characters 10 to 20 keeps that range.
     */
    private void applyAgreementText() {
        if (TextUtils.isEmpty(agreementText)) {
            // getText keeps the string resource's styling, so links written in the resource arrive
            // as URLSpans. A plain override string carries no spans and so shows no links.
            agreementContent.setText(getResources().getText(R.string.agreement_text));
        } else {
            agreementContent.setText(agreementText);
        }
        // Setting the movement method first makes the TextView hold Spannable text, which the cast
        // below needs. It also lets the clickable spans receive taps.
        agreementContent.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = agreementContent.getText();
        int end = text.length();
        Spannable spannable =  (Spannable) agreementContent.getText();
        final URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Drops every span copied from the original, including the URLSpans and any other styling,
        // so only the new link spans remain.
        style.clearSpans();
        for (URLSpan span : spans) {
            AgreementLinkSpan myURLSpan = new AgreementLinkSpan(span.getURL());
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);
            style.setSpan(myURLSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreementContent.setText(style);
        if (! TextUtils.isEmpty(agreeButtonText)) {
            agreeButton.setText(agreeButtonText);
        }
        if (! TextUtils.isEmpty(disagreeButtonText)) {
            disagreeButton.setText(disagreeButtonText);
        }
    }

    private void onAgreeClicked(View v) {
        if (agreeListener != null) {
            agreeListener.onAgree();
        }
    }

    private void onDisagreeClicked(View v) {
        if (disagreeListener != null) {
            disagreeListener.onDisagree();
        }
    }

    /**
     * Returns true for every key, so the back key never closes the dialog. Acting only on
     * ACTION_UP gives one call per press. Once PrefsUtil reports agreement, back does nothing.
     */
    private boolean onBackKeyPressed(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (! PrefsUtil.isAgreed(context)) {
                if (disagreeListener != null) {
                    disagreeListener.onDisagree();
                }
            }
        }
        return true;
    }

    private class AgreementLinkSpan extends ClickableSpan {
        private String url;
        public AgreementLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            AgreementDetailAty.start(context, url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // linkColor is set before super.updateDrawState, which uses it as the text color, so
            // the link is drawn red.
            ds.linkColor = Color.RED;
            super.updateDrawState(ds);
        }
    }
}
