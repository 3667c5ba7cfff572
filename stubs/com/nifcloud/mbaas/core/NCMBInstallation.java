package com.nifcloud.mbaas.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for this device's installation on the push backend. The backend and FCM can't be had
 * here: the installation (device token and boolean fields) is kept in the app's private storage,
 * and issueDeviceToken mints the token that FCM would give.
 */
public class NCMBInstallation {
    private static final String STORE = "ncmb_installation";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";

    private static NCMBInstallation current;

    private final Context context;
    private String deviceToken;
    private final Map<String, Boolean> fields = new HashMap<>();

    private NCMBInstallation(Context context) {
        this.context = context;
        if (context != null) {
            read(context.getSharedPreferences(STORE, Context.MODE_PRIVATE));
        }
    }

    /** This device's installation, as last saved, once NCMB is initialized; else an empty one. */
    public static synchronized NCMBInstallation getCurrentInstallation() {
        if (current == null || current.context != NCMB.context) {
            current = new NCMBInstallation(NCMB.context);
        }
        return current;
    }

    public static String issueDeviceToken() {
        return UUID.randomUUID().toString();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Only booleans can be put here, unlike the real installation, which takes values of other
     * types too.
     */
    public void put(String key, boolean value) {
        fields.put(key, value);
    }

    public boolean getBoolean(String key, boolean fallback) {
        Boolean value = fields.get(key);
        return value != null ? value : fallback;
    }

    public synchronized void save() throws NCMBException {
        SharedPreferences backend = NCMB.backend(STORE);
        if (deviceToken == null) {
            throw new NCMBException("The installation has no device token");
        }
        SharedPreferences.Editor editor = backend.edit().putString(KEY_DEVICE_TOKEN, deviceToken);
        for (Map.Entry<String, Boolean> field : fields.entrySet()) {
            editor.putBoolean(field.getKey(), field.getValue());
        }
        editor.commit();
    }

    public synchronized void fetch() throws NCMBException {
        read(NCMB.backend(STORE));
    }

    private void read(SharedPreferences backend) {
        for (Map.Entry<String, ?> entry : backend.getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                fields.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        deviceToken = backend.getString(KEY_DEVICE_TOKEN, deviceToken);
    }
}
