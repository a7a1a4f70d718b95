/*
 * Sends "login" and "logout" method calls through the ContentResolver to the message content
 * provider's authority, with no argument or extras.
 */
package com.zalvono.dsmail.providers.common;

import android.content.Context;
import android.net.Uri;

public class MailPlusDbUtils {

    public static void login(Context context) {
        final Uri uri = Uri.parse("content://com.zalvono.dsmail.message/");
        context.getContentResolver().call(uri, "login", null, null);
    }

    public static void logout(Context context) {
        final Uri uri = Uri.parse("content://com.zalvono.dsmail.message/");
        context.getContentResolver().call(uri, "logout", null, null);
    }
}
