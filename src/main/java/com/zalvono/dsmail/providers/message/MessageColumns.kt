/*
 * Defines the column names, fixed values and content URIs for message rows under one provider
 * authority. Callers use the column constants to read and write ContentValues and cursors, and
 * they build a URI with one of the helpers to address a single message, a thread, a status view or
 * a lookup by RFC message id or attachment folder. Every URI is formatted with Locale.ENGLISH, so
 * numeric ids always come out as ASCII digits whatever the device locale is. The collection URI
 * uses the segment "messages", while the single-message helpers use "message".
 */
package com.zalvono.dsmail.providers.message

import android.net.Uri
import java.util.Locale

object MessageColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s",
            AUTHORITY, "messages"))

    /**
     * The string value differs from the constant name. Code that reads cursors must use the
     * constant, not its name.
     */
    const val MESSAGE_ID = "server_id"
    const val RFC_MESSAGE_ID = "rfc_message_id"
    const val MBOX_ID = "server_id_mailbox"
    const val THREAD_ID = "server_id_thread"
    const val RFC_REPLY_TO_ADDR_LIST = "rfc_reply_to_addr_list"
    const val FROM_ADDR = "from_addr"
    const val SUBJECT = "subject"
    const val TO_ADDR_LIST = "to_addr_list"
    const val CC_ADDR_LIST = "cc_addr_list"
    const val BCC_ADDR_LIST = "bcc_addr_list"
    const val RECIPIENTS = "recipients"
    const val READ = "read"
    const val STARRED = "star"
    const val ARRIVAL_TIME = "arrival_time"
    const val TRUNCATED_BLOCK_QUOTE = "truncated_block_quote"
    const val BLOCK_QUOTE = "block_quote"
    const val IS_DOWNLOADED = "is_downloaded"
    // 0: normal
    // 1: draft
    // 2: sent
    // 3: scheduled send
    const val MESSAGE_TYPE_NORMAL = 0
    const val MESSAGE_TYPE_DRAFT = 1
    const val MESSAGE_TYPE_SENT = 2
    const val MESSAGE_TYPE_SCHEDULE_SEND = 3
    /**
     * Name of the column that holds the message type.
     */
    const val TYPE = "type"
    const val PLAIN_BODY = "body_plain"
    const val TRUNCATED_PLAIN_BODY = "truncated_body_plain"
    const val HTML_BODY = "body_html"
    const val TRUNCATED_HTML_BODY = "truncated_body_html"
    const val BODY_PREVIEW = "body_preview"
    const val LAST_MODIFIED = "last_modified"
    const val COMPOSE_TYPE = "compose_type"
    const val REFER_TO = "refer_to"
    const val IS_REFER_TO_DRAFT = "is_refer_to_draft"
    const val IS_REPLIED = "is_replied"
    const val IS_FORWARDED = "is_forwarded"
    const val IS_EDITABLE = "is_editable"
    const val IS_DRAFT = "is_draft"
    const val HAS_ATTACHMENT = "has_attachment"
    const val LOCAL_ATTACHMENT_FOLDER_NAME = "local_attachment_folder_name"
    const val MAIL_MERGE_ID = "mail_merge_id"
    const val MAIL_MERGE_HEADERS = "mail_merge_headers"
    const val MAIL_MERGE_IDX_EMAIL = "mail_merge_idx_email"

    const val COMPOSE_TYPE__NONE = ""
    const val COMPOSE_TYPE__NEW = "new"
    const val COMPOSE_TYPE__REPLY = "reply"
    const val COMPOSE_TYPE__REPLY_ALL = "reply_all"
    const val COMPOSE_TYPE__FORWARD = "forward"
    const val COMPOSE_TYPE__DRAFT = "draft"

    /**
     * Of the names from here to the end of the block, only IS_EXPIRED is part of
     * ALL_EXCEPT_FULL_BODY.
     */
    const val THREAD_ID_FOR_USAGE = "thread_id_for_usage"
    const val WITH_TRUNCATED = "with_truncated"
    const val WITH_FULL = "with_full"
    const val IS_TRUNCATED_PLAIN_BODY_NOT_NULL = "is_truncated_plain_body_not_null"
    const val IS_TRUNCATED_HTML_BODY_NOT_NULL = "is_truncated_html_body_not_null"
    const val IS_TRUNCATED_BLOCK_QUOTE_NOT_NULL = "is_truncated_block_quote_not_null"
    const val IS_PLAIN_BODY_NOT_NULL = "is_plain_body_not_null"
    const val IS_RFC_REPLY_TO_NOT_NULL = "is_rfc_reply_to_not_null"
    const val IS_HTML_BODY_NOT_NULL = "is_html_body_not_null"
    const val IS_BLOCK_QUOTE_NOT_NULL = "is_block_quote_not_null"
    const val IS_EXPIRED = "is_expired"
    const val IS_HTML_BODY_EXCEED_LIMIT = "is_body_html_exceed_limit"
    const val IS_PLAIN_BODY_EXCEED_LIMIT = "is_body_plain_exceed_limit"
    const val IS_BLOCK_QUOTE_EXCEED_LIMIT = "is_block_quote_exceed_limit"

    /**
     * One comma-separated compile-time string, not an array. It includes the truncated bodies and
     * the preview. It leaves out PLAIN_BODY, HTML_BODY, BLOCK_QUOTE, THREAD_ID, RECIPIENTS,
     * IS_DOWNLOADED, IS_EDITABLE and IS_DRAFT. A new column must be added here by hand if it
     * should be part of this list.
     */
    const val ALL_EXCEPT_FULL_BODY = MESSAGE_ID + ", " +
            RFC_MESSAGE_ID + ", " +
            MBOX_ID + ", " +
            FROM_ADDR + ", " +
            TO_ADDR_LIST + ", " +
            CC_ADDR_LIST + ", " +
            BCC_ADDR_LIST + ", " +
            RFC_REPLY_TO_ADDR_LIST + ", " +
            SUBJECT + ", " +
            TRUNCATED_PLAIN_BODY + ", " +
            TRUNCATED_HTML_BODY + ", " +
            TRUNCATED_BLOCK_QUOTE + ", " +
            BODY_PREVIEW + ", " +
            TYPE + ", " +
            COMPOSE_TYPE + ", " +
            REFER_TO + ", " +
            IS_REFER_TO_DRAFT + ", " +
            IS_REPLIED + ", " +
            IS_FORWARDED + ", " +
            STARRED + ", " +
            READ + ", " +
            HAS_ATTACHMENT + ", " +
            LOCAL_ATTACHMENT_FOLDER_NAME + ", " +
            ARRIVAL_TIME + ", " +
            LAST_MODIFIED + ", " +
            IS_EXPIRED + ", " +
            MAIL_MERGE_ID + ", " +
            MAIL_MERGE_HEADERS + ", " +
            MAIL_MERGE_IDX_EMAIL

    fun getContentUri(message_id: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d",
                AUTHORITY, "message", message_id))
    }

    /**
     * Adds a trailing "status" segment to the single-message path, so id 42 gives
     * .../message/42/status.
     */
    fun getContentUriForSingleMessageStatus(message_id: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%d/%s",
                AUTHORITY, "message", message_id, "status"))
    }

    /**
     * Thread id 7 gives .../messages/by_thread/7/status. It differs from
     * getContentUriForMessagesInThread only by the last segment.
     */
    fun getContentUriForMessagesStatusByThread(thread_id: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d/%s",
                AUTHORITY, "messages", "by_thread", thread_id, "status"))
    }

    /**
     * Message id 42 gives .../query_editable/by_message/42. This is a separate top-level path, not
     * a child of "message".
     */
    fun getContentUriForEditable(message_id: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d",
                AUTHORITY, "query_editable", "by_message", message_id))
    }

    /**
     * Thread id 7 gives .../messages/by_thread/7.
     */
    fun getContentUriForMessagesInThread(thread_id: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d",
                AUTHORITY, "messages", "by_thread", thread_id))
    }

    /**
     * Message id 42 gives .../messages/with_same_rfc_message_id/by_message/42. The lookup key is
     * the local id, not the RFC id string.
     */
    fun getContentUriWithSameRfcMessageByMessageId(messageId: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s/%d",
                AUTHORITY, "messages", "with_same_rfc_message_id", "by_message", messageId))
    }

    /**
     * The RFC id is placed into the path as-is by %s. It is not percent-encoded before Uri.parse.
     */
    fun getContentUriByRfcMessageId(rfcMessageId: String): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s",
                AUTHORITY, "messages", "by_rfc_message_id", rfcMessageId))
    }

    /**
     * String.format renders a null folder name as the text "null", which gives
     * .../message/by_local_attachment_folder/null.
     */
    fun getContentUriByLocalAttachmentFolderName(folderName: String?): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s",
                AUTHORITY, "message", "by_local_attachment_folder", folderName))
    }
}
