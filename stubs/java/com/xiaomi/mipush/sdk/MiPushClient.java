/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which Maven Central does not serve.
 * Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    /** Without the SDK there is no push server to register with, so this does nothing. */
    public static void registerPush(Context context, String appID, String appToken) {
    }

    public static void unregisterPush(Context context) {
    }
}
