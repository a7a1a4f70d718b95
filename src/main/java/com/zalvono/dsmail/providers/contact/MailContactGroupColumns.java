/*
 * Column names and content Uris for the mail contact group table, used by
 * CREATE_TABLE_MAIL_CONTACT_GROUP and the group helpers in ContactSqlUtil.
 */
package com.zalvono.dsmail.providers.contact;

import android.net.Uri;

import java.util.Locale;

public class MailContactGroupColumns {
    public static final String SERVER_ID_GROUP = "server_id_group";
    public static final String NAME = "name";
    public static final String BG_COLOR = "bg_color";
    public static final String FG_COLOR = "fg_color";
    public static final String SOURCE = "source";

    public static final String SOURCE_LOCAL = "local";

    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "mail_contact_groups"));

    /**
     * Appends the mail_contact_group segment and the group id, so 3 gives the path
     * mail_contact_group/3.
     */
    public static Uri getContentUri(int serverIdGroup) {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "mail_contact_group", serverIdGroup));
    }
}
