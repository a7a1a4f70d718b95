/*
 * Reads Wi-Fi state and builds multicast locks through the application context's WifiManager. Both
 * methods treat a missing system service as no Wi-Fi, returning false or null.
 */
package com.zalvono.sylib.switchaccount.history.findhost.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static WifiManager.MulticastLock createMulticastLock(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) {
            return null;
        }

        // The lock is returned unacquired, so the caller must acquire it and later release it.
        return wifiManager.createMulticastLock("FindHostLock");
    }
}
