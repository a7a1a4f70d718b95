/*
 * Supplies the PushNotificationHelper implementation, a PushNotificationController built from the
 * given context.
 */
package com.zalvono.dsmail.model.push;

import android.content.Context;

import com.zalvono.dsmail.util.PushNotificationController;

public class PushNotificationHelperFactory {

    public static PushNotificationHelper generatePushNotificationHelper(Context context) {
        return new PushNotificationController(context);
    }
}
