/*
 * Shows the agreement text from a raw resource on a screen with a toolbar. onViewsReady sets up
 * the toolbar with an up arrow that finishes the activity, inflates the text stub and creates the
 * AgreementHandler. onCreateWithIntent then hands an AgreementTextLoader to TaskExecutor, which
 * reads the whole resource and sends it to that handler as one Message. The handler reaches the
 * activity through a SoftReference and puts the text on agree_detail_tv. It drops the message if
 * the activity has been collected or the payload is not a String. The key extra is stored and
 * logged but does not choose which text is shown.
 */
package com.belnonex.mobile_phone.atfsite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.belnonex.mobile_phone.atfsite.R;

import app.base.BaseActivity;
import config.TaskExecutor;
import util.Logger;
import app.util.WidgetUtil;
import app.inject.LayoutResource;
import app.inject.ViewResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;

@LayoutResource(R.layout.aty_agreement_detail)
public class AgreementDetailAty extends BaseActivity {

    @ViewResource(R.id.detail_title_tb)
    private Toolbar toolbar;

    private AgreementHandler handler;
    /**
     * Filled from the "key" extra that start puts on the intent; it is only logged, never used to
     * select content.
     */
    private String detailKey;

    private void initAgreementData() {
        Logger.d("initAgreementData");
        InputStream rawResource = getResources().openRawResource(R.raw.agreement_text);
        AgreementTextLoader loader = new AgreementTextLoader();
        // The handler must already be set by initTextView: the loader calls obtainMessage on it
        // from its worker, so a null handler would throw there and no text would be shown.
        loader.setHandler(handler).setSource(rawResource).setMessageType("1");
        TaskExecutor.getInstance().execute(loader);
    }

    private void initTextView() {
        Logger.d("initTextView");
        ViewStub agreement = findViewById(R.id.text_context_vs);
        // Inflating the stub creates agree_detail_tv. Without it, findViewById in handleMessage
        // returns null.
        agreement.inflate();
        Logger.d("text view has been inflate");
        // The handler is built with the no-argument Handler constructor, so it binds to the looper
        // of the thread that runs onViewsReady, and its messages are handled on that thread.
        handler = new AgreementHandler(AgreementDetailAty.this);
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.title_agreement);
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        detailKey = getIntent().getStringExtra("key");
        Logger.d("show detail:" + detailKey);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
        initToolbar();
        initTextView();
    }

    @Override
    protected void onCreateWithIntent(Bundle savedInstanceState, Intent intent) {
        super.onCreateWithIntent(savedInstanceState, intent);
        Logger.d("mKey:" + detailKey);
        initAgreementData();
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void start(Context context, String key) {
        Intent intent = new Intent(context, AgreementDetailAty.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    private static class AgreementHandler extends Handler {
        /**
         * A soft reference lets the activity be collected while a load is still pending, so
         * handleMessage has to check for null before touching views.
         */
        private SoftReference<AgreementDetailAty> activityRef;

        public AgreementHandler(AgreementDetailAty activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AgreementDetailAty activity = activityRef.get();
            if (activity != null) {
                Logger.d("aty is in memory");
                TextView view = activity.findViewById(R.id.agree_detail_tv);
                // msg.what is never checked here, so any String payload replaces the text,
                // whatever type the loader set.
                if (msg.obj instanceof String) {
                    Logger.d("msg is normal");
                    String result = msg.obj.toString();
                    view.setText(result);
                    Logger.d("set agreement detail Text:");
                    Logger.d(result);
                } else {
                    Logger.w("msg is not String,return");
                }
            } else {
                Logger.v("aty is release");
            }
        }
    }

    private class AgreementTextLoader implements Runnable {
        private Handler handler;
        private InputStream source;
        private String messageType;

        public AgreementTextLoader setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public AgreementTextLoader setSource(InputStream source) {
            this.source = source;
            return this;
        }

        public AgreementTextLoader setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        @Override
        public void run() {
            // The reader uses the platform default charset, because no charset is passed to
            // InputStreamReader.
            InputStreamReader isReader = new InputStreamReader(source);
            BufferedReader reader = new BufferedReader(isReader);
            StringBuilder agreementStr = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    agreementStr.append(line);
                    // Every line gets a "\n", so a resource holding "a\r\nb" becomes "a\nb\n",
                    // always with a trailing newline.
                    agreementStr.append("\n");
                }
            } catch (IOException e) {
                // On a read error the text read so far is still sent below, so the view may show a
                // partial agreement.
                Logger.e("Read text error", e);
            } finally {
                WidgetUtil.closeQuietly(reader);
            }
            String s = agreementStr.toString();
            Message message = handler.obtainMessage();
            try {
                // The type "1" gives what = 1. A non-numeric type leaves what at the value from
                // obtainMessage (0), and the message is still sent.
                message.what = Integer.valueOf(messageType);
            } catch (NumberFormatException e) {
                Logger.e("type:" + messageType, e);
            }
            message.obj = s;
            handler.sendMessage(message);
        }
    }
}
