/*
 * Defines the provider authority, the message and local-draft content URIs, column names for
 * server-side ids, and the negative base ids used for local drafts.
 */
package com.zalvono.dsmail.providers;

import android.net.Uri;

import java.util.Locale;

public class LocalDraftColumns {

    public static final String AUTHORITY = "com.zalvono.dsmail.message";
    public static final Uri CONTENT_URI = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "messages"));

    public static Uri getContentUri() {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "local_draft"));
    }

    public static final String MESSAGE_ID = "server_id";
    public static final String MBOX_ID = "server_id_mailbox";
    public static final String THREAD_ID = "server_id_thread";
    public static final String RFC_MESSAGE_ID = "rfc_message_id";

    public static final int LOCAL_DRAFT_BASE_THREAD_ID = -10000;
    public static final int LOCAL_DRAFT_BASE_MESSAGE_ID = -10000;
}
