/*
 * Column names and content URIs for the membership table that links groups to contacts by their
 * server ids. A single membership row is addressed by both ids together, the group id first and
 * the contact id second.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class ContactGroupMemberColumns implements BaseColumns {
    public static final String AUTHORITY = "com.zalvono.dsmail.message";

    public static final String SERVER_ID_GROUP = "server_id_group";
    public static final String SERVER_ID_CONTACT = "server_id_contact";

    public static final String CONTACT_NAME = "contact_name";
    public static final String PRIMARY_MAIL = "primary_mail";

    /**
     * The collection URI is used for bulk inserts and queries of all memberships.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format((Locale)null, "content://%s/%s", AUTHORITY, "contact_group_members"));

    /**
     * The argument order matters: group 3 with contact 9 gives a path ending in
     * /contact_group_member/3/9, and swapping the arguments addresses a different row.
     */
    public static final Uri getContentUri(int server_id_group, int server_id_contact) {
        return Uri.parse(String.format((Locale)null, "content://%s/%s/%d/%d", AUTHORITY, "contact_group_member", server_id_group, server_id_contact));
    }
}
