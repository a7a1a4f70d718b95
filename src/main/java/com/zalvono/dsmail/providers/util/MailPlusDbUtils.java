/*
 * Sends a "login" or "logout" provider method call, with no argument or extras, to the message
 * content authority through ContentResolver.call; nothing it returns is read.
 */
package com.zalvono.dsmail.providers.util;

import android.content.Context;
import android.net.Uri;

public class MailPlusDbUtils {

    public static void login(Context context) {
        Uri uri = Uri.parse("content://com.zalvono.dsmail.message/");
        context.getContentResolver().call(uri, "login", null, null);
    }

    public static void logout(Context context) {
        Uri uri = Uri.parse("content://com.zalvono.dsmail.message/");
        context.getContentResolver().call(uri, "logout", null, null);
    }
}
