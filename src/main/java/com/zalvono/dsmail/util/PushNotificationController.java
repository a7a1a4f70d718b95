/*
 * Satisfies the push helper with no behavior: the constructor ignores the context and loadToken
 * always returns null.
 */
package com.zalvono.dsmail.util;

import android.content.Context;

import com.zalvono.dsmail.model.push.PushNotificationHelper;

public class PushNotificationController implements PushNotificationHelper {

    public PushNotificationController(Context context) {
        // nop
    }

    @Override
    public String loadToken() {
        return null;
    }

}
