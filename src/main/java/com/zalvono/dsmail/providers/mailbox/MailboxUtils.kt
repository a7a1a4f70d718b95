/*
 * Keeps the local mailbox and virtual-mailbox tables in step with lists supplied by the caller,
 * and reads single facts back from them through the content resolver. replaceAllMailboxes compares
 * incoming MailboxInfo against the stored rows by id, batches inserts, updates and deletes, then
 * rewrites the virtual table as a whole. Queries go through CommonDbUtil with converters that turn
 * cursor rows into model objects, and the paired convertToContentValues overloads do the reverse
 * for writes. Mailbox columns come from MailboxColumns, while the virtual table uses literal
 * column names that must match between the write and read converters.
 */
package com.zalvono.dsmail.providers.mailbox

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.mailbox.VirtualMailboxInfo
import com.zalvono.dsmail.providers.common.CommonDbUtil

object MailboxUtils {

    const val MAILBOX_ID_NONE = 0

    /**
     * replace all mailboxes and virtual mailboxes in database by given collections
     */
    fun replaceAllMailboxes(context: Context,
                            mailboxInfoList: Collection<MailboxInfo>,
                            virtualMailboxInfoList: Collection<VirtualMailboxInfo>) {

        // Stored rows are read first so the diff is against the table as it is now; ids are
        // compared as sets. For example, stored {1,2,3} and incoming {2,3,4} give an insert for 4,
        // updates for 2 and 3 and a delete for 1.
        val existingMailboxList = queryMailboxList(context)
        val existingIdList = existingMailboxList.map { it.id }.toSet()
        val newlyIdList = mailboxInfoList.map { it.id }.toSet()

        val insertMailboxList = mailboxInfoList
                .filter { mailboxInfo -> mailboxInfo.id !in existingIdList }
        val updateMailboxList = mailboxInfoList
                .filter { mailboxInfo -> mailboxInfo.id in existingIdList }
        val deleteMailboxList = existingMailboxList
                .filter { mailboxInfo -> mailboxInfo.id !in newlyIdList }

        // All three kinds go into one list in the order inserts, updates, deletes; update and
        // delete target the per-id URI built from the mailbox id, the same value written to
        // SERVER_ID.
        val operations = arrayListOf<ContentProviderOperation>().apply {
            insertMailboxList.map {
                ContentProviderOperation
                        .newInsert(MailboxColumns.CONTENT_URI)
                        .withValues(convertToContentValues(it))
                        .build()
            }.run { addAll(this) }
            updateMailboxList.map {
                ContentProviderOperation
                        .newUpdate(MailboxColumns.getContentUri(it.id))
                        .withValues(convertToContentValues(it))
                        .build()
            }.run { addAll(this) }
            deleteMailboxList.map {
                ContentProviderOperation
                        .newDelete(MailboxColumns.getContentUri(it.id))
                        .build()
            }.run { addAll(this) }
        }
        // The mailbox batch is applied before the virtual table is touched; the virtual delete and
        // bulkInsert below are separate resolver calls outside this batch.
        CommonDbUtil.applyOperations(context, operations)

        // Overwrites all virtual mailboxes
        deleteAllVirtualMailboxes(context)
        // An empty virtualMailboxInfoList leaves the virtual table empty, since the delete above
        // has already removed every row.
        insertVirtualMailboxes(context, virtualMailboxInfoList)
    }

    private fun deleteAllVirtualMailboxes(context: Context) {
        val uri = VirtualMailboxColumns.CONTENT_URI
        // Null selection and selection arguments mean every row at the virtual-mailbox URI is
        // deleted.
        context.contentResolver.delete(uri, null, null)
    }

    private fun insertVirtualMailboxes(context: Context, virtualMailboxes: Collection<VirtualMailboxInfo>) {
        // Each virtual mailbox becomes one ContentValues, and the whole array is passed to a
        // single bulkInsert call.
        val contentValues = virtualMailboxes.map {
            convertToContentValues(it)
        }.toTypedArray()
        val uri = VirtualMailboxColumns.CONTENT_URI
        context.contentResolver.bulkInsert(uri, contentValues)
    }

    /**
     * return the predefined mailbox info with given id
     * or return [MailboxInfo.Companion.ARCHIVED] if mailbox id is not (-1) (-3) (-4) (-5) (-6) (-7).
     */
    fun getPredefinedMailboxInfo(mailboxId: Int): MailboxInfo {
        // Only the six listed ids map to their own constants; any other id, such as a server id of
        // 42, falls through to ARCHIVED, so the result cannot tell an unknown id from the archived
        // one.
        return when (mailboxId) {
            MailboxInfo.INBOX_ID -> MailboxInfo.INBOX
            MailboxInfo.DRAFTS_ID -> MailboxInfo.DRAFTS
            MailboxInfo.SENT_ID -> MailboxInfo.SENT
            MailboxInfo.JUNK_ID -> MailboxInfo.JUNK
            MailboxInfo.TRASH_ID -> MailboxInfo.TRASH
            MailboxInfo.SCHEDULE_ID -> MailboxInfo.SCHEDULE
            else -> MailboxInfo.ARCHIVED
        }
    }

    /*
     * =============================================================================================
     * Query APIs
     * =============================================================================================
     */

    /**
     * Query a collection of all [VirtualMailboxInfo] in local database
     * @return a collection of the virtual mailboxes
     */
    fun queryVirtualMailboxInfoList(context: Context): Collection<VirtualMailboxInfo> =
            CommonDbUtil.queryDataList(context, VirtualMailboxColumns.CONTENT_URI) { cursor ->
                convertCursorToVirtualMailbox(cursor)
            }

    /**
     * Query a collection of all [MailboxInfo] in local database
     * @return a collection of the mailboxes
     */
    fun queryMailboxList(context: Context): Collection<MailboxInfo> =
            CommonDbUtil.queryDataList(context, MailboxColumns.CONTENT_URI) { cursor ->
                convertCursorToMailbox(cursor)
            }

    /**
     * Query is the shared state in local database
     * @return true if the mailbox is shared; false if not or if mailbox not found
     */
    fun isShareMailbox(context: Context, mailboxId: Int): Boolean =
            CommonDbUtil.queryData(context, MailboxColumns.getContentUri(mailboxId), arrayOf(MailboxColumns.IS_SHARE)) { cursor ->
                cursor.getInt(cursor.getColumnIndex(MailboxColumns.IS_SHARE)) > 0
            } ?: false

    /**
     * Query the subscribe state of the mailbox with given path in local database
     * @return [MailboxInfo.SubscribeState.NotExist] if mailbox not found
     */
    fun queryMailboxSubscribeState(context: Context, mailboxPath: String): MailboxInfo.SubscribeState =
            CommonDbUtil.queryData(context, MailboxColumns.getContentUriByPath(mailboxPath), arrayOf(MailboxColumns.IS_SUBSCRIBED)) { cursor ->
                if (cursor.getInt(cursor.getColumnIndex(MailboxColumns.IS_SUBSCRIBED)) > 0) MailboxInfo.SubscribeState.Subscribed
                else MailboxInfo.SubscribeState.NotSubscribed
            } ?: MailboxInfo.SubscribeState.NotExist

    /**
     * Reads MY_PERMISSION for the given id; when queryData yields null, the literal
     * "mailbox_read_only" is returned, so a missing row reads as read-only.
     */
    fun queryMailboxPermission(context: Context, mailboxId: Int): String =
            CommonDbUtil.queryData(context, MailboxColumns.getContentUri(mailboxId), arrayOf(MailboxColumns.MY_PERMISSION)) { cursor ->
                cursor.getString(cursor.getColumnIndex(MailboxColumns.MY_PERMISSION))
            } ?: "mailbox_read_only"

    /*
     * =============================================================================================
     * Private tool to operate data
     * =============================================================================================
     */

    private fun convertToContentValues(mailboxInfo: MailboxInfo): ContentValues =
            ContentValues().apply {
                // The mailbox id is stored as SERVER_ID and is also what getContentUri uses for
                // update and delete, so updates only reach the same row while the id stays the
                // same across calls.
                put(MailboxColumns.SERVER_ID, mailboxInfo.id)
                put(MailboxColumns.PATH, mailboxInfo.path)
                put(MailboxColumns.IS_SUBSCRIBED, mailboxInfo.isSubscribed)
                // The unread count is written only when it came from the remote; otherwise the
                // column is left out of the values, so an update keeps the count already stored.
                if (mailboxInfo.isWithUnreadCountFromRemote) {
                    put(MailboxColumns.UNREAD_COUNT, mailboxInfo.unreadCount)
                }
                put(MailboxColumns.IS_OWN, mailboxInfo.isOwn)
                put(MailboxColumns.OWNER, mailboxInfo.owner)
                put(MailboxColumns.MY_PERMISSION, mailboxInfo.myPermission)
                put(MailboxColumns.IS_SHARE, mailboxInfo.isShare)
            }

    private fun convertToContentValues(virtualMailboxInfo: VirtualMailboxInfo): ContentValues =
            ContentValues().apply {
                // These literal column names must match the ones read in
                // convertCursorToVirtualMailbox.
                put("virtual_id", virtualMailboxInfo.virtualId)
                put("real_id", virtualMailboxInfo.realId)
                put("name", virtualMailboxInfo.name)
            }

    /**
     * Reads whatever row the cursor is on without moving it; a null or empty cursor gives null
     * instead of a mailbox.
     */
    private fun convertCursorToMailbox(cursor: Cursor?): MailboxInfo? =
            if (cursor == null || cursor.count == 0) null
            else {
                val idCol = cursor.getColumnIndex(MailboxColumns.SERVER_ID)
                val pathCol = cursor.getColumnIndex(MailboxColumns.PATH)
                val isSubscribedCol = cursor.getColumnIndex(MailboxColumns.IS_SUBSCRIBED)
                val unreadCountCol = cursor.getColumnIndex(MailboxColumns.UNREAD_COUNT)
                val isOwnCol = cursor.getColumnIndex(MailboxColumns.IS_OWN)
                val ownerCol = cursor.getColumnIndex(MailboxColumns.OWNER)
                val myPermissionCol = cursor.getColumnIndex(MailboxColumns.MY_PERMISSION)
                val isShareCol = cursor.getColumnIndex(MailboxColumns.IS_SHARE)

                // Integer flags count as true for any value above zero, so a stored 1 gives true
                // and 0 gives false.
                val id = cursor.getInt(idCol)
                val path = cursor.getString(pathCol)
                val isSubscribed = cursor.getInt(isSubscribedCol) > 0
                val owner = cursor.getString(ownerCol)
                val isOwn = cursor.getInt(isOwnCol) > 0
                val myPermission = cursor.getString(myPermissionCol)

                // path, owner and myPermission are asserted non-null, so a NULL in any of those
                // columns throws instead of returning null; unreadCount and isShare are set
                // afterwards because they are not constructor arguments.
                MailboxInfo(id, path!!, isSubscribed, owner!!, isOwn, myPermission!!).also {
                    it.unreadCount = cursor.getInt(unreadCountCol)
                    it.isShare = cursor.getInt(isShareCol) > 0
                }
            }


    /**
     * Same shape as convertCursorToMailbox: null or empty cursor gives null, and a NULL name
     * throws at the non-null assertion.
     */
    private fun convertCursorToVirtualMailbox(cursor: Cursor?): VirtualMailboxInfo? =
            if (cursor == null || cursor.count == 0) null
            else {
                val virtualCol = cursor.getColumnIndex("virtual_id")
                val realCol = cursor.getColumnIndex("real_id")
                val nameCol = cursor.getColumnIndex("name")

                val virtualId = cursor.getInt(virtualCol)
                val realId = cursor.getInt(realCol)
                val name = cursor.getString(nameCol)

                VirtualMailboxInfo(virtualId, realId, name!!)
            }

}
