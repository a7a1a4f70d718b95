/*
 * Keeps the stored stickers of a category in step with a list supplied by the caller. It reads the
 * current rows for that category, matches them to the list by id, and decides which to insert,
 * update or delete from id presence and lastModifiedTime. It then sends all of them to
 * CommonDbUtil.applyOperations as one batch. Cached download files for updated and deleted
 * stickers are removed from disk. When rows are read back, each one becomes a Sticker whose
 * download path comes from the category's files directory and the sticker name.
 */
package com.zalvono.dsmail.providers.sticker

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.providers.common.CommonDbUtil
import java.io.File

object StickerUtils {
    /**
     * The name "smile" gives the download file name "download.smile".
     */
    private const val PATTERN_DOWNLOAD = "download.%s"

    fun updateStickerList(context: Context, category: Int, stickerList: List<Sticker>) {
        // If the list holds duplicate ids, the last entry wins in this map, but the classification
        // loop below still visits every list entry.
        val stickerMap = HashMap<Int, Sticker>()
        for (sticker: Sticker in stickerList) {
            stickerMap[sticker.id] = sticker
        }
        // Only rows of the same category are compared, so stickers of other categories are never
        // deleted here.
        val updateSticker = queryStickerList(context, category)
        val oldStickerMap = HashMap<Int, Sticker>()
        for (sticker: Sticker in updateSticker) {
            oldStickerMap[sticker.id] = sticker
        }

        val toBeInsertedStickerList = mutableListOf<Sticker>()
        val toBeUpdatedStickerList = mutableListOf<Sticker>()
        val toBeDeleteStickerList = mutableListOf<Sticker>()

        for (sticker in stickerList) {
            val oldSticker = oldStickerMap[sticker.id]
            if (oldSticker != null) {
                // Only lastModifiedTime decides whether a sticker is updated. A stored time of 100
                // against an incoming 100 is skipped, and 100 against 120 is updated. The old
                // pathDownload is copied over so that removeLocalCache deletes the file that is on
                // disk.
                if (sticker.lastModifiedTime != oldSticker.lastModifiedTime) {
                    // sticker is updated.
                    sticker.pathDownload = oldSticker.pathDownload
                    toBeUpdatedStickerList.add(sticker)
                }
            } else {
                // sticker is inserted.
                toBeInsertedStickerList.add(sticker)
            }
        }

        // A stored id that is missing from the incoming list is deleted. An empty incoming list
        // therefore deletes every stored sticker of the category.
        for (sticker in updateSticker) {
            if (!stickerMap.containsKey(sticker.id)) {
                // sticker is deleted.
                toBeDeleteStickerList.add(sticker)
            }
        }

        updateSticker(context, toBeInsertedStickerList, toBeUpdatedStickerList, toBeDeleteStickerList)
    }

    /**
     * Adds operations in this order: inserts, then updates, then deletes. Cached files are deleted
     * while the list is being built, before applyOperations runs.
     */
    private fun updateSticker(context: Context,
                              toBeInsertedStickerList: List<Sticker>,
                              toBeUpdatedStickerList: List<Sticker>,
                              toBeDeletedStickerList: List<Sticker>) {
        val opList = arrayListOf<ContentProviderOperation>()
        for (sticker in toBeInsertedStickerList) {
            val operation = ContentProviderOperation.newInsert(StickerColumns.CONTENT_URI)
                    .withValues(convertStickerToContentValues(sticker))
                    .build()
            opList.add(operation)
        }

        for (sticker in toBeUpdatedStickerList) {
            val stickerId = sticker.id
            // Updates and deletes address one row through the per-id URI. The values still include
            // the id.
            val operation = ContentProviderOperation
                    .newUpdate(StickerColumns.getContentUri(stickerId))
                    .withValues(convertStickerToContentValues(sticker))
                    .build()
            opList.add(operation)

            // The old file is deleted because the stored version changed.
            removeLocalCache(sticker)
        }

        for (sticker in toBeDeletedStickerList) {
            val stickerId = sticker.id
            val operation = ContentProviderOperation
                    .newDelete(StickerColumns.getContentUri(stickerId))
                    .build()
            opList.add(operation)

            removeLocalCache(sticker)
        }

        CommonDbUtil.applyOperations(context, opList)
    }

    /**
     * Returns the stickers of these four categories, grouped in this order. Categories not listed
     * here are not returned.
     */
    fun queryStickerList(context: Context) : List<Sticker> {
        val stickerList = arrayListOf<Sticker>()
        stickerList.addAll(queryStickerList(context, 2))
        stickerList.addAll(queryStickerList(context, 3))
        stickerList.addAll(queryStickerList(context, 4))
        stickerList.addAll(queryStickerList(context, Sticker.STICKER_CATEGORY__VIRTUAL__EMOTION))
        return stickerList
    }

    /**
     * Builds the by-category URI and hands each row to convertCursorToSticker through
     * CommonDbUtil.queryDataList.
     */
    private fun queryStickerList(context: Context, category: Int) : Collection<Sticker> {
        val uri = StickerColumns.getContentUriByCategory(category)
        return CommonDbUtil.queryDataList(context, uri) { cursor ->
            convertCursorToSticker(context, cursor)
        }
    }

    /**
     * A file that does not exist is a no-op. The result of delete is ignored.
     */
    private fun removeLocalCache(sticker: Sticker) {
        val file = File(sticker.pathDownload)
        if (file.exists()) {
            file.delete()
        }
    }

    internal fun convertCursorToSticker(context: Context, cursor: Cursor?): Sticker? {
        // Returns null for a null or empty cursor. Otherwise it reads whatever row the cursor is
        // already on and does not move it.
        if (cursor == null || cursor.count == 0) {
            return null
        }

        // getColumnIndex returns -1 for a column that is absent, so all six columns must be in the
        // query's projection.
        val idIndex = cursor.getColumnIndex(StickerColumns.ID)
        val categoryIndex = cursor.getColumnIndex(StickerColumns.CATEGORY)
        val nameIndex = cursor.getColumnIndex(StickerColumns.NAME)
        val lastModifiedIndex = cursor.getColumnIndex(StickerColumns.LAST_MODIFIED)
        val defaultHeightIndex = cursor.getColumnIndex(StickerColumns.DEFAULT_HEIGHT)
        val defaultWidthIndex = cursor.getColumnIndex(StickerColumns.DEFAULT_WIDTH)

        val id = cursor.getInt(idIndex)
        val category = cursor.getInt(categoryIndex)
        val name = cursor.getString(nameIndex)
        val lastModifiedTime = cursor.getLong(lastModifiedIndex)
        var defaultHeight = cursor.getInt(defaultHeightIndex)
        var defaultWidth = cursor.getInt(defaultWidthIndex)
        // A height of 0 counts as unset, and both sides are then replaced by the category default.
        // For example, height 0 with width 64 gives getDefaultSize(category) for both.
        if (defaultHeight == 0) {
            defaultHeight = Sticker.getDefaultSize(category)
            defaultWidth = Sticker.getDefaultSize(category)
        }

        // Throws if the name column is null.
        val sticker = Sticker(id, category, name!!, lastModifiedTime, defaultHeight, defaultWidth)
        val stickerRootPath = Common.getStickerFilesDir(context, category)
        val downloadFileName = String.format(PATTERN_DOWNLOAD, name)
        // pathDownload is never stored in the table. It is worked out again on each read as the
        // category files directory plus "download.<name>".
        sticker.pathDownload = File(stickerRootPath, downloadFileName).path

        return sticker
    }

    /**
     * Writes every column except pathDownload, so the download path is not persisted.
     */
    private fun convertStickerToContentValues(sticker: Sticker): ContentValues {
        val values = ContentValues()
        values.put(StickerColumns.ID, sticker.id)
        values.put(StickerColumns.NAME, sticker.name)
        values.put(StickerColumns.CATEGORY, sticker.category)
        values.put(StickerColumns.LAST_MODIFIED, sticker.lastModifiedTime)
        values.put(StickerColumns.DEFAULT_HEIGHT, sticker.defaultHeight)
        values.put(StickerColumns.DEFAULT_WIDTH, sticker.defaultWidth)
        return values
    }
}
