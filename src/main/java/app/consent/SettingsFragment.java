/*
 * Shows the push notification setting in a switch and keeps it in step with the server through
 * PushUtil. Reads and writes run in AsyncTasks that hold the fragment weakly. Each task calls
 * fetchPushSetting or savePushSetting on a background thread and hands the result to
 * onPushSettingLoaded or onPushSettingSaved on the main thread. The updating flag lets only one
 * task run at a time. Starting a task calls onRefresh and each result handler calls onNextStep,
 * which show and dismiss the host's loading dialog. A stored update-complete flag decides whether
 * onCreateView loads from the server.
 */
package app.consent;

import com.nifcloud.mbaas.core.NCMBException;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.belnonex.mobile_phone.atfsite.R;
import com.belnonex.mobile_phone.atfsite.SettingSwitch;

import listeners.ViewListener;

import app.util.AppLog;
import app.util.PrefsUtil;
import app.util.PushUtil;

import java.lang.ref.WeakReference;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";

    /**
     * Kept from onAttach and passed to PushUtil.updatePushSetting when a save is retried.
     */
    private Context context;
    private SettingSwitch pushSwitch;
    /**
     * Set while a load or save runs, so only one runs at a time. Cleared by any finished load or
     * save.
     */
    private boolean updating = false;
    /**
     * The state asked for by the latest save, kept so that a failed save can turn the switch back.
     */
    private boolean pendingPushState = false;

    /**
     * On success this starts a load task. On error it ends the loading state and passes the error
     * to onNcmbError.
     */
    private PushUtil.PushCallback loadCallback = new PushUtil.PushCallback() {
        @Override
        public void onComplete(NCMBException error) {
            Log.e(TAG, "loadPushSetting NCMBException ", error);
            if (error == null) {
                LoadPushSettingTask task = new LoadPushSettingTask(SettingsFragment.this, false);
                task.execute();
            } else {
                onNextStep();
                onNcmbError(error);
            }
        }
    };

    /**
     * On success this runs a save task with pendingPushState. On error it only ends the loading
     * state.
     */
    private PushUtil.PushCallback saveCallback = new PushUtil.PushCallback() {
        @Override
        public void onComplete(NCMBException error) {
            Log.e(TAG, "loadPushSetting NCMBException ", error);
            if (error == null) {
                SavePushSettingTask task = new SavePushSettingTask(SettingsFragment.this, false);
                task.execute(pendingPushState);
            } else {
                onNextStep();
            }
        }
    };

    public SettingsFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from LoadPushSettingTask on a background thread. The update-complete flag is set only
     * when a value came back, so a failed load is tried again on the next onCreateView.
     */
    private PushUtil.PushResult fetchPushSetting() {
        PushUtil.PushResult r = PushUtil.loadPushSetting();
        Log.d(TAG, "loadPushSetting result " + r.getValue());
        if (r.getValue() != null) {
            FragmentActivity a = getActivity();
            if (a != null) {
                PrefsUtil.setUpdateComplete(a, true);
            }
        }
        return r;
    }

    /**
     * Runs on the main thread. A null value leaves the switch as it was and goes to onNcmbError.
     */
    private void onPushSettingLoaded(PushUtil.PushResult result) {
        Boolean pushSetting = result.getValue();
        onNextStep();
        if (pushSetting != null) {
            pushSwitch.setChecked(pushSetting);
        } else {
            onNcmbError(result.getError());
        }
        // Cleared after setChecked, so the guard in startSavePushSetting ignores any save that a
        // change listener starts during setChecked.
        updating = false;
    }

    /**
     * Clears the update-complete flag first, so a failed save leaves it false and the next
     * onCreateView loads again. A first failure gets one retry after updatePushSetting; an
     * NCMBException from the retry goes to the caller. Returns null when detached.
     */
    private PushUtil.PushResult savePushSetting(boolean pushSetting) throws NCMBException {
        FragmentActivity a = getActivity();
        if (a == null) {
            return null;
        }
        PrefsUtil.setUpdateComplete(a, false);
        PushUtil.PushResult result;
        try {
            result = PushUtil.savePushSetting(pushSetting);
        } catch (Exception e) {
            AppLog.log("NCMB init fail ,init again");
            PushUtil.updatePushSetting(context, pushSetting);
            result = PushUtil.savePushSetting(pushSetting);
        }
        Log.d(TAG, "savePushSetting result " + result);
        if (result.getValue() != null) {
            PrefsUtil.setUpdateComplete(a, true);
        }
        return result;
    }

    /**
     * Rollback example: with pendingPushState true, if the save fails while the switch shows on,
     * it is set off. If it already shows off, it is left alone.
     */
    private void onPushSettingSaved(PushUtil.PushResult result) {
        // a missing result (save failed) is handled like a failed save
        Boolean pushSetting = result != null ? result.getValue() : null;
        onNextStep();
        if (pushSetting != null) {
            pushSwitch.setChecked(pushSetting);
        } else {
            // rollback changed state
            if (pushSwitch.isChecked() == pendingPushState) {
                pushSwitch.setChecked(!pendingPushState);
            }
        }
        updating = false;
    }

    /**
     * The weak reference lets the fragment be collected while the task runs. If it is gone,
     * doInBackground returns null and onPostExecute does nothing.
     */
    private static class LoadPushSettingTask extends AsyncTask<Void, Void, PushUtil.PushResult> {
        private WeakReference<SettingsFragment> fragmentRef;

        LoadPushSettingTask(SettingsFragment fragment, boolean primaryTask) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected PushUtil.PushResult doInBackground(Void... args) {
            SettingsFragment fragment = fragmentRef.get();
            return fragment != null ? fragment.fetchPushSetting() : null;
        }

        @Override
        protected void onPostExecute(PushUtil.PushResult result) {
            SettingsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onPushSettingLoaded(result);
            }
        }
    }

    private static class SavePushSettingTask extends AsyncTask<Boolean, Void, PushUtil.PushResult> {
        private WeakReference<SettingsFragment> fragmentRef;

        SavePushSettingTask(SettingsFragment fragment, boolean primaryTask) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected PushUtil.PushResult doInBackground(Boolean... args) {
            // A collected fragment yields null here, and no handler runs.
            SettingsFragment fragment = fragmentRef.get();
            try {
                // args[0] is the requested state. An NCMBException is printed and null is returned,
                // which onPushSettingSaved treats as a failed save.
                return fragment != null ? fragment.savePushSetting(args[0]) : null;
            } catch (NCMBException error) {
                error.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(PushUtil.PushResult result) {
            SettingsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onPushSettingSaved(result);
            }
        }
    }

    /**
     * Does nothing while another load or save runs.
     */
    private void startLoadPushSetting() {
        if (! updating) {
            updating = true;
            onRefresh();
            LoadPushSettingTask task = new LoadPushSettingTask(this, true);
            task.execute();
        }
    }

    private void startSavePushSetting(boolean pushSetting) {
        if (! updating) {
            updating = true;
            onRefresh();
            // Stored before the task starts so that onPushSettingSaved can compare the switch with
            // it.
            pendingPushState = pushSetting;
            SavePushSettingTask task = new SavePushSettingTask(this, true);
            task.execute(pendingPushState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        pushSwitch = view.findViewById(R.id.pushSettingSwitch);
        // A performed click saves the opposite of what the switch shows and returns true; the
        // switch then takes the saved value in onPushSettingSaved. A checked change saves the
        // state the switch now shows.
        pushSwitch.setOnPerformClickListener(new SettingSwitch.OnSwitchListener() {
            @Override
            public boolean onInterceptPerformClick() {
                startSavePushSetting(! pushSwitch.isChecked());
                return true;
            }

            @Override
            public void onCheckedChanged() {
                startSavePushSetting(pushSwitch.isChecked());
            }
        });
        FragmentActivity a = getActivity();
        Log.d(TAG, "onCreateView isUpdateComplete " + PrefsUtil.isUpdateComplete(a) +
                " hasDeviceToken " + PushUtil.hasDeviceToken());
        // With no device token, the activity is told through onInitializeStart and the switch is
        // left as laid out. If the flag is not set, the setting is loaded. Otherwise the stored
        // setting is shown without loading.
        if (! PushUtil.hasDeviceToken()) {
            if (a instanceof ViewListener) {
                ((ViewListener)a).onInitializeStart();
            }
        } else if (! PrefsUtil.isUpdateComplete(a)) {
            startLoadPushSetting();
        } else {
            boolean pushSetting = PushUtil.getPushSetting();
            pushSwitch.setChecked(pushSetting);
        }

        return view;
    }

    private void onNcmbError( NCMBException error) {
    }
}
