/*
 * Contract for starting, stopping and checking a push notification service, each call given an
 * Android Context.
 */
package com.zalvono.dsmail.provider;

import android.content.Context;

public interface IProvider {
    void startPushService(Context context);

    void stopPushService(Context context);

    boolean checkPushNotification(Context context);
}
