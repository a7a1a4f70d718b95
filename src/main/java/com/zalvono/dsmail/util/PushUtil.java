/*
 * Chooses one push provider for the device and forwards start, stop and check calls to it. A
 * device counts as MIUI when the ro.miui.ui.version.name system property, read by running getprop,
 * is non-empty. MIUI selects the Xiaomi provider and code 2; any other device gets the Xinge
 * provider and code 3. Start and stop run only in the main process.
 */
package com.zalvono.dsmail.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dsmail.injection.qualifier.ApplicationContext;
import com.zalvono.dsmail.provider.IProvider;
import com.zalvono.dsmail.provider.XiaomiProvider;
import com.zalvono.dsmail.provider.XingeProvider;
import com.zalvono.dsmail.services.TaskIntentService;
import com.zalvono.sylib.syapi.sns.ServiceProvider;
import com.zalvono.sylib.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class provides the utility methods for push, including provider selector, instantiating push service. With the Dagger2 framework, will instantiate only one instance and provide for all requestors.
 */
@Singleton
@SuppressWarnings("WeakerAccess")
public class PushUtil {
    private static final String TAG = PushUtil.class.getSimpleName();

    private Context mContext;
    private IProvider mProvider;

    /**
     * Repeats the MIUI check on every call, starting a getprop process each time. It matches the
     * provider the constructor chose as long as the property does not change.
     */
    @ServiceProvider
    public static int getServiceProvider() {
        // 2: Xiaomi push, 3: Xinge push
        return isMiUi() ? 2 : 3;
    }


    @Inject
    public PushUtil(@ApplicationContext Context context) {
        mContext = context;
        if (isMiUi())
            mProvider = new XiaomiProvider();
        else
            mProvider = new XingeProvider();
    }

    public boolean checkPushNotification(Activity activity) {
        return mProvider.checkPushNotification(mContext);
    }

    public void startPushService() {
        // The main-process check keeps this call from running in any other app process.
        if (Utilities.isInMainProcess(mContext))
            mProvider.startPushService(mContext);
    }

    public void stopPushService() {
        if (Utilities.isInMainProcess(mContext))
            mProvider.stopPushService(mContext);
    }

    public boolean supportPushNotification() {
        return true;
    }

    public void resetNotifications() {
        TaskIntentService.resetNotifications(mContext);
    }

    private static boolean isMiUi() {
        String miuiCode = getSystemProperty("ro.miui.ui.version.name");
        // If getprop fails, getSystemProperty returns null, which isEmpty treats like an empty
        // value, so the device falls back to Xinge.
        return !TextUtils.isEmpty(miuiCode);
    }

    private static String getSystemProperty(String name) {
        String value = null;
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + name);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first line of output is read; with no output, readLine returns null.
            value = bufferedReader.readLine();
        } catch (IOException ex) {
            Log.e(TAG, "getSystemProperty() failed: ", ex);
        } finally {
            IOUtils.closeSilently(bufferedReader);
        }
        return value;
    }
}
