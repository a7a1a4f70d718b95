/*
 * Wraps an attachment query cursor and exposes it under a fixed set of six columns. The first five
 * columns are read from the wrapped cursor, and the sixth, path_download, is a file path worked
 * out for the current row. Each move calls onMove, which moves the wrapped cursor and then
 * rebuilds that path, so getString reads a path that matches the current position. Column lookups
 * go through a map from the exposed index to the wrapped cursor's own index, so the wrapped cursor
 * may order its columns differently.
 */
package com.zalvono.dsmail.providers

import android.content.Context
import android.database.AbstractCursor
import android.database.Cursor
import com.zalvono.dsmail.Common
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * The constructor is private, so instances come only from generateInstance.
 */
class AttachmentCursor private constructor(private val context: Context, private val cursor: Cursor) :
        AbstractCursor() {

    /**
     * getColumnIndex gives -1 when the wrapped cursor lacks the column, and that -1 is stored in
     * the map just as a missing key would be, so the column reads as absent.
     */
    private val cursorIndexId: Int = cursor.getColumnIndex("server_id")
    private val cursorIndexMessageId: Int = cursor.getColumnIndex("server_id_message")
    private val cursorIndexSequence: Int = cursor.getColumnIndex("sequence")
    private val cursorIndexName: Int = cursor.getColumnIndex("name")
    private val cursorIndexSize: Int = cursor.getColumnIndex("size")

    /**
     * Maps the exposed index to the wrapped index; for example, if the wrapped cursor has name at
     * index 7, getString(3) reads index 7 there.
     */
    private val outerIndexToInterIndexMap: HashMap<Int, Int> = HashMap()
    /**
     * Holds the path for the current row only, and it is null when no path could be built.
     */
    private var currentAttachmentPathDownload: String? = null

    init {
        outerIndexToInterIndexMap[sIndexId] = cursorIndexId
        outerIndexToInterIndexMap[sIndexMessageId] = cursorIndexMessageId
        outerIndexToInterIndexMap[sIndexSequence] = cursorIndexSequence
        outerIndexToInterIndexMap[sIndexName] = cursorIndexName
        outerIndexToInterIndexMap[sIndexSize] = cursorIndexSize
    }

    override fun onMove(oldPosition: Int, newPosition: Int): Boolean {
        // The path is only built when the move worked and the id, name and message id columns all
        // exist.
        val isSuccess = cursor.moveToPosition(newPosition)

        // compute the attachment download path
        currentAttachmentPathDownload =
                if (isSuccess && cursorIndexId >= 0 && cursorIndexName >= 0 && cursorIndexMessageId >= 0) {
                    val messageId = cursor.getLong(cursorIndexMessageId)
                    val attachmentId = cursor.getString(cursorIndexId)
                    val attachmentName = cursor.getString(cursorIndexName)

                    // For server id "12" and name "a.pdf" this gives <message files
                    // dir>/attachment/12/a.pdf.
                    val attachmentRoot = File(Common.getMessageFilesDir(context, messageId), "attachment")
                    val directory = File(attachmentRoot, attachmentId)
                    val file = File(directory, attachmentName)
                    // A name such as "../../x" resolves outside attachment, so the path becomes
                    // null instead of being exposed.
                    if (isInsideDirectory(attachmentRoot, file)) file.path else null
                } else {
                    null
                }

        return isSuccess
    }

    override fun getCount(): Int {
        return cursor.count
    }

    override fun getColumnNames(): Array<String> {
        return sColumnNames
    }

    /**
     * Mapped columns read from the wrapped cursor, and only column 5 gives the computed path; any
     * other index gives null.
     */
    override fun getString(column: Int): String? {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return when {
            interIndex != -1 -> cursor.getString(interIndex)
            column == sIndexDownload -> currentAttachmentPathDownload
            else -> null
        }
    }

    /**
     * The numeric getters give zero for path_download and for unmapped columns rather than
     * throwing.
     */
    override fun getShort(column: Int): Short {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return if (interIndex != -1) cursor.getShort(interIndex) else 0.toShort()
    }

    override fun getInt(column: Int): Int {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return if (interIndex != -1) cursor.getInt(interIndex) else 0
    }

    override fun getLong(column: Int): Long {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return if (interIndex != -1) cursor.getLong(interIndex) else 0L
    }

    override fun getFloat(column: Int): Float {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return if (interIndex != -1) cursor.getFloat(interIndex) else 0f
    }

    override fun getDouble(column: Int): Double {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return if (interIndex != -1) cursor.getDouble(interIndex) else 0.0
    }

    /**
     * Unmapped columns, path_download among them, report false.
     */
    override fun isNull(column: Int): Boolean {
        val interIndex = convertOuterIndexToInnerIndex(column)
        return interIndex != -1 && cursor.isNull(interIndex)
    }

    /**
     * The separator is appended so that a sibling such as attachment2 does not pass the prefix
     * test, and a path that cannot be resolved counts as outside.
     */
    private fun isInsideDirectory(base: File, file: File): Boolean {
        return try {
            file.canonicalPath.startsWith(base.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun convertOuterIndexToInnerIndex(outerColumnIndex: Int): Int {
        return outerIndexToInterIndexMap[outerColumnIndex] ?: -1
    }

    /**
     * Closing this cursor also closes the wrapped cursor it owns.
     */
    override fun close() {
        super.close()
        cursor.close()
    }

    /**
     * The closed state is taken from the wrapped cursor, not from this wrapper.
     */
    override fun isClosed(): Boolean {
        return cursor.isClosed
    }

    companion object {

        /**
         * The order of these names must match the sIndex constants below, since those constants
         * are positions in this array.
         */
        private val sColumnNames = arrayOf(
                "server_id",
                "server_id_message",
                "sequence",
                "name",
                "size",
                "path_download"
        )

        private const val sIndexId = 0
        private const val sIndexMessageId = 1
        private const val sIndexSequence = 2
        private const val sIndexName = 3
        private const val sIndexSize = 4
        private const val sIndexDownload = 5

        /**
         * Returns null when construction throws IllegalStateException.
         */
        @JvmStatic
        fun generateInstance(context: Context, cursor: Cursor): AttachmentCursor? {
            return try {
                AttachmentCursor(context, cursor)
            } catch (ignore: IllegalStateException) {
                null
            }
        }
    }
}
