package com.zalvono.sylib.trustdevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device IDs ("did") that the server gives when the user trusts this device at an OTP
 * login, one per host and account, so later logins can send them as device_id and skip the OTP.
 * The map is stored KsHelper-encrypted.
 */
public class TrustDeviceManager {
    private static final String PREF_NAME = "trust_device_manager";
    private static final String KEY_DEVICE_IDS = "device_ids";

    /**
     * Preference file of the earlier trust-device helper, which kept each device ID in plain text
     * under "host/account".
     */
    private static final String HELPER_PREF_NAME = "trust_device";

    private static volatile TrustDeviceManager sInstance;

    private final SharedPreferences mPref;
    private final KsHelper mKsHelper;
    private final Map<String, String> mDeviceIds;

    private TrustDeviceManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mKsHelper = KsHelper.get(context);
        mDeviceIds = readFromPreference();
    }

    public static TrustDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TrustDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new TrustDeviceManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Moves the device IDs kept by the earlier helper into this store and removes the old file.
     * IDs already in this store are kept.
     */
    public static void migrateFromHelper(Context context) {
        SharedPreferences helperPref = context.getSharedPreferences(HELPER_PREF_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = helperPref.getAll();
        if (all.isEmpty()) {
            return;
        }
        TrustDeviceManager manager = getInstance(context);
        synchronized (manager) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getValue() instanceof String && !manager.mDeviceIds.containsKey(entry.getKey())) {
                    manager.mDeviceIds.put(entry.getKey(), (String) entry.getValue());
                }
            }
            manager.saveToPreference();
        }
        helperPref.edit().clear().apply();
    }

    public synchronized String getDeviceId(String host, String account) {
        return mDeviceIds.get(toKey(host, account));
    }

    public synchronized void addDeviceId(String host, String account, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        mDeviceIds.put(toKey(host, account), deviceId);
        saveToPreference();
    }

    private static String toKey(String host, String account) {
        return host + "/" + account;
    }

    private Map<String, String> readFromPreference() {
        Map<String, String> map = null;
        String enStr = mPref.getString(KEY_DEVICE_IDS, "");
        try {
            KsCipherData cipherData = KsCipherData.fromEncoded(enStr);
            String json = (mKsHelper != null && cipherData != null) ? mKsHelper.decryptAsString(cipherData, "") : "";
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            map = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map != null ? map : new HashMap<>();
    }

    private void saveToPreference() {
        String enStr = new Gson().toJson(mDeviceIds);
        if (mKsHelper == null) {
            return;
        }
        KsCipherData cipherData = mKsHelper.encrypt(enStr);
        if (cipherData != null) {
            mPref.edit().putString(KEY_DEVICE_IDS, cipherData.getEncoded()).apply();
        }
    }
}
