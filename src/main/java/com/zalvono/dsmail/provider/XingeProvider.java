/*
 * Implements the push contract with XGPushManager, registering and unregistering through the
 * application context taken from the caller's context. The notification check always returns true
 * and inspects nothing.
 */
package com.zalvono.dsmail.provider;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

public class XingeProvider implements IProvider {
    @Override
    public void startPushService(Context context) {
        XGPushManager.registerPush(context.getApplicationContext());
    }

    @Override
    public void stopPushService(Context context) {
        XGPushManager.unregisterPush(context.getApplicationContext());
    }

    @Override
    public boolean checkPushNotification(Context context) {
        return true;
    }
}
