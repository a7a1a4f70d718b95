package com.zalvono.sylib.syapi.webapi.misc;

import android.os.Build;

/**
 * The clock and the device name a login reports, in one place so that they can be replaced.
 */
public class SystemFacade {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
