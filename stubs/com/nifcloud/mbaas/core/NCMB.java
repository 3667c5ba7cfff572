package com.nifcloud.mbaas.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push SDK's entry point (the SDK is not served here). It keeps the app's context,
 * whose private storage stands in for the backend; every call that reaches the backend fails until
 * initialize has run.
 */
public final class NCMB {
    static Context context;

    private NCMB() {}

    /**
     * Both keys are ignored here; the real SDK needs them for its backend requests.
     */
    public static void initialize(Context context, String applicationKey, String clientKey) {
        NCMB.context = context.getApplicationContext();
    }

    static SharedPreferences backend(String name) throws NCMBException {
        if (context == null) {
            throw new NCMBException("NCMB.initialize has not been called");
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
