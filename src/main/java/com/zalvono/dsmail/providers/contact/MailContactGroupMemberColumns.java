/*
 * Column names and content Uris for mail group membership rows, where each row links one group
 * server id to one contact server id.
 */
package com.zalvono.dsmail.providers.contact;

import android.net.Uri;

import java.util.Locale;

public class MailContactGroupMemberColumns {
    public static final String SERVER_ID_GROUP = "server_id_group";
    public static final String SERVER_ID_CONTACT = "server_id_contact";

    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "mail_contact_group_members"));

    /**
     * Builds a three-segment path such as mail_contact_group_member/5/7, the shape
     * deleteMailContactGroupMember requires.
     */
    public static Uri getContentUri(int serverIdGroup, int serverIdContact) {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%d", AUTHORITY, "mail_contact_group_member", serverIdGroup, serverIdContact));
    }
}
