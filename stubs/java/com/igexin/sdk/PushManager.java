/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, PushManager), which Maven Central does not
 * serve. Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Without the SDK there is no push server to connect to, so this does nothing. */
    public void initialize(Context context) {
    }
}
