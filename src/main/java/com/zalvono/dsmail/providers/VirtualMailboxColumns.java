/*
 * Content URI and column names (virtual_id, real_id, name) for virtual mailboxes served under the
 * message provider authority.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class VirtualMailboxColumns implements BaseColumns {

    public static final String AUTHORITY = "com.zalvono.dsmail.message";

    private static final String PATH_VIRTUAL_MAILBOXES = "virtual_mailboxes";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, PATH_VIRTUAL_MAILBOXES));

    public static final String VIRTUAL_ID = "virtual_id";
    public static final String REAL_ID = "real_id";
    public static final String NAME = "name";

}
