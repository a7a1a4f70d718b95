/*
 * Routes content-provider requests to SQLite work on a message database whose file name comes from
 * Common.getMessageDatabaseName, choosing the operation from the integer code that
 * ProviderMatcher.sUriMatcher assigns to each URI. The login flag is set and cleared through
 * call(), and it gates query, insert, bulkInsert, update, delete and applyBatch. The database
 * helper is opened lazily and shared by every operation, replaced when the database name changes,
 * and closed on logout. Reads are whole-table queries, lookups keyed by a value taken from a
 * fixed-length URI path, or raw joins through message_thread_map that also compute derived flag
 * columns. Writes go through DbUtil, and separate methods hand out fresh negative ids for local
 * rows and rewrite the mailbox of a thread's messages with hand-built UPDATE statements.
 */
package com.zalvono.dsmail.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.data.attachment.PartIdInfo;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.file.FileUtilities;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageProvider extends ContentProvider {
    private static final String LOG_TAG = MessageProvider.class.getSimpleName();

    /**
     * Byte limit for the body_plain and body_html columns returned by queryMessage; larger values
     * are cut and flagged.
     */
    private static final int LENGTH_LIMIT__BODY = 629145;
    /**
     * Integer division, so the block_quote limit is 314572 bytes.
     */
    private static final int LENGTH_LIMIT__QUOTE = LENGTH_LIMIT__BODY / 2;

    /**
     * Lazily created helper for the current database name. Only getDbHelper and the logout branch
     * of call() read or replace it, and both do so while holding this object's monitor.
     */
    private SQLiteOpenHelper mCurrentDbHelper;
    /**
     * Starts false, so every data operation is skipped until call() receives METHOD__LOGIN, and it
     * is skipped again after METHOD__LOGOUT.
     */
    private boolean mIsLogin = false;

    public static final String METHOD__LOGIN = "login";
    public static final String METHOD__LOGOUT = "logout";

    /**
     * Returns a helper for the database name the context currently reports. When that name differs
     * from the open helper's, the old helper is closed before a new DbUtil.DBHelper is built, so
     * only one database stays open. Because the method is synchronized on this, it cannot
     * interleave with the logout branch of call(), which uses the same monitor.
     */
    private synchronized SQLiteOpenHelper getDbHelper() {
        Context context = getContext();
        String dbName = Common.getMessageDatabaseName(context);

        // A null helper means this is the first use or a logout has happened; a different name
        // means the name from Common has changed since the helper was built.
        if (mCurrentDbHelper == null || !mCurrentDbHelper.getDatabaseName().equals(dbName)) {
            if (mCurrentDbHelper != null) {
                mCurrentDbHelper.close();
            }
            mCurrentDbHelper = new DbUtil.DBHelper(context, dbName);
        }

        return mCurrentDbHelper;
    }

    /**
     * Dispatches on the matched URI code to one query helper. Most helpers ignore selection and
     * sortOrder, and only code 107 passes them through. The login check runs before matching, so
     * while logged out even an unknown URI returns null instead of throwing.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip query " + uri + " due to not login");
            return null;
        }

        Cursor cursor;
        // Codes that are not listed here fall to the default branch and throw
        // IllegalArgumentException, including codes that insert, update or delete accept.
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
            case 101: {
                cursor = queryMailbox(uri, projection);
                break;
            }
            case 103: {
                cursor = queryLabel(uri, projection);
                break;
            }
            case 105: {
                cursor = queryThread(uri, projection);
                break;
            }
            case 107: {
                cursor = queryMessage(projection, selection, selectionArgs, sortOrder);
                break;
            }
            case 108: {
                cursor = queryAttachmentByIdentifyInfo(uri, projection);
                break;
            }
            case 100: {
                cursor = queryMailboxWithId(uri, projection);
                break;
            }
            case 116: {
                cursor = queryMailboxWithPath(uri, projection);
                break;
            }
            case 104: {
                cursor = queryThreadByThreadId(uri, projection);
                break;
            }
            case 310: {
                cursor = queryThreadByMailbox(uri, projection);
                break;
            }
            case 311: {
                cursor = queryThreadByLabel(uri, projection);
                break;
            }
            case 313: {
                cursor = queryThreadByFilterId(uri, projection);
                break;
            }
            case 312: {
                cursor = queryVisibleThreadByStar(uri, projection);
                break;
            }
            case 401: {
                cursor = queryMessageWithThreadId(uri, projection);
                break;
            }
            case 106: {
                cursor = queryMessageWithId(uri, projection);
                break;
            }
            case 402: {
                cursor = queryMessageWithSameRfcMessageIdById(uri, projection);
                break;
            }
            case 501: {
                cursor = queryAttachmentByMessageId(uri, projection);
                break;
            }
            case 503: {
                cursor = queryLocalAttachmentByMessageId(uri, projection);
                break;
            }
            case 115: {
                cursor = queryLocalAttachment(uri, projection);
                break;
            }
            case 502: {
                cursor = queryLabelByThread(uri, projection);
                break;
            }
            case 1601: {
                cursor = queryLocalDraft(uri, projection);
                break;
            }
            case 614: {
                cursor = queryContacts(uri, projection);
                break;
            }
            case 615: {
                cursor = queryContactGroups(uri, projection);
                break;
            }
            case 616: {
                cursor = queryContactGroupMembers(uri, projection);
                break;
            }
            case 611: {
                cursor = queryContactById(uri, projection);
                break;
            }
            case 618: {
                cursor = queryContactGroupMembersByCategory(uri, projection);
                break;
            }
            case 619: {
                cursor = queryContactsByMail(uri, projection);
                break;
            }
            case 604: {
                cursor = queryMailContacts(uri, projection);
                break;
            }
            case 605: {
                cursor = queryMailContactGroups(uri, projection);
                break;
            }
            case 606: {
                cursor = queryMailContactGroupMembers(uri, projection);
                break;
            }
            case 1501: {
                cursor = queryStickers(uri, projection);
                break;
            }
            case 1502: {
                cursor = queryStickersByCategory(uri, projection);
                break;
            }
            case 1802: {
                cursor = queryPgpKeys(uri, projection);
                break;
            }
            case 1701: {
                cursor = queryMessageStatus(uri, projection);
                break;
            }
            case 1703: {
                cursor = queryMessagesStatusByThread(uri, projection);
                break;
            }
            case 7002: {
                cursor = queryEditableByThread(uri, projection);
                break;
            }
            case 7003: {
                cursor = queryEditableByMessage(uri, projection);
                break;
            }
            case 1702: {
                cursor = queryMessageByLocalAttachmentFolder(uri, projection);
                break;
            }
            case 1902: {
                cursor = queryVirtualMailbox(uri, projection);
                break;
            }
            case 2001: {
                cursor = queryProperty(uri, projection);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row through insertInternally and turns the returned id into a result URI. An id
     * above zero gives uri/id and sends a change notification for that URI. Other results are
     * handled below.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip inserting " + uri + " due to not login");
            return null;
        }

        long id = insertInternally(uri, values);
        // Only the positive-id path notifies observers. The label-thread and filter-thread helpers
        // always return 0, so inserts through codes 202 and 251 never send a notification.
        if (id > 0) {
            Uri result = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(result, null);

            return result;
        }
        else  if (id == 0 && (103 == ProviderMatcher.sUriMatcher.match(uri)
         || 202 == ProviderMatcher.sUriMatcher.match(uri)
         || 251 == ProviderMatcher.sUriMatcher.match(uri))) {
            // this value already exists in our database, so we don't need to insert any more
            // but we need to reply to caller that this insert action is done
            return ContentUris.withAppendedId(uri, id);
        }

        // Any other result, such as 0 from another code or a negative id, returns the request URI
        // unchanged.
        return uri;
    }

    /**
     * Inserts each ContentValues inside one transaction on the shared writable database.
     * insertInternally gets its database from the same helper, so its writes join this
     * transaction. An exception from any element skips setTransactionSuccessful, so all of the
     * batch rolls back and the exception propagates. No change notification is sent.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip bulk inserting " + uri + " due to not login");
            return 0;
        }

        int numInserted = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                insertInternally(uri, values);
                // Counts each element processed, whatever id insertInternally returned, so the
                // result equals the array length whenever no exception is thrown.
                numInserted++;
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        return numInserted;
    }

    /**
     * Maps an insert URI code to a table and inserts through DbUtil.dbInsert. Codes 103, 202 and
     * 251 return early to their duplicate-aware helpers, so the null check on values below does
     * not run for them. An unknown code throws before values is checked.
     */
    private long insertInternally(Uri uri, ContentValues values) {
        String table;
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
            case 109: {
                table = "attachment";
                break;
            }
            case 107: {
                table = "message";
                break;
            }
            case 105: {
                table = "thread";
                break;
            }
            case 117: {
                table = "message_thread_map";
                break;
            }
            case 101: {
                table = "mailbox";
                break;
            }
            case 1902: {
                table = "virtual_mailbox";
                break;
            }
            case 103: {
                return insertLabelIfNotExist(uri, values);
            }
            case 604: {
                table = "contact";
                break;
            }
            case 605: {
                table = "contact_group";
                break;
            }
            case 606: {
                table = "contact_group_member";
                break;
            }
            case 614: {
                table = "syno_contact";
                break;
            }
            case 615: {
                table = "syno_contact_group";
                break;
            }
            case 616: {
                table = "syno_contact_group_member";
                break;
            }
            case 202: {
                return insertLabelThreadIfNotExist(uri, values);
            }
            case 1501: {
                table = "sticker";
                break;
            }
            case 251: {
                return insertFilterThreadIfNotExist(uri, values);
            }
            case 1802: {
                table = "pgp_key";
                break;
            }
            case 2002: {
                table = "properties";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        if (values == null) {
            throw new IllegalArgumentException("values is null ");
        }

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        return DbUtil.dbInsert(db, table, values);
    }

    /**
     * Dispatches an update by URI code. The selection and selectionArgs parameters are ignored:
     * each helper builds its own WHERE clause from the URI path, except code 614, which updates
     * every syno_contact row. Codes 7000 and 7001 return their own row counts directly.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip updating " + uri + " due to not login");
            return 0;
        }

        int rows = 0;
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
            case 100: {
                rows = updateMailbox(uri, values);
                break;
            }
            case 102: {
                rows = updateLabel(uri, values);
                break;
            }
            case 104: {
                rows = updateThread(uri, values);
                break;
            }
            case 106: {
                rows = updateMessageContent(uri, values);
                break;
            }
            case 114: {
                rows = updateSticker(uri, values);
                break;
            }
            case 614: {
                rows = updateAllContacts(uri, values);
                break;
            }
            case 7000: {
                //move thread to mailbox
                return updateThreadToMailboxOld(uri);
            }
            case 7001: {
                //move thread to target mailbox
                return updateThreadToMailbox(uri);
            }
            case 611: {
                rows = updateContact(uri, values);
                break;
            }
            case 612: {
                rows = updateContactGroup(uri, values);
                break;
            }
            case 601: {
                rows = updateMailContact(uri, values);
                break;
            }
            case 602: {
                rows = updateMailContactGroup(uri, values);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        if (values == null) {
            throw new IllegalArgumentException("values is null ");
        }

        return rows;
    }

    /**
     * Deletes by URI code. Collection codes such as 107, 105, 101 and 604 pass the caller's
     * selection straight to DbUtil.dbDelete. Item codes ignore selection and take their keys from
     * the URI path.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip deleting " + uri + " due to not login");
            return 0;
        }

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int deleted = 0;

        switch (ProviderMatcher.sUriMatcher.match(uri)) {
            case 107: {
                deleted = DbUtil.dbDelete(db, "message", selection, selectionArgs);
                break;
            }
            case 105: {
                deleted = DbUtil.dbDelete(db, "thread", selection, selectionArgs);
                break;
            }
            case 410: {
                deleted = deleteMessageThreadPairByThread(uri);
                break;
            }
            case 106: {
                // Runs first because the folder name is read from the message row that
                // deleteMessage removes next. After the delete, the folder could no longer be
                // found.
                deleteLocalAttachmentFolder(uri);
                deleted = deleteMessage(uri);
                break;
            }
            case 501: {
                deleted = deleteAttachmentsByMessage(uri);
                break;
            }
            case 104: {
                deleted = deleteThread(uri);
                break;
            }
            case 100: {
                deleted = deleteMailbox(uri);
                break;
            }
            case 101: {
                deleted = DbUtil.dbDelete(db, "mailbox", selection, selectionArgs);
                break;
            }
            case 1902: {
                deleted = DbUtil.dbDelete(db, "virtual_mailbox", selection, selectionArgs);
                break;
            }
            case 102: {
                deleted = deleteLabel(uri);
                break;
            }
            case 103: {
                deleted = DbUtil.dbDelete(db, "label", selection, selectionArgs);
                break;
            }
            case 604: {
                deleted = DbUtil.dbDelete(db, "contact", selection, selectionArgs);
                break;
            }
            case 1802: {
                deleted = DbUtil.dbDelete(db, "pgp_key", selection, selectionArgs);
                break;
            }
            case 601: {
                deleted = deleteMailContact(uri);
                break;
            }
            case 605: {
                deleted = DbUtil.dbDelete(db, "contact_group", selection, selectionArgs);
                break;
            }
            case 602: {
                deleted = deleteMailContactGroup(uri);
                break;
            }
            case 606: {
                deleted = DbUtil.dbDelete(db, "contact_group_member", selection, selectionArgs);
                break;
            }
            case 603: {
                deleted = deleteMailContactGroupMember(uri);
                break;
            }
            case 611: {
                deleted = deleteContact(uri);
                break;
            }
            case 612: {
                deleted = deleteContactGroup(uri);
                break;
            }
            case 617: {
                deleted = deleteContactGroupByCategory(uri);
                break;
            }
            case 613: {
                deleted = deleteContactGroupMember(uri);
                break;
            }
            case 201: {
                deleted = deleteLabelThread(uri);
                break;
            }
            case 203: {
                deleted = deleteLabelThreadByThread(uri);
                break;
            }
            case 1501: {
                deleted = DbUtil.dbDelete(db, "sticker", selection, selectionArgs);
                break;
            }
            case 114: {
                deleted = deleteSticker(uri);
                break;
            }
            case 250: {
                deleted = deleteFilterThread(uri);
                break;
            }
            case 252: {
                deleted = deleteFilter(uri);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        return deleted;
    }

    /**
     * While logged out, returns an array as long as the operation list with every element null,
     * and runs no operation. Otherwise the base implementation applies each operation through this
     * provider's insert, update or delete, each of which checks the login flag again.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip applying batch due to not login");
            return ContentProviderResult.CREATOR.newArray(operations.size());
        }

        return super.applyBatch(operations);
    }

    /**
     * Handles the login and logout commands; any other method name is ignored. The method always
     * returns null, and arg and extras are not read.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final SQLiteOpenHelper dbHelper;

        switch (method) {
            case METHOD__LOGIN:
                mIsLogin = true;
                break;
            case METHOD__LOGOUT:
                // The flag is cleared before the helper is closed, so calls that start after this
                // point are rejected instead of reopening the database.
                mIsLogin = false;
                // Holds the same monitor as getDbHelper, so a concurrent getDbHelper call cannot
                // hand out the helper while it is being closed. The next use after a new login
                // builds a fresh helper.
                synchronized (this) {
                    if (mCurrentDbHelper != null) {
                        dbHelper = mCurrentDbHelper;
                        mCurrentDbHelper = null;
                        dbHelper.close();
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Opens nothing here; the database is created on first use in getDbHelper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns the last path segment, and only when the path has exactly targetPosition segments;
     * otherwise it throws IllegalArgumentException. Example: segments a/b/c with targetPosition 3
     * give "c", and the same path with targetPosition 2 throws. Uri.getPathSegments has already
     * percent-decoded each segment.
     */
    private String parseSingleValue(Uri uri, int targetPosition) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != targetPosition) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }
        return pathSegments.get(targetPosition - 1);
    }

    private int updateSticker(Uri uri, ContentValues values) {
        String whereClause = "id=?";
        String[] whereValues = {parseSingleValue(uri, 2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbUpdate(db, "sticker", values, whereClause, whereValues);
    }

    private int deleteSticker(Uri uri) {
        String whereClause = "id=?";
        String[] whereValues = {parseSingleValue(uri, 2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbDelete(db, "sticker", whereClause, whereValues);
    }

    /**
     * Inserts a label only if no row with the same server_id exists, and returns the new row id,
     * or 0 when server_id is missing or a row already exists. The lookup and the insert are two
     * separate statements.
     */
    private long insertLabelIfNotExist(Uri uri, ContentValues values) {
        if (!values.containsKey("server_id")) {
            return 0;
        }
        // getAsInteger returns null for a null or non-numeric value, and unboxing that null into
        // an int throws NullPointerException.
        int serverId = values.getAsInteger("server_id");

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String[] columnFields = {"server_id"};
        String selection = "server_id=?";
        String[] selectionArgs = {String.valueOf(serverId)};

        int cnt = 0;
        // An IllegalStateException while counting is swallowed, which leaves cnt at 0, so an
        // insert is still attempted.
        Cursor cursor = DbUtil.dbQuery(db, "label", columnFields, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                cnt = cursor.getCount();
            }
        } catch (IllegalStateException e) {
            //Don't do anything
        } finally {
            IOUtils.closeSilently(cursor);
        }
        boolean exist = cnt > 0;

        if (!exist) {
            return DbUtil.dbInsert(db, "label", values);
        }

        return 0;
    }

    /**
     * INSERT ... SELECT ... WHERE NOT EXISTS makes a repeated pair a no-op in a single statement.
     * The ids are unboxed numbers, so only numbers reach the SQL, and a null one throws
     * NullPointerException. Constraint errors are logged and dropped, and 0 is returned in every
     * case.
     */
    private long insertLabelThreadIfNotExist(Uri uri, ContentValues values) {
        if (values.containsKey("server_id_label") && values.containsKey("server_id_thread")) {
            int labelServerId = values.getAsInteger("server_id_label");
            long threadServerId = values.getAsLong("server_id_thread");

            final String sqlCommand = "INSERT INTO label_thread"
                    + " (server_id_label, server_id_thread) "
                    + "select " + labelServerId + ", " + threadServerId
                    + " WHERE NOT EXISTS (SELECT * FROM label_thread"
                    + " WHERE server_id_label=" + labelServerId
                    + " AND server_id_thread=" + threadServerId + ")";

            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            try {
                DbUtil.dbExecSQL(db, sqlCommand);
            } catch (SQLiteConstraintException e) {
                LogUtil.e(LOG_TAG, "insertLabelThreadIfNotExist error: ", e);
            }
        }

        return 0;
    }

    /**
     * Same pattern as insertLabelThreadIfNotExist, but for filter_thread keyed by id_filter and
     * server_id_thread. When either key is missing, nothing is written; 0 is returned in every
     * case.
     */
    private long insertFilterThreadIfNotExist(Uri uri, ContentValues values) {
        if (values.containsKey("id_filter") && values.containsKey("server_id_thread")) {
            int filterId = values.getAsInteger("id_filter");
            long threadServerId = values.getAsLong("server_id_thread");

            final String sqlCommand = "INSERT INTO filter_thread"
                    + " (id_filter, server_id_thread) "
                    + "select " + filterId + ", " + threadServerId
                    + " WHERE NOT EXISTS (SELECT * FROM filter_thread"
                    + " WHERE id_filter=" + filterId
                    + " AND server_id_thread=" + threadServerId + ")";

            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            try {
                DbUtil.dbExecSQL(db, sqlCommand);
            } catch (SQLiteConstraintException e) {
                LogUtil.e(LOG_TAG, "insertFilterThreadIfNotExist error: ", e);
            }
        }

        return 0;
    }

    /**
     * Whole-table query with no filter and no ordering.
     */
    private Cursor getCursor(String tableName, String[] columnFields) {
        return getCursor(tableName, columnFields, null, null, null);
    }

    /**
     * All reads go through the readable database from the shared helper.
     */
    private Cursor getCursor(String tableName, String[] columnFields, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbQuery(db, tableName, columnFields, selection, selectionArgs, sortOrder);
    }

    private Cursor queryMailbox(Uri uri, String[] projection) {
        return getCursor("mailbox", projection);
    }

    /**
     * Needs a two-segment path; the last segment is matched against mailbox.server_id.
     */
    private Cursor queryMailboxWithId(Uri uri, String[] projection) {
        return getCursorBySingleColumn("mailbox", 2, "server_id", uri, projection);
    }

    /**
     * Needs a three-segment path. getPathSegments has already decoded the segment once, and
     * URLDecoder decodes it a second time, also turning '+' into a space. Example: a raw segment
     * "a%252Fb" becomes "a%2Fb" and then "a/b".
     */
    private Cursor queryMailboxWithPath(Uri uri, String[] projection) {
        String path = parseSingleValue(uri, 3);
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the UTF-8 decode fails, the singly decoded path is used as it is.
            e.printStackTrace();
        }
        String whereClause = "path=?";
        String[] whereValues = {path};

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbQuery(db, "mailbox", projection, whereClause, whereValues, null);
    }

    /**
     * Updates the row whose serverIdName column equals the last segment of a two-segment path, and
     * returns the number of rows changed. The value is bound as an argument, so it is never
     * spliced into the SQL.
     */
    private int updateContent(String tableName, String serverIdName, Uri uri, ContentValues values) {
        String whereClause = serverIdName + "=?";
        String[] whereValues = {parseSingleValue(uri, 2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbUpdate(db, tableName, values, whereClause, whereValues);
    }

    private int updateMailbox(Uri uri, ContentValues values) {
        return updateContent("mailbox", "server_id", uri, values);
    }

    /**
     * Deletes the rows whose columnName equals the last path segment, given a path of exactly
     * targetPosition segments. It returns the deleted count.
     */
    private int deleteContentBySingleColumn(String tableName, int targetPosition, String columnName, Uri uri) {
        String whereClause = columnName + "=?";
        String[] whereValues = {parseSingleValue(uri, targetPosition)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbDelete(db, tableName, whereClause, whereValues);
    }

    private int deleteMessageThreadPairByThread(Uri uri) {
        return deleteContentBySingleColumn("message_thread_map", 3, "thread_id", uri);
    }

    private int deleteMessage(Uri uri) {
        return deleteContentBySingleColumn("message", 2, "server_id", uri);
    }

    private int deleteThread(Uri uri) {
        return deleteContentBySingleColumn("thread", 2, "id", uri);
    }

    private int deleteMailbox(Uri uri) {
        return deleteContentBySingleColumn("mailbox", 2, "server_id", uri);
    }

    private Cursor queryLabel(Uri uri, String[] projection) {
        return getCursor("label", projection);
    }

    private int updateLabel(Uri uri, ContentValues values) {
        return updateContent("label", "server_id", uri, values);
    }

    /**
     * A null WHERE clause makes the update apply to every row of syno_contact.
     */
    private int updateAllContacts(Uri uri, ContentValues values) {
        String[] whereValues = null;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbUpdate(db, "syno_contact", values, null, whereValues);
    }

    private int deleteLabel(Uri uri) {
        return deleteContentBySingleColumn("label", 2, "server_id", uri);
    }

    private int deleteLabelThreadByThread(Uri uri) {
        return deleteContentBySingleColumn("label_thread", 3, "server_id_thread", uri);
    }

    /**
     * Needs exactly three segments. Segment 1 is the thread and segment 2 is the label, and only
     * the row matching both is deleted.
     */
    private int deleteLabelThread(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        String whereClause = "server_id_thread=? AND server_id_label=?";
        String[] whereValues = {pathSegments.get(1), pathSegments.get(2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbDelete(db, "label_thread", whereClause, whereValues);
    }

    private int deleteFilter(Uri uri) {
        return deleteContentBySingleColumn("filter_thread", 3, "id_filter", uri);
    }

    /**
     * Same shape as deleteLabelThread. Segment 1 is the thread and segment 2 is the filter id in
     * filter_thread.
     */
    private int deleteFilterThread(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        String whereClause = "server_id_thread=? AND id_filter=?";
        String[] whereValues = {pathSegments.get(1), pathSegments.get(2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbDelete(db, "filter_thread", whereClause, whereValues);
    }

    private int deleteContact(Uri uri) {
        return deleteContentBySingleColumn("syno_contact", 2, "id", uri);
    }

    private int updateContact(Uri uri, ContentValues values) {
        return updateContent("syno_contact", "id", uri, values);
    }

    private int deleteContactGroup(Uri uri) {
        return deleteContentBySingleColumn("syno_contact_group", 2, "id", uri);
    }

    /**
     * Removes every group row whose category equals the last segment of a three-segment path.
     */
    private int deleteContactGroupByCategory(Uri uri) {
        return deleteContentBySingleColumn("syno_contact_group", 3, "category", uri);
    }

    private int updateContactGroup(Uri uri, ContentValues values) {
        return updateContent("syno_contact_group", "id", uri, values);
    }

    /**
     * Segment 1 is group_id and segment 2 is contact_id in syno_contact_group_member.
     */
    private int deleteContactGroupMember(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        String whereClause = "group_id=? AND contact_id=?";
        String[] whereValues = {pathSegments.get(1), pathSegments.get(2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbDelete(db, "syno_contact_group_member", whereClause, whereValues);
    }

    private int deleteMailContact(Uri uri) {
        return deleteContentBySingleColumn("contact", 2, "id", uri);
    }

    private int updateMailContact(Uri uri, ContentValues values) {
        return updateContent("contact", "id", uri, values);
    }

    private int deleteMailContactGroup(Uri uri) {
        return deleteContentBySingleColumn("contact_group", 2, "server_id_group", uri);
    }

    private int updateMailContactGroup(Uri uri, ContentValues values) {
        return updateContent("contact_group", "server_id_group", uri, values);
    }

    /**
     * Segment 1 is the group and segment 2 is the contact, matched against the server-side columns
     * of contact_group_member.
     */
    private int deleteMailContactGroupMember(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }

        String whereClause = "server_id_group=? AND server_id_contact=?";
        String[] whereValues = {pathSegments.get(1), pathSegments.get(2)};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return DbUtil.dbDelete(db, "contact_group_member", whereClause, whereValues);
    }

    private int deleteAttachmentsByMessage(Uri uri) {
        return deleteContentBySingleColumn("attachment", 3, "server_id_message", uri);
    }

    /**
     * Removes the message's local attachment directory recursively when its row records a folder
     * name. The lookup goes through queryMessageWithId, which inner-joins message_thread_map, so a
     * message with no map row is not found and its folder is left in place.
     */
    private void deleteLocalAttachmentFolder(Uri uri) {
        final Cursor cursor = queryMessageWithId(uri, new String[]{"local_attachment_folder_name"});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String folderName = cursor.getString(cursor.getColumnIndex("local_attachment_folder_name"));
                if (folderName != null) {
                    FileUtilities.removeDirRecursively(new File(Common.getLocalAttachmentFilesDir(getContext()), folderName));
                }
            }
        } catch (IllegalStateException e) {
            //Don't do anything
        } finally {
            IOUtils.closeSilently(cursor);
        }
    }

    /**
     * Builds a single equality selection from the last segment of a path of exactly targetPosition
     * segments, and returns a plain query on tableName.
     */
    private Cursor getCursorBySingleColumn(String tableName, int targetPosition, String columnName, Uri uri, String[] projection) {
        String selection = columnName + "=?";
        String[] selectionArgs = {parseSingleValue(uri, targetPosition)};

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbQuery(db, tableName, projection, selection, selectionArgs, null);
    }

    /**
     * Returns the smaller of defaultValue and the column's minimum, so the result is never above
     * defaultValue. The WHERE clause is the bare column name, so rows whose value is NULL or 0 are
     * left out of the minimum. Example: existing values 7 and -10005 give min(-10005, -10000) =
     * -10005; values only above -10000 give -10000.
     */
    private int getMinimumColumnValue(String tableName, String minimumColumnName, int defaultValue) {
        int result = defaultValue;
        // min() is an aggregate, so the query yields a single row even for an empty table.
        Cursor cursor = DbUtil.dbQuery(getDbHelper().getReadableDatabase(), tableName, new String[]{"min(" + minimumColumnName + ")"}, minimumColumnName, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
                result = Math.min(result, defaultValue);
            }
        } catch (IllegalStateException e) {
            //Don't do anything
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return result;
    }

    private Cursor queryAttachmentByMessageId(Uri uri, String[] projection) {
        return getCursorBySingleColumn("attachment", 3, "server_id_message", uri, projection);
    }

    /**
     * Returns the message's attachments whose server_id is negative, which is the range that
     * queryLocalAttachment hands out. The "0" is bound as text, so the comparison follows SQLite's
     * type-affinity rules for the column.
     */
    private Cursor queryLocalAttachmentByMessageId(Uri uri, String[] projection) {
        String messageId = parseSingleValue(uri, 3);
        String selection = "server_id_message=? AND server_id<?";
        String[] selectionArgs = {messageId, "0"};

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbQuery(db, "attachment", projection, selection, selectionArgs, null);
    }

    /**
     * Needs exactly eight segments and uses four of them: 2 is the message id, 4 and 5 build the
     * PartIdInfo, and 7 is the attachment server_id. A non-numeric segment 5 makes Long.parseLong
     * throw NumberFormatException.
     */
    private Cursor queryAttachmentByIdentifyInfo(Uri uri, String[] projection) {
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() != 8) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }
        String messageId = paths.get(2);
        PartIdInfo info = new PartIdInfo(paths.get(4), Long.parseLong(paths.get(5)));
        String selection = "server_id=? AND "
                + "part_id_info=? AND "
                + "server_id_message=?";
        // part_id_info is matched as text, so the Gson JSON of the PartIdInfo must equal the
        // stored string exactly, including field order.
        String[] selectionArgs = {paths.get(7), new Gson().toJson(info), messageId};

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbQuery(db, "attachment", projection, selection, selectionArgs, null);
    }

    /**
     * Returns a one-row cursor holding the next unused negative attachment id, one below the
     * current minimum capped at -10000. Example: a minimum of -10003 gives -10004, and a table
     * holding only positive ids gives -10001. The projection is ignored.
     */
    private Cursor queryLocalAttachment(Uri uri, String[] projection) {
        int id = getMinimumColumnValue("attachment", "server_id", -10000);
        MatrixCursor cursor = new MatrixCursor(new String[]{"server_id"});
        cursor.addRow(new Object[]{id - 1});

        return cursor;
    }

    /**
     * Returns every column of each label linked to the thread in label_thread. The thread id comes
     * from the last of three segments; the projection is ignored.
     */
    private Cursor queryLabelByThread(Uri uri, String[] projection) {
        String threadId = parseSingleValue(uri, 3);
        String query = "SELECT label.* FROM label WHERE server_id IN ("
                + "SELECT DISTINCT server_id_label FROM label_thread WHERE server_id_thread=?"
                + ")";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, new String[]{threadId});
    }

    /**
     * Produces a one-row cursor with is_editable set to 1 when at least one message of the thread
     * sits in a mailbox whose my_permission is not 'mailbox_read_only', and to 0 otherwise. In
     * SQL, a NULL my_permission fails the != test, so a message in such a mailbox does not make
     * the thread editable.
     */
    private Cursor queryEditableByThread(Uri uri, String[] projection) {
        int isEditable = 0;
        String threadId = parseSingleValue(uri, 3);
        String query = "SELECT server_id FROM message_thread_map "
                + "JOIN message ON message_thread_map.message_id=message.server_id "
                + "WHERE thread_id=? "
                + "AND server_id_mailbox IN (SELECT server_id FROM mailbox WHERE my_permission!='mailbox_read_only') "
                + "LIMIT 1";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = DbUtil.dbRawQuery(db, query, new String[]{threadId});
        try {
            // LIMIT 1 keeps the result to at most one row; only whether a row exists matters here.
            if (cursor != null && cursor.getCount() != 0) {
                isEditable = 1;
            }
        } catch (IllegalStateException e) {
            //Don't do anything
        } finally {
            IOUtils.closeSilently(cursor);
        }
        MatrixCursor result = new MatrixCursor(new String[]{"is_editable"});
        result.addRow(new Object[]{isEditable});

        return result;
    }

    /**
     * The inverse check for one message: is_editable starts at 1 and drops to 0 when any message
     * sharing its rfc_message_id lies outside the set of mailboxes without read-only permission.
     * This includes mailboxes with NULL permission and ids missing from the mailbox table.
     */
    private Cursor queryEditableByMessage(Uri uri, String[] projection) {
        int isEditable = 1;
        String messageId = parseSingleValue(uri, 3);
        String rfcMessageId = queryRfcMessageIdByMessageId(messageId);
        String query = "SELECT server_id FROM message"
                + " WHERE rfc_message_id=?"
                + " AND server_id_mailbox NOT IN (SELECT server_id FROM mailbox WHERE my_permission!='mailbox_read_only')"
                + " LIMIT 1";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = DbUtil.dbRawQuery(db, query, new String[]{rfcMessageId});
        try {
            if (cursor != null && cursor.getCount() != 0) {
                isEditable = 0;
            }
        } catch (IllegalStateException e) {
            //Don't do anything
        } finally {
            IOUtils.closeSilently(cursor);
        }
        MatrixCursor result = new MatrixCursor(new String[]{"is_editable"});
        result.addRow(new Object[]{isEditable});

        return result;
    }

    /**
     * Returns the threads that have a mapped message in the given mailbox. The mailbox id is
     * bound, while the is_for_draft value is fixed into the SQL. Only the exact string "-3"
     * selects draft mappings, so a form such as "-03" is treated as a normal mailbox.
     */
    private Cursor queryThreadByMailbox(Uri uri, String[] projection) {
        String mailboxId = parseSingleValue(uri, 3);
        // -3 is the draft mailbox
        boolean isDraft = mailboxId.equals(String.valueOf(-3));
        String query = "SELECT thread.* FROM thread WHERE id IN ("
                + "SELECT DISTINCT thread_id"
                + " FROM message_thread_map"
                + " JOIN message"
                + " ON message_thread_map.message_id=message.server_id"
                + " WHERE server_id_mailbox=?"
                + " AND is_for_draft=" + (isDraft ? "1" : "0")
                + ")";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, new String[]{mailboxId});
    }

    /**
     * A thread qualifies when it is linked to the label and, separately, has at least one map row
     * with is_for_draft 0. The two conditions need not refer to the same message.
     */
    private Cursor queryThreadByLabel(Uri uri, String[] projection) {
        String labelId = parseSingleValue(uri, 3);
        String query = "SELECT thread.* FROM thread WHERE id IN ("
                + "SELECT DISTINCT server_id_thread"
                + " FROM label_thread"
                + " WHERE server_id_label=?"
                + ") AND id IN ("
                + "SELECT DISTINCT thread_id"
                + " FROM message_thread_map"
                + " WHERE is_for_draft= 0)";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, new String[]{labelId});
    }

    /**
     * Returns the threads listed in filter_thread for the filter id taken from the last of three
     * segments.
     */
    private Cursor queryThreadByFilterId(Uri uri, String[] projection) {
        String filterId = parseSingleValue(uri, 3);
        String query = "SELECT thread.* FROM thread WHERE id IN ("
                + "SELECT DISTINCT server_id_thread"
                + " FROM filter_thread"
                + " WHERE id_filter=?"
                + ")";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, new String[]{filterId});
    }

    /**
     * A thread qualifies when at least one of its messages has a non-zero star, a map row with
     * is_for_draft 0, and a mailbox id other than -5 and -6. The URI and projection are not used.
     */
    private Cursor queryVisibleThreadByStar(Uri uri, String[] projection) {
        String query = "SELECT thread.* FROM thread WHERE id IN ("
                + "SELECT DISTINCT thread_id"
                + " FROM message_thread_map"
                + " JOIN message"
                + " ON message_thread_map.message_id=message.server_id"
                + " WHERE star!= 0 "
                + " AND is_for_draft= 0"
                + " AND server_id_mailbox!= -5"
                + " AND server_id_mailbox!= -6"
                + ")";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, new String[0]);
    }

    private Cursor queryThread(Uri uri, String[] projection) {
        return getCursor("thread", projection);
    }

    private Cursor queryThreadByThreadId(Uri uri, String[] projection) {
        return getCursorBySingleColumn("thread", 2, "id", uri, projection);
    }

    private Cursor queryMessage(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getCursor("message", projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The join keeps only messages that have a map row for the thread; the column list comes from
     * DbUtil.getProjectionForMessage.
     */
    private Cursor queryMessageWithThreadId(Uri uri, String[] projection) {
        String threadId = parseSingleValue(uri, 3);
        String query = "SELECT " + DbUtil.getProjectionForMessage(projection)
                + " FROM message_thread_map"
                + " JOIN message"
                + " ON message_thread_map.message_id=message.server_id"
                + " WHERE thread_id=?";

        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, new String[]{threadId});
    }

    /**
     * Goes through the joined queryMessage overload below, not the table query with the same name,
     * so the fixed column list applies and the projection is ignored.
     */
    private Cursor queryMessageWithId(Uri uri, String[] projection) {
        String messageId = parseSingleValue(uri, 2);
        String selection = "server_id=?";

        return queryMessage(selection, new String[]{messageId});
    }

    /**
     * Needs four segments, with the message id last. When the message has a non-empty
     * rfc_message_id, every message sharing it is returned; otherwise only the message itself. A
     * message id with no row also gives a null rfc id and falls back to the plain server_id match.
     */
    private Cursor queryMessageWithSameRfcMessageIdById(Uri uri, String[] projection) {
        String messageId = parseSingleValue(uri, 4);
        String rfcMessageId = queryRfcMessageIdByMessageId(messageId);
        String selection;
        if (!TextUtils.isEmpty(rfcMessageId)) {
            selection = "rfc_message_id in (select rfc_message_id from message"
                    + " where server_id=?)";
        } else {
            selection = "server_id=?";
        }

        return queryMessage(selection, new String[]{messageId});
    }

    /**
     * Returns a fixed column list for message rows joined to message_thread_map; messages without
     * a map row never appear. The large text columns are cut in SQL, and three flags report
     * whether each one exceeded its limit. The where clause is inserted as written, so callers
     * supply the placeholders and args.
     */
    private Cursor queryMessage(String where, String[] args) {
        String query = "SELECT server_id, "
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
                + byteCountSql("body_plain") + " > " + LENGTH_LIMIT__BODY + " AS is_body_plain_exceed_limit, "
                + byteCountSql("body_html") + " > " + LENGTH_LIMIT__BODY + " AS is_body_html_exceed_limit, "
                + byteCountSql("block_quote") + " > " + LENGTH_LIMIT__QUOTE + " AS is_block_quote_exceed_limit"
                + " FROM message_thread_map"
                + " JOIN message"
                + " ON message_thread_map.message_id=message.server_id"
                + " WHERE " + where;

        // The is_*_exceed_limit flags compare against the same limits used for cutting, so a flag
        // of 1 means the column returned is a cut or substituted value.
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return DbUtil.dbRawQuery(db, query, args);
    }

    /**
     * Builds a CASE expression that keeps the column's original name as its alias. When its byte
     * size is above sizeLimit, it returns only the first sizeLimit/3 characters. Example: with the
     * body limit of 629145, a 700000-byte body is cut to its first 209715 characters; a
     * 500000-byte body is returned whole.
     */
    private String getSqlLimitWithSubString(String columnName, int sizeLimit) {
        return "CASE WHEN " + byteCountSql(columnName) + " > " + sizeLimit + " THEN SUBSTR(" + columnName + ", 1, " + (sizeLimit / 3) + ") ELSE " + columnName + " END " + columnName;
    }

    /**
     * Same size test, but an oversized value is replaced by the whole of another column (here
     * truncated_block_quote) instead of a substring.
     */
    private String getSqlLimitWithAnother(String columnName, int sizeLimit, String newColumnName) {
        return "CASE WHEN " + byteCountSql(columnName) + " > " + sizeLimit + " THEN " + newColumnName + " ELSE " + columnName + " END " + columnName;
    }

    /**
     * HEX writes two hex digits per byte of the value, so half its length is the size in bytes
     * rather than in characters. Example: a text stored as 6 bytes hexes to 12 digits, giving 6.
     */
    private String byteCountSql(String columnName) {
        return "LENGTH(HEX(" + columnName + "))/2";
    }

    /**
     * Needs exactly three segments and uses segment 1 as the message server_id.
     */
    private Cursor queryMessageStatus(Uri uri, String[] projection) {
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() != 3) {
            throw new IllegalArgumentException("Error format uri: " + uri);
        }

        return queryMessageStatus(projection, "server_id = ?", new String[]{paths.get(1)});
    }

    /**
     * Needs exactly four segments and uses segment 2 as the thread id.
     */
    private Cursor queryMessagesStatusByThread(Uri uri, String[] projection) {
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() != 4) {
            throw new IllegalArgumentException("Error format uri: " + uri);
        }

        return queryMessageStatus(projection, "thread_id = ?", new String[]{paths.get(2)});
    }

    /**
     * Chooses the output columns: a null projection gives all six names in this order, and any
     * name outside them throws IllegalArgumentException. The column named rfc_reply_to_addr_list
     * carries a 1 or 0 flag, not the address list.
     */
    private List<String> getMessageStatusColumnFields(String[] projection) {
        final List<String> possibleFields = new ArrayList<>();
        possibleFields.add("server_id");
        possibleFields.add("is_draft");
        possibleFields.add("is_downloaded");
        possibleFields.add("with_full");
        possibleFields.add("with_truncated");
        possibleFields.add("rfc_reply_to_addr_list");

        List<String> columnFields;
        if (projection != null) {
            columnFields = Arrays.asList(projection);
            // Keeps the projection names found in possibleFields, so a size mismatch means at
            // least one unknown name. Repeated valid names pass the check.
            List<String> matchedProjections = new ArrayList<>(Collections2.filter(columnFields, s -> possibleFields.contains(s)));
            if (! (columnFields.size() == matchedProjections.size())) {
                //It will crash at adding to MatrixCursor. Throw exception for easier debugging.
                throw new IllegalArgumentException("columnFields contains invalid field " + columnFields);
            }
        } else{
            columnFields = new ArrayList<>(possibleFields);
        }

        return columnFields;
    }

    /**
     * Selects server_id and type plus one NOT NULL test for each full and each truncated body
     * column and for rfc_reply_to_addr_list. The join means only messages with a map row are
     * counted.
     */
    private String getMessageStatusSqlCommand(String whereClause) {
        StringBuilder command = new StringBuilder();
        command.append("SELECT ");
        command.append("server_id").append(", ");
        command.append("type").append(", ");
        command.append("body_plain IS NOT NULL AS is_plain_body_not_null, ");
        command.append("body_html IS NOT NULL AS is_html_body_not_null, ");
        command.append("block_quote IS NOT NULL AS is_block_quote_not_null, ");
        command.append("truncated_body_plain IS NOT NULL AS is_truncated_plain_body_not_null, ");
        command.append("truncated_body_html IS NOT NULL AS is_truncated_html_body_not_null, ");
        command.append("truncated_block_quote IS NOT NULL AS is_truncated_block_quote_not_null, ");
        command.append("rfc_reply_to_addr_list").append(" IS NOT NULL AS is_rfc_reply_to_not_null");
        command.append(" FROM ")
                .append("message_thread_map")
                .append(" JOIN ")
                .append("message").append(" ON ")
                .append("message_thread_map")
                .append(".")
                .append("message_id")
                .append("=")
                .append("message").append(".").append("server_id");
        command.append(" WHERE ").append(whereClause);

        return command.toString();
    }

    /**
     * Builds the status SQL, runs it with the bound args, and converts the rows into a
     * MatrixCursor with the requested columns. An IllegalStateException while reading rows makes
     * the result null.
     */
    private Cursor queryMessageStatus(String[] projection, String whereClause, String[] args) {
        List<String> columnFields = getMessageStatusColumnFields(projection);
        String sqlCommand = getMessageStatusSqlCommand(whereClause);

        Cursor cursor = DbUtil.dbRawQuery(getDbHelper().getReadableDatabase(), sqlCommand, args);
        try {
            return parseMessageStatusCursor(cursor, columnFields);
        } catch (IllegalStateException e) {
            return null;
        } finally {
            IOUtils.closeSilently(cursor);
        }
    }

    /**
     * Converts each raw row into derived 0/1 flags and writes them in the order of columnFields. A
     * null input cursor gives null, and an empty one gives a cursor with columns but no rows.
     */
    private MatrixCursor parseMessageStatusCursor(Cursor cursor, List<String> columnFields) {
        if (cursor == null) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(columnFields.toArray(new String[]{}));

        int serverId_index = cursor.getColumnIndex("server_id");
        int type_index = cursor.getColumnIndex("type");
        int bodyPlainNoNull_index = cursor.getColumnIndex("is_plain_body_not_null");
        int bodyHtmlNotNull_index = cursor.getColumnIndex("is_html_body_not_null");
        int blockQuoteNotNull_index = cursor.getColumnIndex("is_block_quote_not_null");
        int truncatedBodyPlainNoNull_index = cursor.getColumnIndex("is_truncated_plain_body_not_null");
        int truncatedBodyHtmlNotNull_index = cursor.getColumnIndex("is_truncated_html_body_not_null");
        int truncatedBlockQuoteNotNull_index = cursor.getColumnIndex("is_truncated_block_quote_not_null");
        int rfcReplyToNotNull_index = cursor.getColumnIndex("is_rfc_reply_to_not_null");

        cursor.moveToFirst();
        while (! cursor.isAfterLast()) {
            long serverId = cursor.getLong(serverId_index);
            // type 1 is a draft
            int isDraft = cursor.getInt(type_index) == 1 ? 1 : 0;

            int bodyPlainNoNull = cursor.getInt(bodyPlainNoNull_index) > 0 ? 1 : 0;
            int bodyHtmlNotNull = cursor.getInt(bodyHtmlNotNull_index) > 0 ? 1 : 0;
            int blockQuoteNotNull = cursor.getInt(blockQuoteNotNull_index) > 0 ? 1 : 0;
            // withFull is 1 when any of body_plain, body_html or block_quote is present. Example:
            // only body_html is set, so withFull is 1.
            int withFull = bodyPlainNoNull == 1 || bodyHtmlNotNull == 1 || blockQuoteNotNull == 1 ? 1 : 0;

            int truncatedBodyPlainNoNull = cursor.getInt(truncatedBodyPlainNoNull_index) > 0 ? 1 : 0;
            int truncatedBodyHtmlNotNull = cursor.getInt(truncatedBodyHtmlNotNull_index) > 0 ? 1 : 0;
            int truncatedBlockQuoteNotNull = cursor.getInt(truncatedBlockQuoteNotNull_index) > 0 ? 1 : 0;
            int withTruncated = truncatedBodyPlainNoNull == 1 || truncatedBodyHtmlNotNull == 1 || truncatedBlockQuoteNotNull == 1 ? 1 : 0;

            int rfcReplyToNotNull = cursor.getInt(rfcReplyToNotNull_index) > 0 ? 1 : 0;

            // A message counts as downloaded when it has any full or any truncated content.
            // Example: only truncated_body_plain is set, so withFull is 0, withTruncated is 1 and
            // isDownloaded is 1.
            int isDownloaded = (withFull == 1 || withTruncated == 1) ? 1 : 0;

            List<Object> obj = new ArrayList<>();
            for (String columnName : columnFields) {
                switch (columnName) {
                    case "server_id":
                        obj.add(serverId);
                        break;
                    case "is_draft":
                        obj.add(isDraft);
                        break;
                    case "is_downloaded":
                        obj.add(isDownloaded);
                        break;
                    case "with_full":
                        obj.add(withFull);
                        break;
                    case "with_truncated":
                        obj.add(withTruncated);
                        break;
                    case "rfc_reply_to_addr_list":
                        obj.add(rfcReplyToNotNull);
                        break;
                    default:
                        break;
                }
            }
            result.addRow(obj.toArray(new Object[]{}));

            cursor.moveToNext();
        }

        IOUtils.closeSilently(cursor);

        return result;
    }

    private Cursor queryMessageByLocalAttachmentFolder(Uri uri, String[] projection) {
        return getCursorBySingleColumn("message", 3, "local_attachment_folder_name", uri, projection);
    }

    /**
     * Returns the message's rfc_message_id, or null when no row matches, the stored value is null,
     * or reading the cursor throws IllegalStateException.
     */
    private String queryRfcMessageIdByMessageId(String messageId) {
        String rfcMessageId = null;
        Cursor cursor = DbUtil.dbQuery(getDbHelper().getReadableDatabase(), "message", new String[]{"rfc_message_id"}, "server_id=?", new String[]{messageId}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rfcMessageId = cursor.getString(cursor.getColumnIndex("rfc_message_id"));
            }
        } catch (IllegalStateException e) {
            //Don't do anything
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return rfcMessageId;
    }

    /**
     * Hands out the next unused negative ids for a local draft message and its thread, each one
     * below the current minimum capped at -10000. Example: a message minimum of -10003 and only
     * positive thread ids give the row (-10004, -10001).
     */
    private Cursor queryLocalDraft(Uri uri, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"server_id", "server_id_thread"});
        int messageId = getMinimumColumnValue("message", "server_id", -10000);
        int threadId = getMinimumColumnValue("thread", "id", -10000);
        cursor.addRow(new Object[]{messageId - 1, threadId - 1});

        return cursor;
    }

    private Cursor queryContacts(Uri uri, String[] projection) {
        return getCursor("syno_contact", projection);
    }

    private Cursor queryContactGroups(Uri uri, String[] projection) {
        return getCursor("syno_contact_group", projection);
    }

    private Cursor queryContactGroupMembers(Uri uri, String[] projection) {
        return getCursor("syno_contact_group_member", projection);
    }

    private Cursor queryMailContacts(Uri uri, String[] projection) {
        return getCursor("contact", projection);
    }

    private Cursor queryMailContactGroups(Uri uri, String[] projection) {
        return getCursor("contact_group", projection);
    }

    private Cursor queryMailContactGroupMembers(Uri uri, String[] projection) {
        return getCursor("contact_group_member", projection);
    }

    /**
     * A null cursor is passed back as null; otherwise the rows are wrapped by
     * StickerCursor.generateInstance.
     */
    private Cursor queryStickers(Uri uri, String[] projection) {
        Cursor cursor = getCursor("sticker", projection);
        if (cursor == null) {
            return null;
        }
        return StickerCursor.generateInstance(getContext(), cursor);
    }

    private Cursor queryPgpKeys(Uri uri, String[] projection) {
        return getCursor("pgp_key", projection);
    }

    private Cursor queryVirtualMailbox(Uri uri, String[] projection) {
        return getCursor("virtual_mailbox", projection);
    }

    private Cursor queryProperty(Uri uri, String[] projection) {
        return getCursorBySingleColumn("properties", 3, "name", uri, projection);
    }

    private Cursor queryContactGroupMembersByCategory(Uri uri, String[] projection) {
        return getCursorBySingleColumn("syno_contact_group_member", 3, "category", uri, projection);
    }

    /**
     * The mail string is wrapped in % on both sides, so it matches anywhere inside email_list. Any
     * % or _ it contains also acts as a wildcard, and LIKE ignores case for ASCII letters. Results
     * come back sorted by type, highest first.
     */
    private Cursor queryContactsByMail(Uri uri, String[] projection) {
        String mail = parseSingleValue(uri, 3);
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        String[] selectionArgs = {"%" + mail + "%"};

        return DbUtil.dbQuery(db,
                "syno_contact",
                projection,
                "email_list LIKE ?",
                selectionArgs,
                "type DESC");
    }

    private Cursor queryContactById(Uri uri, String[] projection) {
        return getCursorBySingleColumn("syno_contact", 2, "id", uri, projection);
    }

    private Cursor queryStickersByCategory(Uri uri, String[] projection) {
        Cursor cursor = getCursorBySingleColumn("sticker", 3, "category", uri, projection);
        if (cursor == null) {
            return null;
        }
        return StickerCursor.generateInstance(getContext(), cursor);
    }

    private int updateMessageContent(Uri uri, ContentValues values) {
        return updateContent("message", "server_id", uri, values);
    }

    private int updateThread(Uri uri, ContentValues values) {
        return updateContent("thread", "id", uri, values);
    }

    /**
     * Needs exactly three segments: thread id, then mailbox id. Every message mapped to the thread
     * gets that mailbox id. Both values are parsed as numbers, so a non-numeric segment throws
     * NumberFormatException and only the numbers reach the SQL. It returns the changed count, or 0
     * after a constraint error.
     */
    private int updateThreadToMailboxOld(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 3) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }
        String threadId = pathSegments.get(1);
        int mailboxId = Integer.parseInt(pathSegments.get(2));

        String selection = "server_id IN (" + getMessageOfThreadCommand(threadId) + ")";
        String sqlCommand = "UPDATE message SET server_id_mailbox=" + mailboxId + " WHERE "
                + selection;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int rows = 0;

        try {
            DbUtil.dbExecSQL(db, sqlCommand);
            // execSQL reports no count, so the change count of the last statement is read right
            // after it runs.
            rows = DbUtil.dbQueryChangesRowCount(db);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Needs exactly four segments: thread id, then the values read into fromMailboxId and
     * mailboxId. It runs up to three UPDATE statements built below: one for messages of types
     * other than 1 and 3, one for type 1 and one for type 3. The last two are skipped when their
     * builders return null.
     */
    private int updateThreadToMailbox(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 4) {
            throw new IllegalArgumentException("Unknown path: " + uri.getPath());
        }
        String threadId = pathSegments.get(1);
        int fromMailboxId = Integer.parseInt(pathSegments.get(2));
        int mailboxId = Integer.parseInt(pathSegments.get(3));

        String sqlCommand1 = getMoveCommandForNormalAndSent(threadId, fromMailboxId, mailboxId);
        String sqlCommand2 = getMoveCommandForDraft(threadId, fromMailboxId, mailboxId);
        String sqlCommand3 = getMoveCommandForSchedule(threadId, fromMailboxId, mailboxId);
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int rows = 0;
        int rows1 = 0;
        int rows2 = 0;

        // The statements run one after another with no transaction. If a constraint error hits a
        // later one, the earlier updates stay applied and their counts are returned. Each change
        // count is read straight after its own statement, and the counts are summed.
        try {
            DbUtil.dbExecSQL(db, sqlCommand1);
            rows1 = DbUtil.dbQueryChangesRowCount(db);
            if (sqlCommand2 != null) {
                DbUtil.dbExecSQL(db, sqlCommand2);
                rows2 = DbUtil.dbQueryChangesRowCount(db);
            }
            if (sqlCommand3 != null) {
                DbUtil.dbExecSQL(db, sqlCommand3);
                rows = DbUtil.dbQueryChangesRowCount(db);
            }
            rows += rows1 + rows2;
        } catch (SQLiteConstraintException e) {
            rows = rows1 + rows2;
        }

        return rows;
    }

    /**
     * Targets the thread's messages whose type is neither 1 nor 3 and whose mailbox is one without
     * read-only permission. getMoveCommand writes fromMailboxId into rows whose current mailbox
     * passes selectionAllowed.
     */
    private String getMoveCommandForNormalAndSent(String threadId, int fromMailboxId, int mailboxId) {
        String selection = "server_id IN (" + getMessageOfThreadCommand(threadId) + ")"
                + " AND " + "type!=1 AND type!=3"
                + " AND " + "server_id_mailbox IN (SELECT server_id FROM mailbox WHERE my_permission!='mailbox_read_only')";

        String selectionAllowed = "server_id_mailbox=" + mailboxId;
        // This set covers rows in mailboxes that are not shared and whose id is not -6, -5 or -4.
        String selectionDisallowed = "(" + "server_id_mailbox NOT IN (SELECT server_id FROM mailbox WHERE is_share=1)"
                + " AND " + "server_id_mailbox NOT IN (-6,-5,-4)"
                + ")";
        // Only when MailboxInfo.isTrashOrJunk(mailboxId) is false is the allowed set widened
        // beyond rows already in mailboxId. When isTrashOrJunk(fromMailboxId) is true, rows in -4
        // are also allowed back in.
        if (!MailboxInfo.isTrashOrJunk(mailboxId)) {
            if (MailboxInfo.isTrashOrJunk(fromMailboxId)) {
                selectionAllowed = "(" + selectionAllowed + " OR " + "server_id_mailbox=-4" + " OR " + selectionDisallowed + ")";
            } else {
                selectionAllowed = "(" + selectionAllowed + " OR " + selectionDisallowed + ")";
            }
        }

        return getMoveCommand(selection, selectionAllowed, fromMailboxId);
    }

    /**
     * Handles type 1 messages in three cases. If isTrashOrJunk is true for both ids, rows in
     * mailboxId get fromMailboxId. If it is true only for fromMailboxId, rows in -3 get
     * fromMailboxId. If it is true only for mailboxId, rows in mailboxId get -3. If it is false
     * for both, null is returned and no statement runs.
     */
    private String getMoveCommandForDraft(String threadId, int fromMailboxId, int mailboxId) {
        String selection = "server_id IN (" + getMessageOfThreadCommand(threadId) + ")"
                + " AND " + "type=1";
        String selectionAllowed = "server_id_mailbox=" + mailboxId;
        if (MailboxInfo.isTrashOrJunk(fromMailboxId)) {
            if (!MailboxInfo.isTrashOrJunk(mailboxId)) {
                selectionAllowed = "server_id_mailbox=-3";
            }
        } else {
            // Reassigning the parameter only changes the value written by getMoveCommand below;
            // the caller's fromMailboxId is not affected.
            fromMailboxId = -3;
            if (!MailboxInfo.isTrashOrJunk(mailboxId)) {
                return null;
            }
        }
        return getMoveCommand(selection, selectionAllowed, fromMailboxId);
    }

    /**
     * Builds a statement only when isTrashOrJunk is true for fromMailboxId and false for
     * mailboxId. The thread's type 3 messages then get fromMailboxId, type 1 and a new
     * arrival_time, and no mailbox filter applies.
     */
    private String getMoveCommandForSchedule(String threadId, int fromMailboxId, int mailboxId) {
        if (!MailboxInfo.isTrashOrJunk(fromMailboxId) || MailboxInfo.isTrashOrJunk(mailboxId)) {
            return null;
        }

        String selection = "server_id IN (" + getMessageOfThreadCommand(threadId) + ")"
                + " AND " + "type=3";

        // arrival_time is written in whole seconds. Example: 5000123 ms becomes 5000.
        return "UPDATE message SET server_id_mailbox=" + fromMailboxId
                + ", type=1"
                + ", arrival_time=" + (System.currentTimeMillis() / 1000L)
                + " WHERE "
                + selection;
    }

    /**
     * The third argument becomes the value written, and selectionArgs is a SQL condition spliced
     * in as written, not a list of bind arguments.
     */
    private String getMoveCommand(String selection, String selectionArgs, int mailboxId) {
        return "UPDATE message SET server_id_mailbox=" + mailboxId
                + " WHERE "
                + selection + " AND " + selectionArgs;
    }

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric thread id, so only a parsed
     * number is placed into the SQL.
     */
    private String getMessageOfThreadCommand(String threadId) {
        return "SELECT message_id FROM message_thread_map WHERE thread_id=" + Long.parseLong(threadId);
    }
}
