/*
 * Moves message attachments between model objects and the attachment content provider, and passes
 * temporary attachments to the external access provider. Writes turn each Attachment or
 * TempAttachment into ContentValues, with part info stored as Gson JSON, and bulk insert them.
 * Reads go through CommonDbUtil with a cursor converter that parses that JSON back and derives a
 * local download path. Temporary attachments get descending local ids taken from the provider, and
 * replacing a message's attachments deletes its rows before inserting the new ones.
 */
package com.zalvono.dsmail.providers.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle

import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.data.attachment.Attachment
import com.zalvono.dsmail.model.data.attachment.AttachmentIdentifyInfo
import com.zalvono.dsmail.model.data.attachment.PartIdInfo
import com.zalvono.dsmail.model.data.attachment.TempAttachment
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.providers.AttachmentColumns
import com.zalvono.dsmail.providers.ExternalAccessProvider
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.ui3.util.FileInfoHelper

import java.io.File

import kotlin.jvm.JvmStatic

object AttachmentUtils {
    const val ATTACHMENT_ID_NONE = 0L
    private val LOG_TAG = AttachmentUtils::class.java.simpleName
    private val gson = Gson()

    /**
     * True only when the helper returns a MIME type beginning with image, so an unknown extension
     * or a null name gives false.
     */
    fun isImageByFileName(name: String?): Boolean {
        val mimeType = getMimeTypeByFileName(name)

        return mimeType != null && mimeType.startsWith("image")
    }

    fun isApkTypeByFileName(name: String?): Boolean {
        // The constant on the left keeps this null-safe when no MIME type is found, giving false.
        return "application/vnd.android.package-archive" == getMimeTypeByFileName(name)
    }

    private fun getMimeTypeByFileName(fileName: String?): String? {
        val fileInfoHelper = FileInfoHelper.getInstance()
        return fileInfoHelper.getMimeTypeByFileName(fileName)
    }

    /**
     * Server attachments keep their own ids; temporary ones, appended after them, get
     * provider-derived local ids, and every row goes in one bulkInsert.
     */
    fun insertMessageAttachments(context: Context, message: Message) {
        val contentResolver = context.contentResolver
        val attachmentUri = AttachmentColumns.CONTENT_URI

        val contentValuesList = ArrayList<ContentValues>()
        run {
            for (attachment in message.attachmentList) {
                contentValuesList.add(convertToContentValues(attachment, message.getId()))
            }
        }

        // Temp attachments get local ids counting down from the current local id
        var localAttachmentId = getLocalAttachmentId(context)
        for (attachment in message.tempAttachmentList) {
            // Example: with no local attachment row the start is -10001, so three temp attachments
            // get -10001, -10002 and -10003.
            contentValuesList.add(convertToContentValues(attachment, localAttachmentId, message.getId()))
            localAttachmentId--
        }

        val count = contentResolver.bulkInsert(attachmentUri, contentValuesList.toTypedArray())
        SynoLog.i(LOG_TAG, "In insertMessageAttachments(): $count")
    }

    fun replaceMessageAttachments(context: Context, message: Message) {
        // Deletes first so the message's previous rows do not remain next to the newly inserted
        // set.
        deleteMessageAttachments(context, message.getId())
        insertMessageAttachments(context, message)
    }

    private fun deleteMessageAttachments(context: Context, messageId: Long) {
        val contentResolver = context.contentResolver
        val targetAttachmentUri = AttachmentColumns.getContentUriByMessage(messageId)
        contentResolver.delete(targetAttachmentUri, null, null)
    }

    fun queryAttachmentList(context: Context, messageId: Long): Collection<Attachment> {
        val targetAttachmentUri = AttachmentColumns.getContentUriByMessage(messageId)
        return CommonDbUtil.queryDataList(context, targetAttachmentUri) {cursor -> convertCursorToAttachment(cursor)}
    }

    fun queryLocalAttachmentFileInfos(context: Context, messageId: Long, folderName: String): Collection<FileInfo> {
        val targetDir = File(Common.getLocalAttachmentFilesDir(context), folderName)
        // Ensures the directory exists before FileInfo paths are built against it; the mkdirs
        // result is not checked.
        targetDir.mkdirs()
        val uri = AttachmentColumns.getContentUriForLocalAttachmentByMessage(messageId)
        return CommonDbUtil.queryDataList(context, uri) {cursor -> convertCursorToFileInfo(cursor, targetDir)}
    }

    private fun convertCursorToFileInfo(cursor: Cursor?,
                                        localAttachmentDir: File): FileInfo? {
        // Reads the current row; file_name is the stored local file name, while name is the
        // display name passed on as the original file name.
        if (cursor == null) return null

        val fileNameIndex = cursor.getColumnIndex("file_name")
        val originalFileNameIndex = cursor.getColumnIndex("name")

        val fileName = cursor.getString(fileNameIndex)
        val originalFileName = cursor.getString(originalFileNameIndex)

        val file = File(localAttachmentDir, fileName)
        return FileInfo(file, originalFileName)
    }

    @JvmStatic
    fun queryAttachment(context: Context, identifyInfo: AttachmentIdentifyInfo, messageId: Long): Attachment? {
        val targetAttachmentUri = AttachmentColumns.getContentUriByAttachment(identifyInfo, messageId)
        return CommonDbUtil.queryData(context, targetAttachmentUri) { cursor -> convertCursorToAttachment(cursor) }
    }

    private fun convertCursorToAttachment(cursor: Cursor?): Attachment? {
        // Returns null for a missing or empty cursor; otherwise maps the current row, the inverse
        // of the first convertToContentValues overload.
        if (cursor == null || cursor.count == 0) return null

        val idIndex = cursor.getColumnIndex("server_id")
        val partIdInfoIndex = cursor.getColumnIndex("part_id_info")
        val nameIndex = cursor.getColumnIndex("name")
        val sizeIndex = cursor.getColumnIndex("size")
        val serverIdMessageIndex = cursor.getColumnIndex("server_id_message")

        val id = cursor.getLong(idIndex)
        // part_id_info holds the JSON written by gson.toJson at insert time.
        val partIdInfo = gson.fromJson(cursor.getString(partIdInfoIndex), PartIdInfo::class.java)
        val size = cursor.getLong(sizeIndex)
        val name = cursor.getString(nameIndex)
        val serverIdMessage = cursor.getLong(serverIdMessageIndex)

        val attachment = Attachment(id, partIdInfo, size, name, serverIdMessage)

        // Uses the application context rather than the caller's, so the download path is built as
        // the attachment dir for the message, then identifyInfo.path, then the name.
        val context = App.getContext()
        val targetDir = Common.getAttachmentFilesDir(context, serverIdMessage)
        val checksumId = attachment.identifyInfo.path
        val parentDir = File(targetDir, checksumId)
        val downloadFile = resolveFileInDir(parentDir, name)
        attachment.pathDownload = downloadFile.path
        return attachment
    }

    private fun resolveFileInDir(dir: File, name: String): File {
        val file = File(dir, name)
        // The trailing separator stops a sibling such as dir2 from passing as inside dir.
        val dirPath = dir.canonicalPath + File.separator
        if (file.canonicalPath.startsWith(dirPath)) {
            return file
        }
        // Fallback when the name resolves outside dir: keeps only its last segment and replaces
        // any .. with _, so ../../report.pdf becomes report.pdf directly under dir.
        return File(dir, File(name).name.replace("..", "_"))
    }

    private fun convertToContentValues(attachment: Attachment, messageId: Long): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("server_id", attachment.id)
        contentValues.put("part_id_info", gson.toJson(attachment.partIdInfo))
        contentValues.put("name", attachment.name)
        contentValues.put("size", attachment.size)
        contentValues.put("server_id_message", messageId)
        return contentValues
    }

    /**
     * Also stores file_name, the temp file's own name, which convertCursorToFileInfo later reads
     * to locate the local copy.
     */
    private fun convertToContentValues(tempAttachment: TempAttachment, attachmentId: Int, messageId: Long): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("server_id", attachmentId)
        contentValues.put("part_id_info", gson.toJson(tempAttachment.partIdInfo))
        contentValues.put("name", tempAttachment.name)
        contentValues.put("size", tempAttachment.size)
        contentValues.put("server_id_message", messageId)
        contentValues.put("file_name", tempAttachment.file.name)
        return contentValues
    }

    private fun getLocalAttachmentId(context: Context): Int {
        val targetLocalAttachmentUri = AttachmentColumns.getContentUriForLocalAttachment()
        // Takes server_id from the row the local attachment query returns, or -10001 when that
        // query yields null.
        return CommonDbUtil.queryData(context, targetLocalAttachmentUri) {it.getInt(it.getColumnIndex("server_id"))}?:-10001
    }

    fun addTempAttachment(context: Context, tempAttachment: TempAttachment) {
        val contentResolver = context.contentResolver
        val bundle = Bundle()
        bundle.putString("path", tempAttachment.pathDownload)
        bundle.putString("name", tempAttachment.name)
        // The temp id travels as the call argument, with the download path and name in the extras;
        // removal sends only the id and clearing sends neither.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI, "add_temp_attachment", tempAttachment.tempId.toString(), bundle)
    }

    fun removeTempAttachment(context: Context, tempAttachment: TempAttachment) {
        val contentResolver = context.contentResolver
        contentResolver.call(ExternalAccessProvider.CONTENT_URI, "remove_temp_attachment", tempAttachment.tempId.toString(), null)
    }

    fun clearTempAttachment(context: Context) {
        val contentResolver = context.contentResolver
        contentResolver.call(ExternalAccessProvider.CONTENT_URI, "clear_temp_attachment", null, null)
    }
}
