/*
 * Settings screen that shows either the agreement or the settings fragment, depending on the
 * stored agreement flag. Agreeing or asking to start triggers push initialization behind a loading
 * dialog. The completion callback is routed through InitHandler to onInitializeFinish, which
 * dismisses the dialog, clears the guard flag and, on success, swaps in SettingsFragment. After
 * onDestroy the destroyed flag stops new dialogs and fragment transactions.
 */
package com.belnonex.mobile_phone.atfsite;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.nifcloud.mbaas.core.NCMBException;

import app.consent.AgreementFragment;
import app.consent.SettingsFragment;

import listeners.ActionListener;
import listeners.StateListener;
import listeners.ViewListener;

import app.util.DialogFactory;
import app.util.PrefsUtil;
import app.util.PushUtil;

import java.lang.ref.WeakReference;

public class SettingsActivity extends BaseActivity
        implements StateListener, ActionListener, ViewListener {

    private Dialog loadingDialog;
    // 再実行を禁止する
    private boolean pushInitializing = false;

    /**
     * Set in onDestroy; checked before showing a dialog or committing a fragment.
     */
    private boolean destroyed = false;

    // GcmHandler
    private InitHandler handler = new InitHandler(this);

    /**
     * Holds the activity only weakly, so a pending message doesn't keep it alive; if it has been
     * collected, the message is dropped. dispatchMessage is overridden, so every message reaches
     * the callback, with obj cast to NCMBException (null on success).
     */
    static public class InitHandler extends Handler {

        // Callbackインターフェースへの参照を保持する
        private WeakReference<ViewListener> callbackRef;

        InitHandler(ViewListener callback) {
            callbackRef = new WeakReference<ViewListener>(callback);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // 初期化完了をコールバックへ通知する
            ViewListener callback = callbackRef.get();
            if (callback != null) {
                callback.onInitializeFinish((NCMBException) msg.obj);
            }
        }
    }

    private void showLoadingDialog() {
        if (!destroyed) {
            loadingDialog = DialogFactory.createLoadingDialog(this);
            loadingDialog.show();
        }
    }

    private void startPushInitialize() {
        Log.d(SettingsActivity.class.getSimpleName(), "startPushInitialize ");

        // Repeated onAgreed or onInitializeStart calls return here while a run is pending; the flag
        // is cleared in onInitializeFinish, whatever the result.
        if (pushInitializing) return;
        pushInitializing = true;

        // Each start builds a new callback that only forwards the result; all handling happens in
        // onInitializeFinish.
        PushUtil.PushCallback callback = new PushUtil.PushCallback() {
            // GCM登録終了時の処理
            @Override
            public void onComplete(NCMBException result) {
                // handlerにsend
                Message msg = Message.obtain();
                msg.obj = result;
                // The callback may arrive on any thread; the handler was built with the activity,
                // so onInitializeFinish runs on that thread's looper.
                handler.sendMessage(msg);
            }
        };

        // ダイアログ表示
        showLoadingDialog();

        PushUtil.initialize(this, callback, false);
    }

    /**
     * Replaces whatever fragment is in the container, agreement or settings, with a new
     * SettingsFragment.
     */
    public void showSettingsFragment() {
        Log.d(SettingsActivity.class.getSimpleName(), "moveToSettingsFragment ");
        if (!destroyed) {
            SettingsFragment settingsFragment = new SettingsFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, settingsFragment).commit();
        }
    }

    @Override
    public void onInitializeFinish(NCMBException exception) {
        Log.d(SettingsActivity.class.getSimpleName(), "onInitializeFinish exception " + exception);

        // ダイアログを非表示
        onDismissLoadingDialog();

        // Cleared before the result check, so a failed run can be retried through onAgreed or
        // onInitializeStart; on failure the current fragment stays.
        pushInitializing = false;
        if (exception == null) {
            showSettingsFragment();
        }
    }

    @Override
    public void onDismissLoadingDialog() {
        Log.d(SettingsActivity.class.getSimpleName(), "onDismissLoadingDialog ");
        // Null until the first dialog is shown; onDestroy also comes through here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onShowLoadingDialog() {
        showLoadingDialog();
    }

    @Override
    public void onInitializeStart() {
        Log.d(SettingsActivity.class.getSimpleName(), "onInitializeStart ");

        startPushInitialize();
    }

    @Override
    public void onAgreed() {
        Log.d(SettingsActivity.class.getSimpleName(), "onAgreed ");

        startPushInitialize();
    }

    @Override
    public void onReset() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Log.d(SettingsActivity.class.getSimpleName(), "onCreate savedInstanceState " + savedInstanceState);

        // Null only on first creation. On recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Log.d(SettingsActivity.class.getSimpleName(), "onCreate isAgreed " + PrefsUtil.isAgreed(this));
            transaction.add(R.id.container, PrefsUtil.isAgreed(this) ? new SettingsFragment() : new AgreementFragment());
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(SettingsActivity.class.getSimpleName(), "onDestroy ");
        // Dismisses any open dialog before marking the activity destroyed.
        onDismissLoadingDialog();
        destroyed = true;
    }
}
