/*
 * Column names and content URIs for the contact group table under the same message authority as
 * contacts. ContactUtils writes and reads group rows through these keys and addresses single
 * groups by their server group id.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class ContactGroupColumns implements BaseColumns {
    public static final String AUTHORITY = "com.zalvono.dsmail.message";

    /**
     * Server group id, used both as the row key in getContentUri and as the link column in the
     * membership table.
     */
    public static final String SERVER_ID_GROUP = "server_id_group";
    public static final String NAME = "name";
    public static final String BG_COLOR = "bg_color";
    public static final String FG_COLOR = "fg_color";
    public static final String SOURCE = "source";

    public static final String SOURCE_LOCAL = "local";

    public static final Uri CONTENT_URI = Uri.parse(String.format((Locale)null, "content://%s/%s", AUTHORITY, "contact_groups"));

    /**
     * Single groups use the singular "contact_group" path, so group 7 gives a path ending in
     * /contact_group/7, while CONTENT_URI uses the plural form.
     */
    public static final Uri getContentUri(int serverId) {
        return Uri.parse(String.format((Locale)null, "content://%s/%s/%d", AUTHORITY, "contact_group", serverId));
    }
}
