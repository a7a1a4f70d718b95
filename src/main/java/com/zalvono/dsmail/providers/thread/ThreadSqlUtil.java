/*
 * Builds and runs the SQL for mail threads and for the table that maps messages to threads. Most
 * thread queries select thread rows whose id appears in a subquery over the map, often joined to
 * message so that mailbox, star and draft conditions can apply. The is_for_draft flag splits each
 * thread's messages into draft and non-draft pairs. Other methods hand out the next local draft
 * ids, report whether a thread can be edited, move a thread's messages between mailboxes and add
 * columns on upgrade.
 */
package com.zalvono.dsmail.providers.thread;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.providers.common.ProviderMatcher;
import com.zalvono.dsmail.providers.common.SqlUtil;
import com.zalvono.dsmail.providers.message.MessageSqlUtil;
import com.zalvono.sylib.util.IOUtils;

import java.util.List;

public class ThreadSqlUtil {

    public static final String TABLE_NAME_MESSAGE_THREAD_MAP = "message_thread_map";
    /**
     * The composite key has no conflict clause, so inserting an existing (thread_id, message_id,
     * is_for_draft) triple fails with a constraint error. When SQLite foreign keys are enabled,
     * deleting or renumbering a thread or a message server_id removes or renumbers its map rows.
     */
    public static final String CREATE_TABLE_MESSAGE_THREAD_MAP = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MESSAGE_THREAD_MAP + "("
            + "thread_id"           + " integer NOT NULL, "    //0
            + "message_id"          + " integer NOT NULL, "    //1
            + "is_for_draft"        + " boolean NOT NULL, "    //2
            + "FOREIGN KEY(thread_id)REFERENCES thread(id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "FOREIGN KEY(message_id)REFERENCES message(server_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, "
            + "PRIMARY KEY(thread_id,message_id,is_for_draft)"
            + ")";
    
    /**
     * Used as a FROM clause so that subqueries can filter map rows on message columns such as
     * server_id_mailbox and star.
     */
    public static final String TABLE_STRING__MESSAGE_EXPAND_FOR_THREAD = TABLE_NAME_MESSAGE_THREAD_MAP + " JOIN message" +
            " ON " + TABLE_NAME_MESSAGE_THREAD_MAP + ".message_id" + "=message.server_id";
    
    public static final String TABLE_NAME_THREAD = "thread";
    public static final String CREATE_TABLE_THREAD = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_THREAD + "("
            + "id"                          + " integer NOT NULL, "
            + "last_modified"               + " integer NOT NULL, "
            + "is_mail_merge"               + " boolean NOT NULL DEFAULT 0, "
            + "important"                   + " boolean NOT NULL DEFAULT 0, "
            + "ai_summary_generated_time"   + " integer NOT NULL DEFAULT 0, "
            + "PRIMARY KEY (id) ON CONFLICT REPLACE"
            + " )";

    public static Cursor queryThreadByMailbox(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        // The draft flag is set only when the mailbox id text equals DRAFTS_ID, and then only
        // draft pairs count; for any other mailbox, only non-draft pairs count. The id is bound as
        // a parameter, while the flag is written into the SQL as 1 or 0.
        String mailboxId = ProviderMatcher.parseSingleValue(uri, 3);
        boolean draft = mailboxId.equals(String.valueOf(MailboxInfo.DRAFTS_ID));
        return SqlUtil.dbRawQuery(dbHelper,
                "SELECT " + TABLE_NAME_THREAD + ".* FROM " + TABLE_NAME_THREAD +
                " WHERE id IN (" +
                    "SELECT DISTINCT thread_id FROM " + TABLE_STRING__MESSAGE_EXPAND_FOR_THREAD +
                    " WHERE server_id_mailbox=?" +
                    " AND is_for_draft=" + (draft ? "1" : "0") +
                ")",
                new String[] { mailboxId }
        );
    }

    /**
     * Returns threads that carry the bound label and also have at least one non-draft map row, so
     * threads that hold only drafts are left out.
     */
    public static Cursor queryThreadByLabel(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        String rawQuery = "SELECT DISTINCT server_id_thread" +
                " FROM label_thread" +
                " WHERE server_id_label=?";

        return SqlUtil.dbRawQuery(dbHelper,
                "SELECT " + TABLE_NAME_THREAD + ".* FROM " + TABLE_NAME_THREAD +
                        " WHERE id IN (" +
                            rawQuery +
                            ")" +
                            " AND id" +
                            " IN (SELECT DISTINCT thread_id" +
                                " FROM " + TABLE_NAME_MESSAGE_THREAD_MAP +
                                " WHERE is_for_draft= 0" +
                            ")",
                new String[] { ProviderMatcher.parseSingleValue(uri, 3) }
        );
    }

    /**
     * Unlike the label query, this one returns threads in the filter whether or not they have
     * non-draft messages.
     */
    public static Cursor queryThreadByFilterId(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        String rawQuery = "SELECT DISTINCT server_id_thread" +
                " FROM filter_thread" +
                " WHERE id_filter=?";

        return SqlUtil.dbRawQuery(dbHelper,
                "SELECT " + TABLE_NAME_THREAD + ".* FROM " + TABLE_NAME_THREAD +
                        " WHERE id IN (" +
                            rawQuery +
                            ")",
                new String[] { ProviderMatcher.parseSingleValue(uri, 3) }
        );
    }

    /**
     * Picks threads that have at least one starred non-draft message outside mailboxes -5 and -6;
     * the SQL has no placeholders, so the argument array is empty.
     */
    public static Cursor queryVisibleThreadByStar(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbRawQuery(dbHelper,
                "SELECT " + TABLE_NAME_THREAD + ".* FROM " + TABLE_NAME_THREAD +
                " WHERE id IN (" +
                    "SELECT DISTINCT thread_id FROM " + TABLE_STRING__MESSAGE_EXPAND_FOR_THREAD +
                    " WHERE " +
                    "star!= 0 " +
                    " AND is_for_draft= 0" +
                    " AND server_id_mailbox!= -5" +
                    " AND server_id_mailbox!= -6" +
                ")",
                new String[0]
        );
    }

    public static Cursor queryThread(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.dbQuery(dbHelper, TABLE_NAME_THREAD, projection);
    }

    public static Cursor queryThreadByThreadId(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        return SqlUtil.getCursorBySingleColumn(dbHelper, TABLE_NAME_THREAD, 2, "id", uri, projection);
    }
    
    /**
     * Builds a one-row cursor holding the next local message id and thread id. Nothing is
     * inserted, so two calls made before any insert return the same pair.
     */
    public static Cursor queryLocalDraft(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ "server_id", "server_id_thread" });

        // For example, if the helper returns -7 for message server_id and -3 for thread id, the
        // row holds -8 and -4.
        int minimumMessageId = SqlUtil.getMinimumColumnValue(dbHelper, "message", "server_id", -10000);
        int minimumThreadId = SqlUtil.getMinimumColumnValue(dbHelper, TABLE_NAME_THREAD, "id", -10000);

        // local ids are one below the smallest existing ids
        cursor.addRow(new Object[] { minimumMessageId - 1, minimumThreadId - 1 });

        return cursor;
    }
    
    public static int updateThread(SQLiteOpenHelper dbHelper, Uri uri, ContentValues contentValues) {
        return SqlUtil.updateContent(dbHelper, TABLE_NAME_THREAD, "id", uri, contentValues);
    }

    public static int deleteThread(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_THREAD, 2, "id", uri);
    }

    /**
     * Reports 1 in is_editable when the thread has a message in a mailbox whose my_permission is
     * not mailbox_read_only, and 0 otherwise. LIMIT 1 caps the probe at one row, so the count is 0
     * or 1.
     */
    public static Cursor queryEditableByThread(SQLiteOpenHelper dbHelper, Uri uri, String[] projection) {
        int count = 0;

        String message = "SELECT server_id" +
                " FROM " + ThreadSqlUtil.TABLE_NAME_MESSAGE_THREAD_MAP +
                " JOIN message" +
                " ON " + ThreadSqlUtil.TABLE_NAME_MESSAGE_THREAD_MAP + ".message_id" +
                "=message.server_id" +
                " WHERE thread_id=?" +
                " AND server_id_mailbox IN (" +
                "SELECT server_id" +
                " FROM mailbox" +
                " WHERE my_permission!='mailbox_read_only'" +
                ")" +
                " LIMIT 1";
        String threadId = ProviderMatcher.parseSingleValue(uri, 3);
        String[] arguments = new String[]{ threadId };

        Cursor cursor = SqlUtil.dbRawQuery(dbHelper, message, arguments);

        // A null cursor and an IllegalStateException while counting both mean the thread is not
        // editable, and the probe cursor is closed before the result is built.
        try {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (IllegalStateException e) {
            count = 0;
        } finally {
            IOUtils.closeSilently(cursor);
        }

        boolean isEditable = count != 0;
        MatrixCursor result = new MatrixCursor(new String[] { "is_editable" });

        result.addRow(new Object[] { isEditable ? 1 : 0 });

        return result;
    }
    
    public static int updateThreadToMailboxOld(SQLiteOpenHelper dbHelper, Uri uri) {
        // Expects exactly three path segments: segment 1 is the thread id and segment 2 the target
        // mailbox id. Any other count throws IllegalArgumentException.
        final List<String> uriSegments = uri.getPathSegments();
        if (uriSegments == null || uriSegments.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }
        // Parsing and printing again turns the segment into plain decimal digits, so "007" becomes
        // "7". A non-number throws NumberFormatException before any SQL is built, and the mailbox
        // id below is handled the same way.
        final String threadId = String.valueOf(Long.parseLong(uriSegments.get(1)));
        final String mailboxId = uriSegments.get(2);
        int affectedRows = 0;

        String sql = "UPDATE message" +
                     " SET server_id_mailbox" +
                     "=" + Integer.parseInt(mailboxId) +
                     " WHERE server_id" +
                     " IN (" + getMessageOfThreadCommand(threadId) + ")";
        try {
            // On a constraint failure the stack trace is printed and the method returns 0;
            // otherwise it returns the count from dbQueryChangesRowCount.
            SqlUtil.dbExecSQL(dbHelper, sql);
            affectedRows = SqlUtil.dbQueryChangesRowCount(dbHelper);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        return affectedRows;
    }

    /**
     * Expects four path segments: anything, threadId, fromMailboxId, toMailboxId. The non-draft
     * move always runs, and the draft and scheduled moves run only when a command is built. No
     * transaction is opened here, so on a constraint failure earlier moves stay applied and their
     * row counts are returned.
     */
    public static int updateThreadToMailbox(SQLiteOpenHelper dbHelper, Uri uri) {
        final List<String> uriSegments = uri.getPathSegments();
        if (uriSegments == null || uriSegments.size() != 4) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        // The thread id goes through Long.parseLong and both mailbox ids through Integer.parseInt,
        // so a non-numeric segment throws NumberFormatException before any command is built.
        final String threadId = String.valueOf(Long.parseLong(uriSegments.get(1)));
        final int fromMailboxId = Integer.parseInt(uriSegments.get(2));
        final int toMailboxId = Integer.parseInt(uriSegments.get(3));

        String normalCommand = MessageSqlUtil.getMoveCommandForNormalAndSent(threadId, fromMailboxId, toMailboxId);
        String draftCommand = MessageSqlUtil.getMoveCommandForDraft(threadId, fromMailboxId, toMailboxId);
        String scheduleCommand = MessageSqlUtil.getMoveCommandForSchedule(threadId, fromMailboxId, toMailboxId);

        int affectedRows = 0;
        int normalRows = 0;
        int draftRows = 0;
        int scheduledRows = 0;

        try {
            // normal message (not draft)
            SqlUtil.dbExecSQL(dbHelper, normalCommand);
            // Each count is read right after its own statement and before the next statement runs.
            normalRows = SqlUtil.dbQueryChangesRowCount(dbHelper);

            // draft message
            if (draftCommand != null) {
                SqlUtil.dbExecSQL(dbHelper, draftCommand);
                draftRows = SqlUtil.dbQueryChangesRowCount(dbHelper);
            }

            if (scheduleCommand != null) {
                SqlUtil.dbExecSQL(dbHelper, scheduleCommand);
                scheduledRows = SqlUtil.dbQueryChangesRowCount(dbHelper);
            }

            // For example, 3 normal rows, 1 draft row and no scheduled rows give 4.
            affectedRows = normalRows + draftRows + scheduledRows;
        } catch (SQLiteConstraintException e) {
            // A statement that threw leaves its own count at 0, so only the moves that finished
            // before it are summed.
            affectedRows = normalRows + draftRows + scheduledRows;
        }

        return affectedRows;
    }

    public static int deleteMessageThreadPairByThread(SQLiteOpenHelper dbHelper, Uri uri) {
        return SqlUtil.deleteContentBySingleColumn(dbHelper, TABLE_NAME_MESSAGE_THREAD_MAP, 3, "thread_id", uri);
    }
    
    
    /**
     * threadId is written into the SQL text rather than bound; the shown caller passes a value
     * that Long.parseLong has already accepted.
     */
    public static String getMessageOfThreadCommand(String threadId) {
        return "SELECT message_id FROM " + TABLE_NAME_MESSAGE_THREAD_MAP +
        " WHERE thread_id=" + threadId;
    }

    public static void addFieldsImportantForThread(SQLiteDatabase db) {
        // These ADD statements leave out NOT NULL, so upgraded tables accept null in the new
        // column while newly created tables do not. SQLite rejects the statement if the table
        // already has the column.
        SqlUtil.dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_THREAD + " ADD important boolean DEFAULT 0");
    }

    public static void addFieldsAISummaryGeneratedTimeForThread(SQLiteDatabase db) {
        SqlUtil.dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_THREAD + " ADD ai_summary_generated_time integer DEFAULT 0");
    }
    
    /**
     * Copies every message row into the map, taking thread_id from server_id_thread and fixing
     * is_for_draft to 1 or 0. A pair that is already present makes the insert fail on the primary
     * key.
     */
    public static String getMessageThreadMapInsertString(boolean isDraft) {
    	return "INSERT INTO " + TABLE_NAME_MESSAGE_THREAD_MAP + " (thread_id, " 
    			+ "message_id, is_for_draft)" 
    			+ " SELECT server_id_thread, " 
    			+ "server_id, " + (isDraft ? "1" : "0") 
    			+ " FROM message";
    }
    
    public static void addFieldsIsMailMergeForThread(SQLiteDatabase db) {
        SqlUtil.dbExecSQL(db, "ALTER TABLE " + TABLE_NAME_THREAD + " ADD is_mail_merge boolean DEFAULT 0");
    }
}
