/*
 * Implements the push contract with MiPushClient. Registration and unregistration both pass the
 * caller's application context, and registration also passes the fixed app id and key constants.
 * The notification check returns true without inspecting anything.
 */
package com.zalvono.dsmail.provider;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiProvider implements IProvider {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void startPushService(Context context) {
        MiPushClient.registerPush(context.getApplicationContext(), APP_ID, APP_KEY);
    }

    @Override
    public void stopPushService(Context context) {
        MiPushClient.unregisterPush(context.getApplicationContext());
    }

    @Override
    public boolean checkPushNotification(Context context) {
        return true;
    }
}
