/*
 * Wraps a sticker query cursor and presents a fixed seven-column view. Six columns are read
 * through from the inner cursor by name, and path_download is a file path computed for each row.
 * The constructor resolves inner column positions once into a map keyed by outer index. Each
 * getter sends its index through that map, and onMove moves the inner cursor and rebuilds the
 * path. The constructor is private, so generateInstance is the way to get one.
 */
package com.zalvono.dsmail.providers

import android.content.Context
import android.database.AbstractCursor
import android.database.Cursor
import com.zalvono.dsmail.Common
import java.io.File

class StickerCursor private constructor(context: Context, private val cursor: Cursor) : AbstractCursor() {

    /**
     * getColumnIndex returns -1 for an absent column; that -1 is stored as is and makes the column
     * behave like an unmapped one.
     */
    private val cursorIndexId: Int = cursor.getColumnIndex(StickerColumns.ID)
    private val cursorIndexName: Int = cursor.getColumnIndex(StickerColumns.NAME)
    private val cursorIndexCategory: Int = cursor.getColumnIndex(StickerColumns.CATEGORY)
    private val cursorIndexLastModified: Int = cursor.getColumnIndex(StickerColumns.LAST_MODIFIED)
    private val cursorIndexDefaultHeight: Int = cursor.getColumnIndex(StickerColumns.DEFAULT_HEIGHT)
    private val cursorIndexDefaultWidth: Int = cursor.getColumnIndex(StickerColumns.DEFAULT_WIDTH)

    /**
     * Keys are outer positions 0 to 5; sIndexDownload (6) is left out, so the getters fall through
     * to their fallback branch for it.
     */
    private val outerIndexToInnerIndexMap = HashMap<Int, Int>()
    /**
     * Tied to the current position; null until the first successful move.
     */
    private var currentAttachmentPathDownload: String? = null
    private val appFilesDir: File

    init {
        outerIndexToInnerIndexMap[sIndexId] = cursorIndexId
        outerIndexToInnerIndexMap[sIndexCategory] = cursorIndexCategory
        outerIndexToInnerIndexMap[sIndexName] = cursorIndexName
        outerIndexToInnerIndexMap[sIndexLastModified] = cursorIndexLastModified
        outerIndexToInnerIndexMap[sIndexDefaultHeight] = cursorIndexDefaultHeight
        outerIndexToInnerIndexMap[sIndexDefaultWidth] = cursorIndexDefaultWidth

        // Base directory that onMove joins the category folder and file name onto.
        appFilesDir = Common.getStickerFilesDir(context)
    }

    companion object {
        /**
         * Order must match the sIndex constants, since getters resolve columns by position in this
         * array.
         */
        private val sColumnNames = arrayOf(
            StickerColumns.ID,
            StickerColumns.CATEGORY,
            StickerColumns.NAME,
            StickerColumns.LAST_MODIFIED,
            StickerColumns.DEFAULT_HEIGHT,
            StickerColumns.DEFAULT_WIDTH,
            StickerColumns.PATH_DOWNLOAD
        )
        private const val PATTERN_DOWNLOAD = "download.%s"
        private const val sIndexId = 0
        private const val sIndexCategory = 1
        private const val sIndexName = 2
        private const val sIndexLastModified = 3
        private const val sIndexDefaultHeight = 4
        private const val sIndexDefaultWidth = 5
        private const val sIndexDownload = 6

        @JvmStatic
        fun generateInstance(context: Context, cursor: Cursor): StickerCursor? {
            return try {
                StickerCursor(context, cursor)
            } catch (e: IllegalStateException) {
                null
            }
        }
    }

    /**
     * The path is rebuilt on every move, so it always belongs to the current row. Category 3 and
     * name "smile" give <sticker files dir>/3/download.smile. It is cleared when the move fails or
     * the category or name column is missing.
     */
    override fun onMove(oldPosition: Int, newPosition: Int): Boolean {
        // AbstractCursor calls onMove from its own moveToPosition; since getCount delegates, outer
        // and inner positions are the same, and returning false makes the outer move fail too.
        val moved = cursor.moveToPosition(newPosition)

        if (moved && cursorIndexCategory >= 0 && cursorIndexName >= 0) {
            // A null name still formats, giving download.null.
            currentAttachmentPathDownload = File(
                File(appFilesDir, cursor.getInt(cursorIndexCategory).toString()),
                String.format(PATTERN_DOWNLOAD, cursor.getString(cursorIndexName))
            ).path
        } else {
            currentAttachmentPathDownload = null
        }

        return moved
    }

    override fun getCount(): Int {
        // Same count as the inner cursor, so positions line up 1:1.
        return cursor.count
    }

    override fun getColumnNames(): Array<String> {
        // The same shared array is returned on every call.
        return sColumnNames
    }

    override fun getString(column: Int): String? {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        return if (innerIndex != -1) {
            // Column 2 reads the inner name column; column 6 returns the computed path; a missing
            // column returns null.
            cursor.getString(innerIndex)
        } else if (column == sIndexDownload) currentAttachmentPathDownload else null
    }

    override fun getShort(column: Int): Short {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        return if (innerIndex != -1) {
            // Missing columns and the download column read as 0, as in the other numeric getters
            // below.
            cursor.getShort(innerIndex)
        } else 0
    }

    override fun getInt(column: Int): Int {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        return if (innerIndex != -1) {
            cursor.getInt(innerIndex)
        } else 0
    }

    override fun getLong(column: Int): Long {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        return if (innerIndex != -1) {
            cursor.getLong(innerIndex)
        } else 0L
    }

    override fun getFloat(column: Int): Float {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        return if (innerIndex != -1) {
            cursor.getFloat(innerIndex)
        } else 0f
    }

    override fun getDouble(column: Int): Double {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        return if (innerIndex != -1) {
            cursor.getDouble(innerIndex)
        } else 0.0
    }

    override fun isNull(column: Int): Boolean {
        val innerIndex = convertOuterIndexToInnerIndex(column)
        // Reports false for the download column even when its path is null, and for missing
        // columns.
        return if (innerIndex != -1) {
            cursor.isNull(innerIndex)
        } else false
    }

    private fun convertOuterIndexToInnerIndex(outerColumnIndex: Int): Int {
        // Yields -1 both for keys not in the map and for columns the inner cursor lacked.
        return outerIndexToInnerIndexMap[outerColumnIndex] ?: -1
    }

    override fun close() {
        // Closing the wrapper also closes the wrapped cursor, so callers close only the wrapper.
        super.close()
        cursor.close()
    }

    override fun isClosed(): Boolean {
        // State comes from the inner cursor, so closing that cursor directly makes the wrapper
        // report closed as well.
        return cursor.isClosed
    }
}
