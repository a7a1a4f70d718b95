/*
 * Builds the content URIs and holds the column-name strings used to read and write message rows
 * through one provider authority. Each URI function formats a fixed path pattern with
 * Locale.ENGLISH and parses the result. Together they give Uri objects for the whole collection, a
 * single message, its status, per-thread lists, editable queries, same-RFC-ID lookups and
 * attachment-folder lookups. The constants name the stored columns, the compose-type text values,
 * the is_* flag columns and the MESSAGE_TYPE_* ints.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns
import java.util.Locale

object MessageColumns : BaseColumns {
    /**
     * Every URI below embeds this authority, so changing it moves all of them to another provider,
     * and it must match the authority the provider is registered under.
     */
    const val AUTHORITY: String = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri = Uri.parse(
        String.format(
            Locale.ENGLISH,
            "content://%s/%s", AUTHORITY, "messages"
        )
    )

    fun getContentUri(message_id: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%d",
                AUTHORITY, "message", message_id
            )
        )
    }

    /**
     * Appends a status segment after the id, so id 42 gives .../message/42/status and shares its
     * prefix with getContentUri(42).
     */
    fun getContentUriForSingleMessageStatus(message_id: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%d/%s",
                AUTHORITY, "message", message_id, "status"
            )
        )
    }

    /**
     * The thread id sits between by_thread and status, so thread 7 gives
     * .../messages/by_thread/7/status; without the trailing status segment it is the path that
     * getContentUriForMessagesInThread builds.
     */
    fun getContentUriForMessagesStatusByThread(thread_id: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%d/%s",
                AUTHORITY, "messages", "by_thread", thread_id, "status"
            )
        )
    }

    /**
     * The first segment is query_editable rather than message, so id 42 gives
     * .../query_editable/by_message/42.
     */
    fun getContentUriForEditable(message_id: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%d",
                AUTHORITY, "query_editable", "by_message", message_id
            )
        )
    }

    // "content://{authority}/messages/by_thread/{thread_id}"
    fun getContentUriForMessagesInThread(thread_id: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%d",
                AUTHORITY, "messages", "by_thread", thread_id
            )
        )
    }

    /**
     * The id given here is a message id, not a thread id: 42 gives
     * .../messages/with_same_rfc_message_id/by_message/42.
     */
    fun getContentUriWithSameRfcMessageByMessageId(messageId: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%d",
                AUTHORITY, "messages", "with_same_rfc_message_id", "by_message", messageId
            )
        )
    }

    /**
     * %s turns a null folderName into the text null, and Uri.parse takes the name unescaped, so a
     * slash inside it adds extra path segments.
     */
    fun getContentUriByLocalAttachmentFolderName(folderName: String?): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s",
                AUTHORITY, "message", "by_local_attachment_folder", folderName
            )
        )
    }

    /**
     * Go by the stored strings, not the constant names: MESSAGE_ID, MBOX_ID and THREAD_ID map to
     * server_id, server_id_mailbox and server_id_thread.
     */
    const val MESSAGE_ID: String = "server_id"
    const val RFC_MESSAGE_ID: String = "rfc_message_id"
    const val MBOX_ID: String = "server_id_mailbox"
    const val THREAD_ID: String = "server_id_thread"
    const val FROM_ADDR: String = "from_addr"
    const val TO_ADDR_LIST: String = "to_addr_list"
    const val CC_ADDR_LIST: String = "cc_addr_list"
    const val BCC_ADDR_LIST: String = "bcc_addr_list"
    const val RFC_REPLY_TO_ADDR_LIST: String = "rfc_reply_to_addr_list"
    const val SUBJECT: String = "subject"
    const val PLAIN_BODY: String = "body_plain"
    const val HTML_BODY: String = "body_html"
    const val TRUNCATED_PLAIN_BODY: String = "truncated_body_plain"
    const val TRUNCATED_HTML_BODY: String = "truncated_body_html"
    const val BLOCK_QUOTE: String = "block_quote"
    const val TRUNCATED_BLOCK_QUOTE: String = "truncated_block_quote"
    const val BODY_PREVIEW: String = "body_preview"
    const val TYPE: String = "type"
    /**
     * The compose-type values are text, unlike the MESSAGE_TYPE_* ints further down.
     */
    const val COMPOSE_TYPE__DRAFT: String = "draft"
    const val COMPOSE_TYPE__FORWARD: String = "forward"
    const val COMPOSE_TYPE__NEW: String = "new"
    const val COMPOSE_TYPE__REPLY_ALL: String = "reply_all"
    const val COMPOSE_TYPE__REPLY: String = "reply"
    const val COMPOSE_TYPE__NONE: String = ""
    const val COMPOSE_TYPE: String = "compose_type"
    const val REFER_TO: String = "refer_to"
    const val IS_REFER_TO_DRAFT: String = "is_refer_to_draft"
    const val IS_REPLIED: String = "is_replied"
    const val IS_FORWARDED: String = "is_forwarded"
    const val STARRED: String = "star"
    const val READ: String = "read"
    const val HAS_ATTACHMENT: String = "has_attachment"
    const val LOCAL_ATTACHMENT_FOLDER_NAME: String = "local_attachment_folder_name"
    const val ARRIVAL_TIME: String = "arrival_time"
    const val LAST_MODIFIED: String = "last_modified"
    const val IS_EXPIRED: String = "is_expired"
    const val RECIPIENTS: String = "recipients"
    const val THREAD_ID_FOR_USAGE: String = "thread_id_for_usage"
    const val IS_DOWNLOADED: String = "is_downloaded"
    const val IS_DRAFT: String = "is_draft"
    const val IS_EDITABLE: String = "is_editable"
    const val WITH_TRUNCATED: String = "with_truncated"
    const val WITH_FULL: String = "with_full"

    /**
     * Each body part (plain, html, block quote) has an exceed-limit, a truncated-not-null and a
     * full-not-null flag; in the exceed-limit strings for plain and html, body comes before the
     * part name (is_body_plain_exceed_limit), unlike in their constant names.
     */
    const val IS_PLAIN_BODY_EXCEED_LIMIT: String = "is_body_plain_exceed_limit"
    const val IS_TRUNCATED_PLAIN_BODY_NOT_NULL: String = "is_truncated_plain_body_not_null"
    const val IS_PLAIN_BODY_NOT_NULL: String = "is_plain_body_not_null"
    const val IS_HTML_BODY_EXCEED_LIMIT: String = "is_body_html_exceed_limit"
    const val IS_TRUNCATED_HTML_BODY_NOT_NULL: String = "is_truncated_html_body_not_null"
    const val IS_HTML_BODY_NOT_NULL: String = "is_html_body_not_null"
    const val IS_BLOCK_QUOTE_EXCEED_LIMIT: String = "is_block_quote_exceed_limit"
    const val IS_TRUNCATED_BLOCK_QUOTE_NOT_NULL: String = "is_truncated_block_quote_not_null"
    const val IS_BLOCK_QUOTE_NOT_NULL: String = "is_block_quote_not_null"

    const val IS_RFC_REPLY_TO_NOT_NULL: String = "is_rfc_reply_to_not_null"
    const val MAIL_MERGE_ID: String = "mail_merge_id"
    const val MAIL_MERGE_HEADERS: String = "mail_merge_headers"
    const val MAIL_MERGE_IDX_EMAIL: String = "mail_merge_idx_email"
    /**
     * The MESSAGE_TYPE_* values run from 0 to 3 with no gaps.
     */
    const val MESSAGE_TYPE_NORMAL: Int = 0
    const val MESSAGE_TYPE_DRAFT: Int = 1
    const val MESSAGE_TYPE_SENT: Int = 2
    const val MESSAGE_TYPE_SCHEDULE_SEND: Int = 3

    // comma-separated column list, without the full plain/html body and full block quote
    const val ALL_EXCEPT_FULL_BODY: String = "server_id, rfc_message_id, server_id_mailbox, from_addr, to_addr_list, cc_addr_list, bcc_addr_list, rfc_reply_to_addr_list, subject, truncated_body_plain, truncated_body_html, truncated_block_quote, body_preview, type, compose_type, refer_to, is_refer_to_draft, is_replied, is_forwarded, star, read, has_attachment, local_attachment_folder_name, arrival_time, last_modified, is_expired, mail_merge_id, mail_merge_headers, mail_merge_idx_email"

    // =>
    // content://{authority}/messages

    // =>
    // content://{authority}/message/{message_id}

    // =>
    // content://{authority}/message/{message_id}/status
}
