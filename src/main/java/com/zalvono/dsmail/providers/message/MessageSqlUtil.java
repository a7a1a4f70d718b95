/*
 * Builds and runs the SQLite statements behind the message table: the table and index definitions,
 * the ALTER TABLE steps that add later columns, reads keyed by values parsed from provider uris,
 * and UPDATE strings that move a thread's messages between mailboxes. Several reads join message
 * with message_thread_map on message_id so a message can be selected or labelled by thread_id. The
 * full-message read caps body and quote sizes in SQL by comparing a HEX-based byte count with
 * fixed limits. Status reads copy a fixed SELECT row by row into a MatrixCursor that holds only
 * the requested status columns. The move builders only return SQL text, and a null from the draft
 * and schedule builders means no statement applies.
 */
package com.zalvono.dsmail.providers.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;
import com.zalvono.dsmail.providers.thread.ThreadSqlUtil;
import com.zalvono.sylib.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageSqlUtil {
    public static final String TABLE_NAME_MESSAGE = "message";
    /**
     * Rows are keyed by server_id with ON CONFLICT REPLACE, so inserting a message whose server_id
     * already exists deletes the old row and stores the new one instead of failing. The two
     * foreign keys cascade deletes and key changes from mailbox and thread to their messages, but
     * SQLite applies them only when foreign key enforcement is on for the connection.
     */
    public static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MESSAGE + "("
            + "server_id integer NOT NULL, rfc_message_id text NOT NULL, server_id_thread integer NOT NULL, server_id_mailbox integer NOT NULL, "
            + "type integer  NOT NULL DEFAULT 0, compose_type text NOT NULL DEFAULT '', refer_to integer NOT NULL DEFAULT 0, is_refer_to_draft boolean NOT NULL DEFAULT 0, "
            + "is_replied boolean NOT NULL DEFAULT 0, " + "is_forwarded boolean NOT NULL DEFAULT 0, " + "read boolean NOT NULL, star boolean NOT NULL, last_modified integer NOT NULL, arrival_time integer NOT NULL, is_expired boolean NOT NULL DEFAULT 0, "
            + "mail_merge_id integer NOT NULL DEFAULT 0, mail_merge_headers text, mail_merge_idx_email integer NOT NULL DEFAULT -1, "
            + "subject text, from_addr text, recipients text, to_addr_list text, cc_addr_list text, bcc_addr_list text, rfc_reply_to_addr_list text DEFAULT NULL, "
            + "body_preview text, body_plain text, body_html text, block_quote text, "
            + "truncated_body_plain text, truncated_body_html text, truncated_block_quote text, "
            + "has_attachment boolean NOT NULL, local_attachment_folder_name text, " + "PRIMARY KEY (server_id) ON CONFLICT REPLACE, "
            + "FOREIGN KEY(server_id_mailbox)REFERENCES mailbox(server_id)" + " ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "FOREIGN KEY(server_id_thread)REFERENCES thread(id)" + " ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE)";
    /**
     * Index names are derived from the table name, giving index_on_message_table_by_thread_id and
     * index_on_message_table_by_mailbox_id. The thread index covers server_id_thread in message
     * itself, not the thread_id of message_thread_map.
     */
    static final String INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID = "index_on_" + TABLE_NAME_MESSAGE + "_table_by_thread_id";
    public static final String CREATE_INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID = "CREATE INDEX " + INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID + " ON " + TABLE_NAME_MESSAGE + "(server_id_thread)";
    static final String INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID = "index_on_" + TABLE_NAME_MESSAGE + "_table_by_mailbox_id";
    public static final String CREATE_INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID = "CREATE INDEX " + INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID + " ON " + TABLE_NAME_MESSAGE + "(server_id_mailbox)";

    // Limit to 0.6 MB for bulk query
    private static final int LENGTH_LIMIT__BODY = 629145; // Bytes ; Message body
    /**
     * Half of the body limit: 0.3 × 1,048,576 = 314,572.8, rounded down to 314572 bytes, just as
     * the body limit is 0.6 × 1,048,576 rounded down to 629145.
     */
    private static final int LENGTH_LIMIT__QUOTE = 314572; // Bytes ; Message quote
    /**
     * These hold SQL expressions, not column names; each evaluates to the byte size of its column
     * and is compared with the limits in queryMessage to produce the exceed-limit flags.
     */
    private static final String KEY_PLAIN_BODY_BYTE_COUNT = MessageSqlUtil.byteCountSql("body_plain");
    private static final String KEY_HTML_BODY_BYTE_COUNT = MessageSqlUtil.byteCountSql("body_html");
    private static final String KEY_BLOCK_QUOTE_BYTE_COUNT = MessageSqlUtil.byteCountSql("block_quote");
    /**
     * Result-column aliases under which queryMessage reports, as 1 or 0, whether the stored value
     * was over its limit and so was shortened or swapped.
     */
    private static final String KEY_IS_PLAIN_BODY_EXCEED_LIMIT = "is_body_plain_exceed_limit";
    private static final String KEY_IS_HTML_BODY_EXCEED_LIMIT = "is_body_html_exceed_limit";
    private static final String KEY_IS_BLOCK_QUOTE_EXCEED_LIMIT = "is_block_quote_exceed_limit";

    /**
     * Answers with a one-row cursor whose single is_editable column is 1 when no message sharing
     * this message's rfc_message_id sits in a mailbox whose my_permission differs from
     * 'mailbox_read_only', and 0 otherwise. It first looks up the rfc id from the server id taken
     * at uri position 3, then counts matches. The LIMIT 1 at the end of the selection caps that
     * count at 1.
     */
    public static Cursor queryEditableByMessage(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        final String messageId = ProviderMatcher.parseSingleValue(uri, 3);
        final String selectionOfDraft = "rfc_message_id=? AND server_id_mailbox NOT IN (SELECT "
                + "server_id FROM mailbox WHERE my_permission!='"
                + "mailbox_read_only') LIMIT 1";
        String rfcMessageId = queryRfcMessageIdByMessageId(sqlOpenHelper, messageId);
        int unEditable = 0;
        // If the query returns null or getCount throws IllegalStateException, unEditable stays 0
        // and the result reports the message as editable.
        Cursor cursor = SqlUtil.dbRawQuery(sqlOpenHelper, "SELECT server_id FROM " + TABLE_NAME_MESSAGE + " WHERE " + selectionOfDraft,
                new String[]{rfcMessageId});

        try {
            if (cursor != null) {
                unEditable = cursor.getCount();
            }
        } catch (IllegalStateException e) {
            IOUtils.closeSilently(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        // Example: one matching row gives unEditable 1 and is_editable 0; no rows gives
        // is_editable 1.
        int editable = unEditable == 0 ? 1 : 0;
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"is_editable"});
        matrixCursor.addRow(new Object[]{editable});
        return matrixCursor;
    }

    /**
     * Query message status by server id of the message.
     *
     * @param projection only accepts {server_id, is_draft, is_downloaded, with_full, with_truncated, rfc_reply_to_addr_list}
     * @return cursor of the message status: serverMailId, isDraft, isDownloaded, isWithFull, isWithTruncated, isRfcReplyToNotNull.
     */
    public static Cursor queryMessageStatus(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        // Accepts only uris with exactly three path segments and uses the middle one, index 1, as
        // the message server_id, so a path a/42/b selects server_id = 42. Any other shape throws
        // IllegalArgumentException.
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() == 3) {
            String condition = "server_id = ?";
            String[] arguments = new String[]{pathSegments.get(1)};
            return queryMessageStatus(sqlOpenHelper, projection, condition, arguments);
        } else
            throw new IllegalArgumentException("Error format uri: " + uri);
    }

    /**
     * Query the message status of the messages in a thread.
     *
     * @param projection only accepts {server_id, is_draft, is_downloaded, with_full, with_truncated, rfc_reply_to_addr_list}
     * @return cursor of the message status: serverMailId, isDraft, isDownloaded, isWithFull, isWithTruncated, isRfcReplyToNotNull.
     */
    public static Cursor queryMessagesStatusByThread(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        List<String> pathSegments = uri.getPathSegments();
        // Requires exactly four path segments and takes index 2 as the thread_id matched in
        // message_thread_map, so each message mapped to that thread yields one status row.
        if (pathSegments != null && pathSegments.size() == 4) {
            String condition = "thread_id = ?";
            String[] arguments = new String[]{pathSegments.get(2)};
            return queryMessageStatus(sqlOpenHelper, projection, condition, arguments);
        } else {
            throw new IllegalArgumentException("Error format uri: " + uri);
        }
    }

    /**
     * Resolves the output columns of a status cursor: null means all six keys in the order listed
     * here, otherwise the caller's names in the caller's order. A name outside the six makes the
     * filtered list shorter than the input, which the size check turns into
     * IllegalArgumentException. An empty array passes and yields a cursor with no columns.
     */
    private static List<String> getMessageStatusColumnFields(String[] columnNamesArray) {
        List<String> allKeys = new ArrayList<>();
        allKeys.add("server_id");
        allKeys.add("is_draft");
        allKeys.add("is_downloaded");
        allKeys.add("with_full");
        allKeys.add("with_truncated");
        allKeys.add("rfc_reply_to_addr_list");

        List<String> columnFields;
        if (columnNamesArray != null) {
            columnFields = Arrays.asList(columnNamesArray);
            columnFields = new ArrayList<>(Collections2.filter(columnFields, allKeys::contains));
            if (Arrays.asList(columnNamesArray).size() != columnFields.size()) {
                throw new IllegalArgumentException("columnFields contains invalid field " + Arrays.asList(columnNamesArray));
            }
        } else {
            columnFields = new ArrayList<>(allKeys);
        }
        return columnFields;
    }

    /**
     * Returns type and raw nullness flags rather than final status values;
     * parseMessageStatusCursor folds them into the six public columns. The condition is appended
     * after WHERE and must use ? placeholders matching the arguments passed with it. Because of
     * the inner join, a message without a message_thread_map row never appears.
     */
    private static String getMessageStatusSqlCommand(String sqlCondition) {
        return "SELECT server_id, " +
                "type, " +
                "body_plain IS NOT NULL AS is_plain_body_not_null, " +
                "body_html IS NOT NULL AS is_html_body_not_null, " +
                "block_quote IS NOT NULL AS is_block_quote_not_null, " +
                "truncated_body_plain IS NOT NULL AS is_truncated_plain_body_not_null, " +
                "truncated_body_html IS NOT NULL AS is_truncated_html_body_not_null, " +
                "truncated_block_quote IS NOT NULL AS is_truncated_block_quote_not_null, " +
                "rfc_reply_to_addr_list IS NOT NULL AS is_rfc_reply_to_not_null" +
                " FROM message_thread_map JOIN " + MessageSqlUtil.TABLE_NAME_MESSAGE +
                " ON message_thread_map.message_id=message.server_id WHERE " + sqlCondition;
    }

    /**
     * The converted MatrixCursor lives in memory, so the source cursor can be closed in finally
     * even on the normal return path. An IllegalStateException while reading yields null, as does
     * a null source cursor.
     */
    private static Cursor queryMessageStatus(final SQLiteOpenHelper sqlOpenHelper, final String[] columnNamesArray, final String condition, final String[] arguments) {
        final List<String> columnFields = getMessageStatusColumnFields(columnNamesArray);

        String queryCommand = getMessageStatusSqlCommand(condition);
        Cursor cursor = SqlUtil.dbRawQuery(sqlOpenHelper, queryCommand, arguments);

        try {
            return parseMessageStatusCursor(cursor, columnFields);
        } catch (IllegalStateException e) {
            return null;
        } finally {
            // close explicitly
            IOUtils.closeSilently(cursor);
        }
    }

    /**
     * Emits one MatrixCursor row per source row, with values in columnFields order. A message
     * counts as with_full when any of body_plain, body_html or block_quote is non-null, as
     * with_truncated when any truncated_ column is non-null, and as is_downloaded when either
     * holds; is_draft is true only for type 1. Example: a row with only truncated_body_html set
     * gives with_full 0, with_truncated 1, is_downloaded 1. The source cursor is closed here
     * before returning.
     */
    private static MatrixCursor parseMessageStatusCursor(Cursor cursor, List<String> columnFields) {
        if (cursor == null) {
            return null;
        }

        final MatrixCursor matrixCursor = new MatrixCursor(columnFields.toArray(new String[0]));

        final int indexOfServerMailId = cursor.getColumnIndex("server_id");
        final int indexOfIsDraft = cursor.getColumnIndex("type");
        final int indexOfIsPlainBodyNotNull = cursor.getColumnIndex("is_plain_body_not_null");
        final int indexOfIsHtmlBodyNotNull = cursor.getColumnIndex("is_html_body_not_null");
        final int indexOfIsBlockQuoteNotNull = cursor.getColumnIndex("is_block_quote_not_null");
        final int indexOfIsTruncatedPlainBodyNotNull = cursor.getColumnIndex("is_truncated_plain_body_not_null");
        final int indexOfIsTruncatedHtmlBodyNotNull = cursor.getColumnIndex("is_truncated_html_body_not_null");
        final int indexOfIsTruncatedBlockQuoteNotNull = cursor.getColumnIndex("is_truncated_block_quote_not_null");
        final int indexOfRfcReplyToNotNull = cursor.getColumnIndex("is_rfc_reply_to_not_null");

        // On an empty cursor moveToFirst fails and leaves the position after the last row, so the
        // loop body never runs and an empty MatrixCursor is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final long serverMailId = cursor.getLong(indexOfServerMailId);
            final boolean isDraft = (cursor.getInt(indexOfIsDraft) == 1);
            final boolean isPlainBodyNotNull = cursor.getInt(indexOfIsPlainBodyNotNull) > 0;
            final boolean isHtmlBodyNotNull = cursor.getInt(indexOfIsHtmlBodyNotNull) > 0;
            // isBlockQuoteNull is true when the SQL flag is_block_quote_not_null is positive, so
            // it joins the two body flags in isWithFull on the same terms.
            final boolean isBlockQuoteNull = cursor.getInt(indexOfIsBlockQuoteNotNull) > 0;
            final boolean isWithFull = isPlainBodyNotNull || isHtmlBodyNotNull || isBlockQuoteNull;
            final boolean isTruncatedPlainBodyNotNull = cursor.getInt(indexOfIsTruncatedPlainBodyNotNull) > 0;
            final boolean isTruncatedHtmlBodyNotNull = cursor.getInt(indexOfIsTruncatedHtmlBodyNotNull) > 0;
            final boolean isTruncatedBlockQuoteNotNull = cursor.getInt(indexOfIsTruncatedBlockQuoteNotNull) > 0;
            final boolean isTruncatedNotNull = isTruncatedPlainBodyNotNull || isTruncatedHtmlBodyNotNull || isTruncatedBlockQuoteNotNull;
            final boolean isRfcReplyToNotNull = cursor.getInt(indexOfRfcReplyToNotNull) > 0;

            final boolean isDownloaded = isWithFull || isTruncatedNotNull;

            List<Object> rowData = new ArrayList<>();
            for (String field : columnFields) {
                // Only names that passed getMessageStatusColumnFields reach this switch, so each
                // field adds exactly one value and the row width matches the column count. The
                // rfc_reply_to_addr_list column carries 1 or 0 for whether the list is non-null,
                // not the list itself.
                switch (field) {
                    case "server_id":
                        rowData.add(serverMailId);
                        break;
                    case "is_draft":
                        rowData.add(isDraft ? 1 : 0);
                        break;
                    case "is_downloaded":
                        rowData.add(isDownloaded ? 1 : 0);
                        break;
                    case "with_full":
                        rowData.add(isWithFull ? 1 : 0);
                        break;
                    case "with_truncated":
                        rowData.add(isTruncatedNotNull ? 1 : 0);
                        break;
                    case "rfc_reply_to_addr_list":
                        rowData.add(isRfcReplyToNotNull ? 1 : 0);
                        break;
                }
            }
            matrixCursor.addRow(rowData.toArray(new Object[0]));
            cursor.moveToNext();
        }
        IOUtils.closeSilently(cursor);

        return matrixCursor;
    }

    /**
     * Plain table query with no join, so neither thread_id nor the size limits of the other
     * queryMessage overload apply; the caller's projection and sort order pass straight through.
     */
    public static Cursor queryMessage(final SQLiteOpenHelper sqlOpenHelper, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return SqlUtil.dbQuery(sqlOpenHelper, TABLE_NAME_MESSAGE, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * Lists the messages of one thread, taking the thread id from uri position 3 and building the
     * select list through getProjectionForMessage.
     */
    public static Cursor queryMessageWithThreadId(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        final String selection = ProviderMatcher.parseSingleValue(uri, 3);
        String messageListCommand = "SELECT " +
                getProjectionForMessage(projection) +
                " FROM message_thread_map JOIN " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ON "
                + "message_thread_map.message_id=message.server_id WHERE "
                + "thread_id=?";
        return SqlUtil.dbRawQuery(sqlOpenHelper, messageListCommand, new String[]{selection});
    }

    /**
     * Looks up a single message by server_id from uri position 2 and returns the fixed,
     * size-limited column set of the three-argument queryMessage.
     */
    public static Cursor queryMessageWithId(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        return queryMessage(sqlOpenHelper, "server_id=?", new String[]{ProviderMatcher.parseSingleValue(uri, 2)});
    }

    /**
     * Returns every message sharing the rfc_message_id of the message whose server id is at uri
     * position 4, that message included. If that message has no rfc id, or an empty one, the
     * selection falls back to server_id=? so that only the message itself can match rather than
     * every message with an empty id. Both selections bind the same server id, so one argument
     * array serves either branch.
     */
    public static Cursor queryMessageWithSameRfcMessageIdById(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        final String messageId = ProviderMatcher.parseSingleValue(uri, 4);
        String selection;
        if (!TextUtils.isEmpty(queryRfcMessageIdByMessageId(sqlOpenHelper, messageId))) {
            selection = "rfc_message_id in (select rfc_message_id"
                    + " from " + MessageSqlUtil.TABLE_NAME_MESSAGE + " where server_id=?)";
        } else {
            selection = "server_id=?";
        }

        return queryMessage(sqlOpenHelper, selection, new String[]{messageId});
    }

    /**
     * Matches on rfc_message_id taken from uri position 3, so several rows can come back, one per
     * message stored with that id.
     */
    public static Cursor queryMessageWithRfcMessageId(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        return queryMessage(sqlOpenHelper, "rfc_message_id=?", new String[]{ProviderMatcher.parseSingleValue(uri, 3)});
    }

    /**
     * Returns a fixed column list capped for bulk reads: body_plain and body_html over
     * LENGTH_LIMIT__BODY bytes are cut with SUBSTR, block_quote over LENGTH_LIMIT__QUOTE is
     * replaced by truncated_block_quote, and three flag columns report which of these happened.
     * The replaced columns keep their original names, so a reader must check the flags to know
     * whether it got the whole text. selection runs over the join, so any name present in both
     * tables must be qualified.
     */
    public static Cursor queryMessage(final SQLiteOpenHelper sqlOpenHelper, String selection, String[] selectionArgs) {
        String messageCommand = "SELECT "
                + "server_id, "
                + "rfc_message_id, "
                + "server_id_mailbox, "
                + "from_addr, "
                + "to_addr_list, "
                + "cc_addr_list, "
                + "bcc_addr_list, "
                + "rfc_reply_to_addr_list, "
                + "subject, "
                + "truncated_body_plain, "
                + "truncated_body_html, "
                + "truncated_block_quote, "
                + "body_preview, "
                + "type, "
                + "compose_type, "
                + "refer_to, "
                + "is_refer_to_draft, "
                + "is_replied, "
                + "is_forwarded, "
                + "star, "
                + "read, "
                + "has_attachment, "
                + "local_attachment_folder_name, "
                + "arrival_time, "
                + "last_modified, "
                + "is_expired, "
                + "mail_merge_id, "
                + "mail_merge_headers, "
                + "mail_merge_idx_email, "
                + "thread_id AS thread_id_for_usage, "
                + getSqlLimitWithSubString("body_plain", LENGTH_LIMIT__BODY) + ", "
                + getSqlLimitWithSubString("body_html", LENGTH_LIMIT__BODY) + ", "
                + getSqlLimitWithAnother("block_quote", LENGTH_LIMIT__QUOTE, "truncated_block_quote") + ", "
                + KEY_PLAIN_BODY_BYTE_COUNT + " > " + LENGTH_LIMIT__BODY + " AS " + KEY_IS_PLAIN_BODY_EXCEED_LIMIT + ", "
                + KEY_HTML_BODY_BYTE_COUNT + " > " + LENGTH_LIMIT__BODY + " AS " + KEY_IS_HTML_BODY_EXCEED_LIMIT + ", "
                + KEY_BLOCK_QUOTE_BYTE_COUNT + " > " + LENGTH_LIMIT__QUOTE + " AS " + KEY_IS_BLOCK_QUOTE_EXCEED_LIMIT
                + " FROM message_thread_map JOIN " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ON "
                + "message_thread_map.message_id=message.server_id WHERE " + selection;
        return SqlUtil.dbRawQuery(sqlOpenHelper, messageCommand, selectionArgs);
    }

    /**
     * Delegates to SqlUtil to match local_attachment_folder_name against a value taken from uri
     * position 3.
     */
    public static Cursor queryMessageByLocalAttachmentFolder(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final String[] projection) {
        return SqlUtil.getCursorBySingleColumn(sqlOpenHelper, TABLE_NAME_MESSAGE, 3, "local_attachment_folder_name", uri, projection);
    }

    /**
     * Returns the rfc_message_id of the first row with this server_id, or null when no row
     * matches, the cursor is null, or reading throws IllegalStateException.
     */
    public static String queryRfcMessageIdByMessageId(final SQLiteOpenHelper sqlOpenHelper, final String messageServerId) {
        String rfcMessageId = null;
        Cursor cursor = SqlUtil.dbQuery(sqlOpenHelper, TABLE_NAME_MESSAGE, new String[]{"rfc_message_id"}, "server_id=?", new String[]{messageServerId});
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rfcMessageId = cursor.getString(cursor.getColumnIndex("rfc_message_id"));
            }
        } catch (IllegalStateException e) {
            // ignore, no rfc message id is returned
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return rfcMessageId;
    }

    /**
     * Delegates to SqlUtil.updateContent with server_id as the key column whose value comes from
     * the uri.
     */
    public static int updateMessageContent(final SQLiteOpenHelper sqlOpenHelper, final Uri uri, final ContentValues values) {
        return SqlUtil.updateContent(sqlOpenHelper, TABLE_NAME_MESSAGE, "server_id", uri, values);
    }

    /**
     * Builds an UPDATE that sets server_id_mailbox to srcMailboxServerId for the thread's messages
     * whose type is neither 1 nor 3 and whose current mailbox is not 'mailbox_read_only', narrowed
     * further by target. When isTrashOrJunk holds for the destination, target keeps only rows now
     * in dstMailboxServerId. Otherwise target also admits rows in any non-shared mailbox outside
     * -6, -5 and -4, plus rows in -4 when isTrashOrJunk holds for the source.
     */
    public static String getMoveCommandForNormalAndSent(String threadId, final int srcMailboxServerId, final int dstMailboxServerId) {
        String sqlCommand = ThreadSqlUtil.getMessageOfThreadCommand(threadId);
        String condition = "server_id IN (" + sqlCommand + ")" + " AND "
                + "type!=1 AND "
                + "type!=3 AND "
                + "server_id_mailbox IN (SELECT server_id"
                + " FROM mailbox"
                + " WHERE my_permission"
                + "!='mailbox_read_only')";
        String target = "server_id_mailbox=" + dstMailboxServerId;
        // Each branch wraps its OR list in parentheses; without them the OR would escape the AND
        // chain built by getMoveCommand and match rows outside the thread.
        if (!MailboxInfo.isTrashOrJunk(dstMailboxServerId)) {
            if (MailboxInfo.isTrashOrJunk(srcMailboxServerId)) {
                target = "(" + target
                        + " OR server_id_mailbox=-4"
                        + " OR " + "(server_id_mailbox NOT IN (SELECT server_id"
                        + " FROM mailbox"
                        + " WHERE is_share=1)"
                        + " AND server_id_mailbox NOT IN ("
                        + "-6,"
                        + "-5,"
                        + "-4)" + ")" + ")";
            } else {
                target = "(" + target
                        + " OR " + "(server_id_mailbox NOT IN (SELECT server_id"
                        + " FROM mailbox"
                        + " WHERE is_share=1)"
                        + " AND server_id_mailbox NOT IN ("
                        + "-6,"
                        + "-5,"
                        + "-4)" + ")" + ")";
            }
        }
        return getMoveCommand(condition, target, srcMailboxServerId);
    }

    /**
     * Builds the UPDATE for the thread's type-1 messages. If isTrashOrJunk holds for both
     * mailboxes, rows in the destination go back to the source; if only for the source, rows in
     * mailbox -3 go to the source; if only for the destination, rows in the destination go to
     * MailboxInfo.DRAFTS_ID; if for neither, null is returned and no statement applies.
     */
    public static String getMoveCommandForDraft(final String threadId, final int srcMailboxServerId, final int dstMailboxServerId) {
        String sqlCommand = ThreadSqlUtil.getMessageOfThreadCommand(threadId);
        String condition = "server_id IN (" + sqlCommand + ")" + " AND "
                + "type=1";
        String target;
        int newMailboxId = srcMailboxServerId;
        if (MailboxInfo.isTrashOrJunk(srcMailboxServerId)) {
            if (!MailboxInfo.isTrashOrJunk(dstMailboxServerId)) {
                target = "server_id_mailbox=-3";
            } else {
                target = "server_id_mailbox=" + dstMailboxServerId;
            }
        } else if (!MailboxInfo.isTrashOrJunk(dstMailboxServerId)) {
            return null;
        } else {
            newMailboxId = MailboxInfo.DRAFTS_ID;
            target = "server_id_mailbox=" + dstMailboxServerId;
        }
        return getMoveCommand(condition, target, newMailboxId);
    }

    /**
     * Returns null unless isTrashOrJunk holds for oldMailboxId and not for targetMailboxServerId.
     * Otherwise every type-3 message of the thread, wherever it is now, gets server_id_mailbox set
     * to oldMailboxId, type set to 1 and arrival_time set to the current time;
     * targetMailboxServerId only takes part in that check.
     */
    public static String getMoveCommandForSchedule(String threadId, int oldMailboxId, int targetMailboxServerId) {
        if (!MailboxInfo.isTrashOrJunk(oldMailboxId) || MailboxInfo.isTrashOrJunk(targetMailboxServerId)) {
            return null;
        }
        String sqlCommand = ThreadSqlUtil.getMessageOfThreadCommand(threadId);
        String condition = "server_id IN (" + sqlCommand + ")" + " AND "
                + "type=3";
        // TimeUnit.convert truncates, so 1,234,567,890,999 ms becomes 1,234,567,890 s and
        // arrival_time is written in whole seconds.
        long currentTimeInSeconds = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        return "UPDATE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " SET "
                + "server_id_mailbox=" + oldMailboxId + ", "
                + "type=1, "
                + "arrival_time=" + currentTimeInSeconds
                + " WHERE " + condition;
    }

    /**
     * Shared tail of the move builders: conditionString selects the rows, target narrows them, and
     * newMailboxId is written. Example: condition type=1, target server_id_mailbox=-3 and id 7
     * give UPDATE message SET server_id_mailbox=7 WHERE type=1 AND server_id_mailbox=-3.
     */
    private static String getMoveCommand(String conditionString, String target, int newMailboxId) {
        return "UPDATE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " SET server_id_mailbox=" + newMailboxId + " WHERE " + conditionString + " AND " + target;
    }

    /**
     * Delegates to SqlUtil.deleteContentBySingleColumn, keyed on server_id with the value at uri
     * position 2.
     */
    public static int deleteMessage(final SQLiteOpenHelper sqlOpenHelper, final Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(sqlOpenHelper, TABLE_NAME_MESSAGE, 2, "server_id", uri);
    }

    /**
     * Builds the projection of a message query.
     * thread_id_for_usage is taken from thread_id, the other columns from the message table.
     */
    private static String getProjectionForMessage(String[] columns) {
        // message.* expands only to the message table's own columns, so no message_thread_map
        // column is returned besides the aliased thread_id.
        if (columns == null) {
            return MessageSqlUtil.TABLE_NAME_MESSAGE + ".* , thread_id AS thread_id_for_usage";
        }
        String key = "thread_id AS thread_id_for_usage";
        List<String> array = new ArrayList<>();
        // Each requested name is prefixed with message. so it binds to the message table in the
        // join; only thread_id_for_usage is rewritten to the aliased thread_id. Example: {subject,
        // thread_id_for_usage} becomes message.subject , thread_id AS thread_id_for_usage.
        for (String column : columns) {
            if (column.equals("thread_id_for_usage")) {
                array.add(key);
            } else {
                array.add(MessageSqlUtil.TABLE_NAME_MESSAGE + "." + column);
            }
        }
        return String.join(" , ", array);
    }

    /**
     * Produces a CASE expression aliased back to colName: values over subLength bytes are cut to
     * the first subLength / 3 characters, others pass unchanged. SUBSTR counts characters while
     * the test counts bytes, and dividing by 3 keeps text whose characters take up to three bytes
     * each within the limit; for the body limit that is 629145 / 3 = 209715 characters.
     */
    private static String getSqlLimitWithSubString(String colName, int subLength) {
        return "CASE WHEN " + MessageSqlUtil.byteCountSql(colName) + " > " + subLength + " THEN " + "SUBSTR(" + colName + ", 1, " + subLength / 3 + ") ELSE " + colName + " END " + colName;
    }

    /**
     * Like getSqlLimitWithSubString, but an oversized value is replaced by anotherColName instead
     * of being cut, so the result is NULL when that other column is NULL.
     */
    private static String getSqlLimitWithAnother(String colName, int length, String anotherColName) {
        return "CASE WHEN " + MessageSqlUtil.byteCountSql(colName) + " > " + length + " THEN " + anotherColName + " ELSE " + colName + " END " + colName;
    }

    /**
     * Example in a UTF-8 database: the two-byte character é gives HEX C3A9, length 4, byte count
     * 2.
     */
    private static String byteCountSql(String colName) {
        // LENGTH() returns character size, but to get byte count we must use HEX() first.
        return "LENGTH(HEX(" + colName + "))" + "/2";
    }

    /**
     * Needs the message table to exist first; both statements use plain CREATE INDEX without IF
     * NOT EXISTS.
     */
    public static void createIndexes(SQLiteDatabase db) {
        SqlUtil.dbExecSQL(db, CREATE_INDEX_ON_MESSAGE_TABLE_BY_THREAD_ID);
        SqlUtil.dbExecSQL(db, CREATE_INDEX_ON_MESSAGE_TABLE_BY_MAILBOX_ID);
    }

    /**
     * Adds the three nullable truncated_ columns; existing rows get NULL in each, so
     * parseMessageStatusCursor reports them with with_truncated 0.
     */
    public static void addFieldsForTruncated(SQLiteDatabase db) {
        String ADD_FIELD_TRUNCATED_BODY_PLAIN = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD truncated_body_plain text";
        String ADD_FIELD_TRUNCATED_BODY_HTML = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD truncated_body_html text";
        String ADD_FIELD_TRUNCATED_BLOCK_QUOTE = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD truncated_block_quote text";
        SqlUtil.dbExecSQL(db, ADD_FIELD_TRUNCATED_BODY_PLAIN);
        SqlUtil.dbExecSQL(db, ADD_FIELD_TRUNCATED_BODY_HTML);
        SqlUtil.dbExecSQL(db, ADD_FIELD_TRUNCATED_BLOCK_QUOTE);
    }

    /**
     * Adds is_refer_to_draft and then fills it, so the ALTER must run before the two updates. Rows
     * whose compose_type equals the draft name from CompositionType get 1, and so do rows with
     * compose_type 'new' whose refer_to points at a message of type 1. The self-join names the
     * second copy referred_message so both sides of refer_to = server_id can be told apart. All
     * other rows keep the default 0.
     */
    public static void addFieldsIsReferToForMessage(SQLiteDatabase db) {
        String ADD_FIELD_IS_REFER_TO_DRAFT = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD is_refer_to_draft boolean DEFAULT 0";
        SqlUtil.dbExecSQL(db, ADD_FIELD_IS_REFER_TO_DRAFT);
        ContentValues cv = new ContentValues();
        cv.put("is_refer_to_draft", true);
        String transferDraft = "compose_type = ?";
        SqlUtil.dbUpdate(db, MessageSqlUtil.TABLE_NAME_MESSAGE, cv, transferDraft,
                new String[]{CompositionType.Draft.toDbName()});
        String transferTarget = "server_id IN (SELECT " + MessageSqlUtil.TABLE_NAME_MESSAGE + ".server_id"
                + " FROM " + MessageSqlUtil.TABLE_NAME_MESSAGE
                + " JOIN " + MessageSqlUtil.TABLE_NAME_MESSAGE + " AS referred_message"
                + " ON " + MessageSqlUtil.TABLE_NAME_MESSAGE + ".refer_to = referred_message.server_id"
                + " WHERE " + TABLE_NAME_MESSAGE + ".compose_type=?"
                + " AND " + "referred_message.type= ?)";
        SqlUtil.dbUpdate(db, MessageSqlUtil.TABLE_NAME_MESSAGE, cv, transferTarget,
                new String[]{"new", String.valueOf(1)});
    }

    /**
     * Adds local_attachment_folder_name, which queryMessageByLocalAttachmentFolder matches on;
     * existing rows get NULL.
     */
    public static void addFieldsFolderNameForMessage(SQLiteDatabase db) {
        String ADD_FIELD_LOCAL_ATTACHMENT_FOLDER = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD local_attachment_folder_name text";
        SqlUtil.dbExecSQL(db, ADD_FIELD_LOCAL_ATTACHMENT_FOLDER);
    }

    /**
     * Existing rows get an empty string rather than NULL because of DEFAULT ''.
     */
    public static void addFieldsRecipientForMessage(SQLiteDatabase db) {
        String ADD_FIELD_RECEPIENT = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD recipients text DEFAULT ''";
        SqlUtil.dbExecSQL(db, ADD_FIELD_RECEPIENT);
    }

    /**
     * Existing rows get NULL, which the status queries report as rfc_reply_to_addr_list 0.
     */
    public static void addFieldRfcReplyForMessage(SQLiteDatabase db) {
        String ADD_FIELD_RFC_REPLY_TO_ADDR_LIST = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD rfc_reply_to_addr_list text DEFAULT NULL";
        SqlUtil.dbExecSQL(db, ADD_FIELD_RFC_REPLY_TO_ADDR_LIST);
    }

    /**
     * Existing rows read as 0 for both new flags.
     */
    public static void addFieldsRepliedAndForwardedForMessage(SQLiteDatabase db) {
        String ADD_FIELD_IS_REPLIED = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD is_replied boolean DEFAULT 0";
        String ADD_FIELD_IS_FORWARDED = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE + " ADD is_forwarded boolean DEFAULT 0";
        SqlUtil.dbExecSQL(db, ADD_FIELD_IS_REPLIED);
        SqlUtil.dbExecSQL(db, ADD_FIELD_IS_FORWARDED);
    }

    public static void addFieldMessageIsExpired(SQLiteDatabase db) {
        String ADD_FIELD_IS_EXPIRED = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE
                + " ADD is_expired boolean DEFAULT 0";
        SqlUtil.dbExecSQL(db, ADD_FIELD_IS_EXPIRED);
    }

    /**
     * SQLite accepts NOT NULL in ALTER TABLE ADD only together with a non-null default, which both
     * integer columns supply: existing rows get mail_merge_id 0 and mail_merge_idx_email -1, while
     * mail_merge_headers stays NULL.
     */
    public static void addFieldsMailMergeForMessage(SQLiteDatabase db) {
        String ADD_FIELD_MAIL_MERGE_ID = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE
                + " ADD mail_merge_id integer NOT NULL DEFAULT 0";
        SqlUtil.dbExecSQL(db, ADD_FIELD_MAIL_MERGE_ID);

        String ADD_FIELD_MAIL_MERGE_HEADERS = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE
                + " ADD mail_merge_headers text";
        SqlUtil.dbExecSQL(db, ADD_FIELD_MAIL_MERGE_HEADERS);

        String ADD_FIELD_MAIL_MERGE_IDX_EMAIL = "ALTER TABLE " + MessageSqlUtil.TABLE_NAME_MESSAGE
                + " ADD mail_merge_idx_email integer NOT NULL DEFAULT -1";
        SqlUtil.dbExecSQL(db, ADD_FIELD_MAIL_MERGE_IDX_EMAIL);
    }

    /**
     * Sets all six body, quote and truncated columns to NULL for each message referenced by an
     * attachment row whose server_id is 0, so parseMessageStatusCursor then reports those messages
     * with is_downloaded 0. Other columns, has_attachment included, are left as they are.
     */
    public static void clearContentOfSMIMEMessage(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("truncated_body_plain", (String) null);
        contentValues.put("truncated_body_html", (String) null);
        contentValues.put("truncated_block_quote", (String) null);
        contentValues.put("body_plain", (String) null);
        contentValues.put("body_html", (String) null);
        contentValues.put("block_quote", (String) null);
        String selection = "server_id IN ( SELECT "
                + "server_id_message FROM attachment WHERE server_id=?)";
        String[] selectionArgs = new String[]{"0"};
        SqlUtil.dbUpdate(db, MessageSqlUtil.TABLE_NAME_MESSAGE, contentValues, selection, selectionArgs);
    }
}
