/*
 * Column names and content Uris for the mail contact table; the names match those used by
 * CREATE_TABLE_MAIL_CONTACT and ContactSqlUtil's mail contact helpers.
 */
package com.zalvono.dsmail.providers.contact;

import android.net.Uri;

import java.util.Locale;

public class MailContactColumns {
    public static final String SERVER_ID = "id";
    public static final String NAME = "name";
    public static final String PRIMARY_MAIL = "primary_mail";
    public static final String EMAIL_LIST = "email_list";

    public static final String SOURCE = "source";
    public static final String IS_EDITABLE = "is_editable";

    public static final String SOURCE_LOCAL = "local";

    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "mail_contacts"));

    /**
     * Appends the mail_contact segment and the id to the authority, so serverId 5 gives the path
     * mail_contact/5.
     */
    public static Uri getContentUri(int serverId) {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d", AUTHORITY, "mail_contact", serverId));
    }
}
