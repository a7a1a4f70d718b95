/*
 * Column names and the content Uri for virtual mailboxes, used to build the virtual_mailbox table
 * and to address it through the provider.
 */
package com.zalvono.dsmail.providers.mailbox;

import android.net.Uri;

import java.util.Locale;

public class VirtualMailboxColumns {
    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "virtual_mailboxes"));
    
    /**
     * (type: integer)
     */
    public static final String VIRTUAL_ID = "virtual_id";
    /**
     * (type: integer)
     */
    public static final String REAL_ID = "real_id";
    /**
     * (type: text)
     */
    public static final String NAME = "name";
}
