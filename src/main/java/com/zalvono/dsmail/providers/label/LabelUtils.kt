/*
 * Maps Label objects to and from label rows and keeps the stored label set in step with a new
 * list. replaceAllLabels reads the current rows through queryLabelList, compares server ids, and
 * sends one batch of inserts, updates and deletes to CommonDbUtil.applyOperations. Reads share
 * convertCursorToLabel as the row mapper, and writes share convertLabelToContentValues.
 */
package com.zalvono.dsmail.providers.label

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.providers.label.LabelColumns.BG_COLOR
import com.zalvono.dsmail.providers.label.LabelColumns.FG_COLOR
import com.zalvono.dsmail.providers.label.LabelColumns.FULL_NAME
import com.zalvono.dsmail.providers.label.LabelColumns.PATH
import com.zalvono.dsmail.providers.label.LabelColumns.SERVER_ID
import com.zalvono.dsmail.providers.label.LabelColumns.SHORT_NAME
import com.zalvono.dsmail.providers.label.LabelColumns.UNREAD_COUNT

object LabelUtils {

    const val LABEL_ID_NONE = 0

    /**
     * Ids only in the new list become inserts, ids in both lists become updates, and ids only in
     * the stored list become deletes. For stored 1,2 and new 2,3 this gives insert 3, update 2,
     * delete 1. If the new list holds an id twice, each copy yields its own operation.
     */
    fun replaceAllLabels(context: Context, newLabelList: List<Label>) {
        val oldLabelList = queryLabelList(context)
        val oldLabelIdSet = oldLabelList.map(Label::getId).toSet()
        val newLabelIdSet = newLabelList.map(Label::getId).toSet()

        val insertOperations = newLabelList
                .filterNot { oldLabelIdSet.contains(it.id) }
                .map { ContentProviderOperation.newInsert(LabelColumns.CONTENT_URI)
                        .withValues(convertLabelToContentValues(it)).build() }

        val updateOperations = newLabelList
                .filter { oldLabelIdSet.contains(it.id) }
                .map { ContentProviderOperation.newUpdate(LabelColumns.getContentUri(it.id))
                        .withValues(convertLabelToContentValues(it)).build() }

        val deleteOperations = oldLabelList
                .filterNot { newLabelIdSet.contains(it.id) }
                .map { ContentProviderOperation.newDelete(LabelColumns.getContentUri(it.id))
                        .build() }

        // Operations are queued with inserts first, then updates, then deletes, and all are
        // applied in one call.
        val operations = ArrayList<ContentProviderOperation>()

        operations.addAll(insertOperations)
        operations.addAll(updateOperations)
        operations.addAll(deleteOperations)

        CommonDbUtil.applyOperations(context, operations)
    }

    fun queryLabelList(context: Context) : Collection<Label> {
        return CommonDbUtil.queryDataList(
                context, LabelColumns.CONTENT_URI) { cursor: Cursor -> convertCursorToLabel(cursor) }
    }

    /**
     * Uses the same row mapping as queryLabelList, but goes through the by_thread URI for one
     * thread id.
     */
    fun queryLabelListForThread(context: Context, threadId: Long) : Collection<Label> {
        val uri: Uri = LabelColumns.getContentUriForThread(threadId)
        return CommonDbUtil.queryDataList(
                context, uri) { cursor: Cursor -> convertCursorToLabel(cursor) }
    }

    fun convertLabelToContentValues(label: Label) : ContentValues {
        val contentValues = ContentValues()
        contentValues.put(LabelColumns.SERVER_ID, label.id)
        contentValues.put(LabelColumns.SHORT_NAME, label.shortName)
        contentValues.put(LabelColumns.FULL_NAME, label.fullName)
        contentValues.put(LabelColumns.PATH, label.path)
        contentValues.put(LabelColumns.BG_COLOR, label.bgColor)
        contentValues.put(LabelColumns.FG_COLOR, label.fgColor)
        // The unread count is put only when it came from the remote side; otherwise the values
        // carry no unread count column at all.
        if (label.isWithUnreadCountFromRemote) {
            contentValues.put(LabelColumns.UNREAD_COUNT, label.unreadCount)
        }
        return contentValues
    }

    private fun convertCursorToLabel(c: Cursor?) : Label? {
        // A null cursor, or one with no rows, maps to null. This check looks at the whole cursor,
        // not at the current row.
        return if (c == null || c.count == 0) {
            null
        } else {
            // getColumnIndex returns -1 for a missing column, and that index is then passed to the
            // getters below.
            val idCol = c.getColumnIndex(SERVER_ID)
            val shortNameCol = c.getColumnIndex(SHORT_NAME)
            val fullNameCol = c.getColumnIndex(FULL_NAME)
            val pathCol = c.getColumnIndex(PATH)
            val bgColorCol = c.getColumnIndex(BG_COLOR)
            val fgColorCol = c.getColumnIndex(FG_COLOR)
            val unreadCountCol = c.getColumnIndex(UNREAD_COUNT)

            val id = c.getInt(idCol)
            val shortName = c.getString(shortNameCol)
            val fullName = c.getString(fullNameCol)
            val path = c.getString(pathCol)
            val bgColor = c.getInt(bgColorCol)
            val fgColor = c.getInt(fgColorCol)
            val unreadCount = c.getInt(unreadCountCol)

            // The non-null assertions throw if the short name, full name or path is null in this
            // row. The unread count is set after construction rather than passed to the
            // constructor.
            val label = Label(id, shortName!!, fullName!!, path!!, bgColor, fgColor)
            label.unreadCount = unreadCount

            label // returns the label
        }
    }
}
