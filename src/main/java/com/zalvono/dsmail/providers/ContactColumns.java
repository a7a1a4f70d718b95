/*
 * Column names and content URIs for the contact table under the shared message authority.
 * ContactUtils uses these keys to build ContentValues and read cursors, and uses the URIs to
 * address either the whole table or one row.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class ContactColumns implements BaseColumns {
    public static final String AUTHORITY = "com.zalvono.dsmail.message";

    /**
     * Holds the server-side contact id, which is separate from the _id column inherited from
     * BaseColumns.
     */
    public static final String SERVER_ID = "id";
    public static final String NAME = "name";
    public static final String PRIMARY_MAIL = "primary_mail";
    public static final String EMAIL_LIST = "email_list";
    public static final String SOURCE = "source";
    public static final String IS_EDITABLE = "is_editable";

    public static final String SOURCE_LOCAL = "local";

    /**
     * A null Locale applies no localization to String.format; the collection path is the plural
     * "contacts".
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format((Locale)null, "content://%s/%s", AUTHORITY, "contacts"));

    /**
     * Single rows use the singular "contact" plus the server id, so id 42 gives a path ending in
     * /contact/42, and %d stays plain digits because no locale is applied.
     */
    public static final Uri getContentUri(int serverId) {
        return Uri.parse(String.format((Locale)null, "content://%s/%s/%d", AUTHORITY, "contact", serverId));
    }
}
