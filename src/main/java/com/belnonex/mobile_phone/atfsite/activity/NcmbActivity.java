/*
 * Receives push-notification opens. It refreshes push settings, reports the open to NCMBAnalytics
 * and only logs a failure there, then forwards all extras to MainActivity with launch_by_push set
 * to true and finishes with an exit animation. FLAG_ACTIVITY_CLEAR_TOP clears the activities above
 * an existing MainActivity in the task.
 */
package com.belnonex.mobile_phone.atfsite.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belnonex.mobile_phone.atfsite.R;
import com.nifcloud.mbaas.core.NCMBAnalytics;

import app.base.BaseActivity;
import util.Logger;
import app.util.PushUtil;

import java.util.Set;

/**
 * 将收到的Intent中的数据传给MainActivity。
 */
public class NcmbActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.galery_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("getIntent():" + getIntent());

        // 更新Push设定
        PushUtil.updatePushSetting(this, true);

        try {
            NCMBAnalytics.trackAppOpened(getIntent());
        } catch (Exception e) {
            Logger.w("NCMB init fail");
        }

        Intent intent = new Intent(NcmbActivity.this, MainActivity.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Logger.d("bundle != null");
            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                Logger.d("Bundle Content :Key=" + key + ", content=" + bundle.getString(key));
            }

            // 将bundle传给MainActivity
            bundle.putBoolean("launch_by_push", true);
        } else {
            Logger.d("bundle is  null");
        }
        // Extras are copied only when present. Without them MainActivity sees no push flag and
        // treats the start as a normal launch.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
