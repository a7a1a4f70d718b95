/*
 * Stand-in for the Tencent push SDK (com.tencent.android.tpush), which Maven Central does not
 * serve. Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private XGPushManager() {
    }

    /** Without the SDK there is no push server to register with, so this does nothing. */
    public static void registerPush(Context context) {
    }

    public static void unregisterPush(Context context) {
    }
}
