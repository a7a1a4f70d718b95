/*
 * Serves the mail app's SQLite data through Android's ContentProvider interface. Each URI is
 * matched to an integer code by ProviderMatcher.sUriMatcher, and the code picks either a
 * per-domain SqlUtil helper or a plain table insert or delete. Every data entry point first checks
 * a login flag that only call() sets. While the flag is false, the entry point logs and returns
 * null, zero or an all-null result array without opening the database. The database helper is
 * built on first use after login, rebuilt whenever Common.getMessageDatabaseName reports a
 * different name, and closed on logout.
 */
package com.zalvono.dsmail.providers.common;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.providers.ai.AISqlUtil;
import com.zalvono.dsmail.providers.attachment.AttachmentSqlUtil;
import com.zalvono.dsmail.providers.calendar.CalendarSqlUtil;
import com.zalvono.dsmail.providers.contact.ContactSqlUtil;
import com.zalvono.dsmail.providers.filter.FilterThreadSqlUtil;
import com.zalvono.dsmail.providers.label.LabelSqlUtil;
import com.zalvono.dsmail.providers.mailbox.MailboxSqlUtil;
import com.zalvono.dsmail.providers.message.MessageSqlUtil;
import com.zalvono.dsmail.providers.pgp.PgpSqlUtil;
import com.zalvono.dsmail.providers.property.PropertiesSqlUtil;
import com.zalvono.dsmail.providers.sticker.StickerSqlUtil;
import com.zalvono.dsmail.providers.thread.ThreadSqlUtil;
import com.zalvono.dsmail.util.file.FileUtilities;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.util.ArrayList;

public class MessageProvider extends ContentProvider {

    private static final String LOG_TAG = "MessageProvider";

    /**
     * Created by getDbOpenHelper and cleared by logout. Both paths hold this provider's monitor,
     * so a swap and a close cannot interleave.
     */
    private SQLiteOpenHelper mCurrentDbHelper;

    /**
     * Method names that call() acts on. Any other method name falls through the switch and changes
     * nothing.
     */
    public static final String METHOD__LOGIN  = "login";
    public static final String METHOD__LOGOUT = "logout";

    /**
     * Gate for query, insert, bulkInsert, update, delete and applyBatch. It starts false, so
     * nothing is read or written until call(METHOD__LOGIN) runs.
     */
    private boolean mIsLogin = false;


    // Reopen the helper when the current database name changes
    private synchronized SQLiteOpenHelper getDbOpenHelper() {
        // Runs on every provider operation, so a change in the expected database name is noticed
        // on the next access without any explicit reopen call.
        final Context context    = getContext();
        final String  DB_NAME    = Common.getMessageDatabaseName(context);
        // curDbName is only read when a helper exists, because the condition below checks
        // mCurrentDbHelper for null before calling equals.
        final String  curDbName  = (mCurrentDbHelper != null) ? mCurrentDbHelper.getDatabaseName() : null;
        // For example, if the current helper is for "a.db" and the context now yields "b.db", the
        // old helper is closed and a DBHelper for "b.db" replaces it. If both names match, the
        // existing helper is returned unchanged.
        if (mCurrentDbHelper == null || !curDbName.equals(DB_NAME)) {
            if (mCurrentDbHelper != null) {
                // Closes the old helper before it is dropped, so its open database connection is
                // released.
                mCurrentDbHelper.close();
            }
            mCurrentDbHelper = new DBHelper(context, DB_NAME);
        }
        return mCurrentDbHelper;
    }

    @Override
    public boolean onCreate() {
        // Returns true without creating a helper. The database is only touched on the first access
        // after login.
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {

        // The logged-out case returns null without throwing, while an unknown URI throws below
        // even after login.
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip query " + uri + " due to not login");
            return null;
        }

        Cursor cursor = null;

        // Nearly every branch reads its parameters from the URI itself. Only the 107 message
        // branch and the calendar branches 3102, 3103, 3110, 3112 and 3113 also pass the caller's
        // selection.
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
        // mailboxes
        case 100:
            cursor = MailboxSqlUtil.queryMailboxWithId(getDbOpenHelper(), uri, projection);
            break;
        case 101:
            cursor = MailboxSqlUtil.queryMailbox(getDbOpenHelper(), uri, projection);
            break;
        case 116:
            cursor = MailboxSqlUtil.queryMailboxWithPath(getDbOpenHelper(), uri, projection);
            break;
        case 310:
            cursor = ThreadSqlUtil.queryThreadByMailbox(getDbOpenHelper(), uri, projection);
            break;
        case 1902:
            cursor = MailboxSqlUtil.queryVirtualMailbox(getDbOpenHelper(), uri, projection);
            break;
        // labels
        case 103:
            cursor = LabelSqlUtil.queryLabel(getDbOpenHelper(), uri, projection);
            break;
        case 502:
            cursor = LabelSqlUtil.queryLabelByThread(getDbOpenHelper(), uri, projection);
            break;
        case 311:
            cursor = ThreadSqlUtil.queryThreadByLabel(getDbOpenHelper(), uri, projection);
            break;
        // threads
        case 104:
            cursor = ThreadSqlUtil.queryThreadByThreadId(getDbOpenHelper(), uri, projection);
            break;
        case 105:
            cursor = ThreadSqlUtil.queryThread(getDbOpenHelper(), uri, projection);
            break;
        case 313:
            cursor = ThreadSqlUtil.queryThreadByFilterId(getDbOpenHelper(), uri, projection);
            break;
        case 312:
            cursor = ThreadSqlUtil.queryVisibleThreadByStar(getDbOpenHelper(), uri, projection);
            break;
        case 1601:
            cursor = ThreadSqlUtil.queryLocalDraft(getDbOpenHelper(), uri, projection);
            break;
        // messages
        case 106:
            cursor = MessageSqlUtil.queryMessageWithId(getDbOpenHelper(), uri, projection);
            break;
        case 401:
            cursor = MessageSqlUtil.queryMessageWithThreadId(getDbOpenHelper(), uri, projection);
            break;
        case 107:
            // This is the only branch that forwards the caller's sortOrder. Every other branch
            // ignores it.
            cursor = MessageSqlUtil.queryMessage(getDbOpenHelper(), projection, selection, selectionArgs, sortOrder);
            break;
        case 1701:
            cursor = MessageSqlUtil.queryMessageStatus(getDbOpenHelper(), uri, projection);
            break;
        case 1702:
            cursor = MessageSqlUtil.queryMessageByLocalAttachmentFolder(getDbOpenHelper(), uri, projection);
            break;
        case 402:
            cursor = MessageSqlUtil.queryMessageWithSameRfcMessageIdById(getDbOpenHelper(), uri, projection);
            break;
        case 403:
            cursor = MessageSqlUtil.queryMessageWithRfcMessageId(getDbOpenHelper(), uri, projection);
            break;
        case 1703:
            cursor = MessageSqlUtil.queryMessagesStatusByThread(getDbOpenHelper(), uri, projection);
            break;
        // attachments
        case 108:
            cursor = AttachmentSqlUtil.queryAttachmentByIdentifyInfo(getDbOpenHelper(), uri, projection);
            break;
        case 501:
            cursor = AttachmentSqlUtil.queryAttachmentByMessageId(getDbOpenHelper(), uri, projection);
            break;
        case 115:
            cursor = AttachmentSqlUtil.queryLocalAttachment(getDbOpenHelper(), uri, projection);
            break;
        case 503:
            cursor = AttachmentSqlUtil.queryLocalAttachmentByMessageId(getDbOpenHelper(), uri, projection);
            break;
        // contacts
        case 604:
            cursor = ContactSqlUtil.queryMailContacts(getDbOpenHelper(), uri, projection);
            break;
        case 605:
            cursor = ContactSqlUtil.queryMailContactGroups(getDbOpenHelper(), uri, projection);
            break;
        case 606:
            cursor = ContactSqlUtil.queryMailContactGroupMembers(getDbOpenHelper(), uri, projection);
            break;
        case 619:
            cursor = ContactSqlUtil.queryContactsByMail(getDbOpenHelper(), uri, projection);
            break;
        case 614:
            cursor = ContactSqlUtil.queryContacts(getDbOpenHelper(), uri, projection);
            break;
        case 615:
            cursor = ContactSqlUtil.queryContactGroups(getDbOpenHelper(), uri, projection);
            break;
        case 616:
            cursor = ContactSqlUtil.queryContactGroupMembers(getDbOpenHelper(), uri, projection);
            break;
        case 611:
            cursor = ContactSqlUtil.queryContactById(getDbOpenHelper(), uri, projection);
            break;
        case 618:
            cursor = ContactSqlUtil.queryContactGroupMembersByCategory(getDbOpenHelper(), uri, projection);
            break;
        // stickers
        case 1501:
            cursor = StickerSqlUtil.queryStickers(getDbOpenHelper(), uri, projection);
            break;
        case 1502:
            cursor = StickerSqlUtil.queryStickersByCategory(getDbOpenHelper(), uri, projection);
            break;
        // property
        case 2001:
            cursor = PropertiesSqlUtil.queryProperty(getDbOpenHelper(), uri, projection);
            break;
        // ai
        case 701:
            cursor = AISqlUtil.querySummaryByThreadID(getDbOpenHelper(), uri, projection);
            break;
        // pgp
        case 1802:
            cursor = PgpSqlUtil.queryPgpKeys(getDbOpenHelper(), uri, projection);
            break;
        // calendar
        case 3101:
            cursor = CalendarSqlUtil.queryCalendars(getDbOpenHelper(), projection);
            break;
        case 3010:
            cursor = CalendarSqlUtil.queryEvent(getDbOpenHelper(), uri, projection);
            break;
        case 3102:
            cursor = CalendarSqlUtil.queryEvents(getDbOpenHelper(), projection, selection, selectionArgs);
            break;
        case 3020:
            cursor = CalendarSqlUtil.queryEventDateTime(getDbOpenHelper(), uri, projection);
            break;
        case 3103:
            cursor = CalendarSqlUtil.queryEventDateTimes(getDbOpenHelper(), projection, selection, selectionArgs);
            break;
        case 3021:
            cursor = CalendarSqlUtil.queryFirstEventDateTimeById(getDbOpenHelper(), uri, projection);
            break;
        case 3110:
            cursor = CalendarSqlUtil.queryExactDateTimeEventsByTime(getDbOpenHelper(), uri, projection, selection,
                    selectionArgs);
            break;
        case 3111:
            cursor = CalendarSqlUtil.queryExactDateTimeEventsByEvent(getDbOpenHelper(), uri, projection);
            break;
        case 3112:
            cursor = CalendarSqlUtil.queryExactDateTimeEventsForBefore(getDbOpenHelper(), uri, projection, selection,
                    selectionArgs);
            break;
        case 3113:
            cursor = CalendarSqlUtil.queryExactDateTimeEventsForAfter(getDbOpenHelper(), uri, projection, selection,
                    selectionArgs);
            break;
        case 3011:
            cursor = CalendarSqlUtil.queryInviteEvent(getDbOpenHelper(), uri, projection);
            break;
        case 3104:
            // The notify, local-event-id and auto-fill branches pass no projection, so the helper
            // alone decides which columns are returned.
            cursor = CalendarSqlUtil.queryNotifies(getDbOpenHelper());
            break;
        case 3015:
            cursor = CalendarSqlUtil.queryLocalEventId(getDbOpenHelper());
            break;
        case 3130:
            cursor = CalendarSqlUtil.queryAutoFillPairByLimit(getDbOpenHelper(), uri);
            break;
        // editable
        case 7002:
            cursor = ThreadSqlUtil.queryEditableByThread(getDbOpenHelper(), uri, projection);
            break;
        case 7003:
            cursor = MessageSqlUtil.queryEditableByMessage(getDbOpenHelper(), uri, projection);
            break;
        // default throw exception
        default:
            // An unmatched URI, including UriMatcher.NO_MATCH (-1), throws instead of returning an
            // empty cursor.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Returned exactly as the helper produced it. No notification URI is attached here.
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {

        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip inserting " + uri + " due to not login");
            return null;
        }

        // The id comes either from one of the insert-if-not-exist helpers or from SqlUtil.dbInsert
        // on the mapped table.
        long id = insertInternally(uri, values);
        // Only a positive id triggers notifyChange. For example, id 42 on a thread URI returns
        // that URI with "/42" appended and notifies observers of it.
        if (id > 0) {
            final Uri insertUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        } else if ((id == 0)
                && ((202 == ProviderMatcher.sUriMatcher.match(uri))
                        || (251 == ProviderMatcher.sUriMatcher.match(uri))
                        || (103 == ProviderMatcher.sUriMatcher.match(uri)))) {
            return ContentUris.withAppendedId(uri, id);
        }
        // Any other id, such as a negative one, returns the request URI unchanged and sends no
        // notification.
        return uri;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] vs) {

        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip bulk inserting " + uri + " due to not login");
            return 0;
        }

        // One transaction wraps all rows. If any insertInternally call throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the transaction on
        // this database.
        final SQLiteDatabase db = getDbOpenHelper().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : vs) {
                insertInternally(uri, v);
                // The count grows once per array entry whatever id comes back, so it equals
                // vs.length whenever no exception escapes. An empty array returns 0.
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Unlike insert, this path sends no change notification.
        return count;
    }

    /**
     * Maps an insert URI either to a table name or to a helper that checks for an existing row
     * first. It returns the resulting row id.
     */
    private long insertInternally(final Uri uri, final ContentValues values) {
        // Every case that does not return early overwrites this value, and the default case
        // throws. So dbInsert never receives the empty string.
        String table = "";
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
        case 101:
            table = "mailbox";
            break;
        case 103:
            // The label, label-thread and filter-thread codes return here. Their values bypass the
            // null check below and are handed to the helper as they are.
            return LabelSqlUtil.insertLabelIfNotExist(getDbOpenHelper(), uri, values);
        case 105:
            table = "thread";
            break;
        case 107:
            table = "message";
            break;
        case 202:
            return LabelSqlUtil.insertLabelThreadIfNotExist(getDbOpenHelper(), uri, values);
        case 109:
            table = "attachment";
            break;
        case 117:
            table = "message_thread_map";
            break;
        case 251:
            return FilterThreadSqlUtil.insertFilterThreadIfNotExist(getDbOpenHelper(), uri, values);
        case 604:
            table = "contact";
            break;
        case 605:
            table = "contact_group";
            break;
        case 606:
            table = "contact_group_member";
            break;
        case 614:
            table = "syno_contact";
            break;
        case 615:
            table = "syno_contact_group";
            break;
        case 616:
            table = "syno_contact_group_member";
            break;
        case 1501:
            table = "sticker";
            break;
        case 2002:
            table = "properties";
            break;
        // ai
        case 702:
            table = "ai_summary";
            break;
        case 1902:
            table = "virtual_mailbox";
            break;
        // pgp
        case 1802:
            table = "pgp_key";
            break;
        // calendars
        case 3101:
            table = "calendar";
            break;
        case 3102:
            table = "calendar_event";
            break;
        case 3103:
            table = "calendar_date_time";
            break;
        case 3104:
            table = "calendar_notify";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Null values are rejected only for the plain-table inserts mapped above.
        if (values == null) {
            throw new IllegalArgumentException("values is null ");
        } else {
            return SqlUtil.dbInsert(getDbOpenHelper(), table, values);
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip updating " + uri + " due to not login");
            return 0;
        }

        // Stays 0 only if the chosen helper reports no changed rows. Every unmatched code throws
        // instead.
        int result = 0;

        // Single-item codes such as 100, 104 and 106 let the helper take the row from the URI.
        // Only the 3102 calendar-events branch uses the caller's selection.
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
        case 100:
            result = MailboxSqlUtil.updateMailbox(getDbOpenHelper(), uri, values);
            break;
        case 102:
            result = LabelSqlUtil.updateLabel(getDbOpenHelper(), uri, values);
            break;
        case 104:
            result = ThreadSqlUtil.updateThread(getDbOpenHelper(), uri, values);
            break;
        case 106:
            result = MessageSqlUtil.updateMessageContent(getDbOpenHelper(), uri, values);
            break;
        case 614:
            result = ContactSqlUtil.updateAllContacts(getDbOpenHelper(), uri, values);
            break;
        case 601:
            result = ContactSqlUtil.updateMailContact(getDbOpenHelper(), uri, values);
            break;
        case 602:
            result = ContactSqlUtil.updateMailContactGroup(getDbOpenHelper(), uri, values);
            break;
        case 611:
            result = ContactSqlUtil.updateContact(getDbOpenHelper(), uri, values);
            break;
        case 612:
            result = ContactSqlUtil.updateContactGroup(getDbOpenHelper(), uri, values);
            break;
        // stickers
        case 114:
            result = StickerSqlUtil.updateSticker(getDbOpenHelper(), uri, values);
            break;
        // calendar
        case 3010:
            result = CalendarSqlUtil.updateEvent(getDbOpenHelper(), uri, values);
            break;
        case 3102:
            result = CalendarSqlUtil.updateEvents(getDbOpenHelper(), values, selection, selectionArgs);
            break;
        case 3001:
            result = CalendarSqlUtil.updateCalendar(getDbOpenHelper(), uri, values);
            break;
        case 7000:
            // The thread-to-mailbox codes return at once and take only the URI. Their result skips
            // the values check below, and values is never used.
            return ThreadSqlUtil.updateThreadToMailboxOld(getDbOpenHelper(), uri);
        case 7001:
            return ThreadSqlUtil.updateThreadToMailbox(getDbOpenHelper(), uri);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (values == null) {
            throw new IllegalArgumentException("values is null ");
        }

        // No change notification is sent from update.
        return result;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {

        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip deleting " + uri + " due to not login");
            return 0;
        }

        // The helper is fetched once for the plain-table deletes. The domain helpers call
        // getDbOpenHelper again, which returns the same instance unless the database name has
        // changed in between.
        final SQLiteOpenHelper helper = getDbOpenHelper();
        int result = 0;
        switch (ProviderMatcher.sUriMatcher.match(uri)) {
        case 101:
            // Collection codes delete by the caller's selection. A null selection is passed
            // through, and its effect depends on SqlUtil.dbDelete.
            result = SqlUtil.dbDelete(helper, "mailbox", selection, selectionArgs);
            break;
        case 100:
            result = MailboxSqlUtil.deleteMailbox(getDbOpenHelper(), uri);
            break;
        case 1902:
            result = SqlUtil.dbDelete(helper, "virtual_mailbox", selection, selectionArgs);
            break;
        case 103:
            result = SqlUtil.dbDelete(helper, "label", selection, selectionArgs);
            break;
        case 102:
            result = LabelSqlUtil.deleteLabel(getDbOpenHelper(), uri);
            break;
        case 105:
            result = SqlUtil.dbDelete(helper, "thread", selection, selectionArgs);
            break;
        case 104:
            result = ThreadSqlUtil.deleteThread(getDbOpenHelper(), uri);
            break;
        case 107:
            result = SqlUtil.dbDelete(helper, "message", selection, selectionArgs);
            break;
        case 106:
            // delete related local attachment files and folder first
            deleteLocalAttachmentFolder(uri);
            // The folder lookup above must come first, because it reads the folder name from the
            // message row that this call removes.
            result = MessageSqlUtil.deleteMessage(getDbOpenHelper(), uri);
            break;
        case 501:
            result = AttachmentSqlUtil.deleteAttachmentsByMessage(getDbOpenHelper(), uri);
            break;
        case 201: {
            result = LabelSqlUtil.deleteLabelThread(getDbOpenHelper(), uri);
            break;
        }
        case 410: {
            result = ThreadSqlUtil.deleteMessageThreadPairByThread(getDbOpenHelper(), uri);
            break;
        }
        case 203: {
            result = LabelSqlUtil.deleteLabelThreadByThread(getDbOpenHelper(), uri);
            break;
        }
        case 114: {
            result = StickerSqlUtil.deleteSticker(getDbOpenHelper(), uri);
            break;
        }
        case 1501: {
            result = SqlUtil.dbDelete(helper, "sticker", selection, selectionArgs);
            break;
        }
        case 617: {
            result = ContactSqlUtil.deleteContactGroupByCategory(getDbOpenHelper(), uri);
            break;
        }
        case 250: {
            result = FilterThreadSqlUtil.deleteFilterThread(getDbOpenHelper(), uri);
            break;
        }
        case 252: {
            result = FilterThreadSqlUtil.deleteFilter(getDbOpenHelper(), uri);
            break;
        }
        case 601: {
            result = ContactSqlUtil.deleteMailContact(getDbOpenHelper(), uri);
            break;
        }
        case 602: {
            result = ContactSqlUtil.deleteMailContactGroup(getDbOpenHelper(), uri);
            break;
        }
        case 603: {
            result = ContactSqlUtil.deleteMailContactGroupMember(getDbOpenHelper(), uri);
            break;
        }
        case 611: {
            result = ContactSqlUtil.deleteContact(getDbOpenHelper(), uri);
            break;
        }
        case 612: {
            result = ContactSqlUtil.deleteContactGroup(getDbOpenHelper(), uri);
            break;
        }
        case 613: {
            result = ContactSqlUtil.deleteContactGroupMember(getDbOpenHelper(), uri);
            break;
        }
        case 604: {
            result = SqlUtil.dbDelete(helper, "contact", selection, selectionArgs);
            break;
        }
        case 605: {
            result = SqlUtil.dbDelete(helper, "contact_group", selection, selectionArgs);
            break;
        }
        case 606: {
            result = SqlUtil.dbDelete(helper, "contact_group_member", selection,
                    selectionArgs);
            break;
        }
        // ai
        case 702:
            result = SqlUtil.dbDelete(helper, "ai_summary", selection, selectionArgs);
            break;
        case 701:
            result = AISqlUtil.deleteSummaryByThreadID(getDbOpenHelper(), uri);
            break;
        // pgp
        case 1802:
            result = SqlUtil.dbDelete(helper, "pgp_key", selection, selectionArgs);
            break;
        // calendar
        case 3001:
            result = CalendarSqlUtil.deleteCalendar(getDbOpenHelper(), uri);
            break;
        case 3010:
            result = CalendarSqlUtil.deleteEvent(getDbOpenHelper(), uri);
            break;
        case 3102:
            result = SqlUtil.dbDelete(helper, "calendar_event", selection, selectionArgs);
            break;
        case 3103:
            result = SqlUtil.dbDelete(helper, "calendar_date_time", selection, selectionArgs);
            break;
        case 3120:
            // The all-day notify and date-time-less event cleanups ignore both the URI parameters
            // and the selection.
            result = CalendarSqlUtil.deleteAllDayNotifies(getDbOpenHelper());
            break;
        case 3104:
            result = SqlUtil.dbDelete(helper, "calendar_notify", selection, selectionArgs);
            break;
        case 3121:
            result = CalendarSqlUtil.deleteNotifiesByEvent(getDbOpenHelper(), uri);
            break;
        case 7100:
            result = CalendarSqlUtil.deleteEventWithoutDateTimeItem(getDbOpenHelper());
            break;
        default:
            // An unmatched URI throws here, even after login.
            throw new IllegalArgumentException("Unknown URI: " + uri);

        }
        // No change notification is sent from delete.
        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // The logged-out check runs once for the whole batch here, and again in each single
        // operation when logged in.
        if (!mIsLogin) {
            SynoLog.i(LOG_TAG, "Skip applying batch due to not login");
            // The array has one null slot per operation and is never filled.
            return new ContentProviderResult[operations.size()];
        }

        // The base implementation applies each operation in order through this provider's insert,
        // update and delete methods. Each of those re-checks the login flag.
        return super.applyBatch(operations);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
        case METHOD__LOGIN:
            // Only sets the flag. The database helper is still built later, on the next data
            // access.
            mIsLogin = true;
            break;
        case METHOD__LOGOUT:
            mIsLogin = false;
            // Uses the same monitor as getDbOpenHelper, so a helper swap in progress finishes
            // before the close.
            synchronized (this) {
                if (mCurrentDbHelper != null) {
                    mCurrentDbHelper.close();
                    // Clearing the reference makes the next access after a new login build a fresh
                    // helper for whichever database name is current then.
                    mCurrentDbHelper = null;
                }
            }
            break;
        }

        // Returns null for every method name, known or unknown.
        return null;
    }

    private void deleteLocalAttachmentFolder(final Uri uri) {
        // Reads only the folder-name column of the message the URI identifies.
        String[] projection = new String[] {"local_attachment_folder_name"};
        Cursor cursor = MessageSqlUtil.queryMessageWithId(getDbOpenHelper(), uri, projection);

        try {
            // If the message is not found, the cursor is empty and nothing is deleted from disk.
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex("local_attachment_folder_name");
                final String folderName = cursor.getString(columnIndex);
                // A null folder name means the message has no local attachment folder, so no
                // directory is removed.
                if (folderName != null) {
                    // The folder is resolved under the app's local attachment directory. Removing
                    // it deletes the whole directory tree through
                    // FileUtilities.removeDirRecursively.
                    File dir = new File(Common.getLocalAttachmentFilesDir(getContext()), folderName);

                    FileUtilities.removeDirRecursively(dir);
                }
            }
        } catch (final IllegalStateException ignored) {
        } finally {
            // Closes the cursor on every path, including the empty result and the caught
            // IllegalStateException.
            IOUtils.closeSilently(cursor);
        }
    }
}
