/*
 * Maps a message's attachments to and from rows of the attachment content provider, and passes
 * temporary and link attachment changes to a separate provider through ContentResolver.call.
 * Server attachments and local temporary attachments of a Message become ContentValues, with part
 * id info stored as Gson JSON, and go in through one bulk insert. Reads go through CommonDbUtil
 * with cursor converters that parse that JSON back. Local attachments get ids counted down from a
 * start value read from the provider, and their file_name column links each row to a file in a
 * caller-chosen folder.
 */
package com.zalvono.dsmail.providers.attachment

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import com.google.gson.Gson
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo
import com.zalvono.dsmail.model.attachment.data.LinkAttachment
import com.zalvono.dsmail.model.attachment.data.PartIdInfo
import com.zalvono.dsmail.model.attachment.data.TempAttachment
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.providers.common.ExternalAccessProvider
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.sylib.ui3.util.FileInfoHelper
import java.io.File
import kotlin.jvm.JvmStatic

object AttachmentUtils {

    private val LOG_TAG = AttachmentUtils::class.java.simpleName
    private val gson = Gson()
    /**
     * These types start with "image" but are still rejected by isSupportedImage.
     */
    private val UNSUPPORTED_IMAGE_TYPES = setOf("image/tiff", "image/vnd.dwg")
    const val ATTACHMENT_ID_NONE = 0L

    fun isSupportedImage(fileName: String?): Boolean {
        val mimeType = getMimeTypeByFileName(fileName)
        // An unknown MIME type gives false; for example "image/png" passes, while "image/tiff"
        // matches the prefix but is caught by the exclusion set.
        return mimeType?.let { type -> type.startsWith("image") && !UNSUPPORTED_IMAGE_TYPES.contains(type) } ?: false
    }

    fun isApkTypeByFileName(name: String?): Boolean {
        // This is an exact string comparison, so a null MIME type gives false.
        return getMimeTypeByFileName(name) == "application/vnd.android.package-archive"
    }

    private fun getMimeTypeByFileName(name: String?): String? {
        return FileInfoHelper.getInstance().getMimeTypeByFileName(name)
    }

    fun insertMessageAttachments(context: Context, message: Message) {
        val contentResolver = context.contentResolver
        val contentUri = AttachmentColumns.CONTENT_URI
        val valuesList = ArrayList<ContentValues>()
        // Server attachments keep their own id and get no file_name column.
        for (attachment in message.attachmentList) {
            valuesList.add(convertToContentValues(attachment, message.id))
        }

        // Each temp attachment takes the current id and the next one gets one less: with the
        // fallback start of -10001, two temp attachments get -10001 and -10002.
        var localAttachmentId = getLocalAttachmentId(context)
        for (tempAttachment in message.tempAttachmentList) {
            valuesList.add(convertToContentValues(tempAttachment, localAttachmentId, message.id))
            localAttachmentId--
        }

        // All rows for the message, server and local, are written in a single bulkInsert call; the
        // logged count is whatever the provider returns.
        val insertedCount = contentResolver.bulkInsert(contentUri, valuesList.toTypedArray())
        SynoLog.i(LOG_TAG, "In insertMessageAttachments(): $insertedCount")
    }

    fun replaceMessageAttachments(context: Context, message: Message) {
        val messageId = message.id
        // insertMessageAttachments only adds rows, so the old rows are deleted first to keep the
        // message from holding both the old and the new sets.
        deleteMessageAttachments(context, messageId)
        insertMessageAttachments(context, message)
    }

    private fun deleteMessageAttachments(context: Context, messageId: Long) {
        val contentResolver = context.contentResolver
        val contentUri = AttachmentColumns.getContentUriByMessage(messageId)
        contentResolver.delete(contentUri, null, null)
    }

    fun queryAttachmentList(context: Context, messageId: Long): Collection<Attachment> {
        val contentUri = AttachmentColumns.getContentUriByMessage(messageId)
        return CommonDbUtil.queryDataList(context, contentUri) { cursor: Cursor -> convertCursorToAttachment(cursor) }
    }

    fun queryLocalAttachmentFileInfos(context: Context, messageId: Long, folderName: String): Collection<FileInfo> {
        val localAttachmentDir = File(Common.getLocalAttachmentFilesDir(context), folderName)
        // Makes sure the folder exists before files are resolved in it; the result of mkdirs is
        // ignored, including when the folder is already there.
        localAttachmentDir.mkdirs()
        // This URI is the local-attachment one, whose rows carry the file_name column read by
        // convertCursorToFileInfo.
        val contentUri = AttachmentColumns.getContentUriForLocalAttachmentByMessage(messageId)
        return CommonDbUtil.queryDataList(context, contentUri) { cursor: Cursor -> convertCursorToFileInfo(cursor, localAttachmentDir) }
    }

    private fun convertCursorToFileInfo(cursor: Cursor?, localAttachmentDir: File): FileInfo? {
        if (cursor == null) {
            return null
        }
        val attachmentNameColumnIndex = cursor.getColumnIndex("name")
        val localFileNameColumnIndex = cursor.getColumnIndex("file_name")
        // These are declared non-null, so a row with a null name or file_name throws here instead
        // of producing a FileInfo.
        val attachmentName: String = cursor.getString(attachmentNameColumnIndex)
        val localFileName: String = cursor.getString(localFileNameColumnIndex)
        // Only a bare file name is stored, so the file path depends on the folder the caller
        // passes in, not on the row.
        val file = File(localAttachmentDir, localFileName)
        return FileInfo(file, attachmentName)
    }

    @JvmStatic
    fun queryAttachment(context: Context, identifyInfo: AttachmentIdentifyInfo, messageId: Long): Attachment? {
        val contentUri = AttachmentColumns.getContentUriByAttachment(identifyInfo, messageId)
        return CommonDbUtil.queryData(context, contentUri) { cursor: Cursor -> convertCursorToAttachment(cursor) }
    }

    private fun convertCursorToAttachment(cursor: Cursor?): Attachment? {
        // An empty cursor gives null instead of failing on the column reads below.
        if (cursor == null || cursor.count == 0) {
            return null
        }
        val serverIdColumnIndex = cursor.getColumnIndex("server_id")
        val partIdInfoColumnIndex = cursor.getColumnIndex("part_id_info")
        val nameColumnIndex = cursor.getColumnIndex("name")
        val sizeColumnIndex = cursor.getColumnIndex("size")
        val serverIdMessageColumnIndex = cursor.getColumnIndex("server_id_message")
        val id = cursor.getLong(serverIdColumnIndex)
        // The column holds JSON written by convertToContentValues; a null column makes Gson return
        // null, and the !! below then throws.
        val partIdInfo = gson.fromJson(cursor.getString(partIdInfoColumnIndex), PartIdInfo::class.java)
        val size = cursor.getLong(sizeColumnIndex)
        val name = cursor.getString(nameColumnIndex)
        val serverIdMessage = cursor.getLong(serverIdMessageColumnIndex)
        // The !! checks make a row without part_id_info or name fail with a NullPointerException
        // instead of returning a partial Attachment.
        return Attachment(id, partIdInfo!!, size, name!!, serverIdMessage)
    }

    private fun convertToContentValues(attachment: Attachment, messageId: Long): ContentValues {
        val values = ContentValues()
        values.put("server_id", attachment.id)
        values.put("part_id_info", gson.toJson(attachment.partIdInfo))
        values.put("name", attachment.name)
        values.put("size", attachment.size)
        values.put("server_id_message", messageId)
        return values
    }

    /**
     * attachmentId is a generated local id from insertMessageAttachments, not an id taken from the
     * attachment.
     */
    private fun convertToContentValues(tempAttachment: TempAttachment, attachmentId: Int, messageId: Long): ContentValues {
        val values = ContentValues()
        values.put("server_id", attachmentId)
        values.put("part_id_info", gson.toJson(tempAttachment.partIdInfo))
        values.put("name", tempAttachment.name)
        values.put("size", tempAttachment.size)
        values.put("server_id_message", messageId)
        // Only the file's name is stored; queryLocalAttachmentFileInfos later joins it with the
        // folder it is given.
        values.put("file_name", tempAttachment.file.name)
        return values
    }

    // Falls back to -10001 when the query yields no local attachment id.
    private fun getLocalAttachmentId(context: Context): Int {
        val contentUri = AttachmentColumns.contentUriForLocalAttachment
        // The value read here is the start of the countdown in insertMessageAttachments, so local
        // ids continue from it.
        return CommonDbUtil.queryData(context, contentUri) { c: Cursor -> c.getInt(c.getColumnIndex("server_id")) } ?: -10001
    }

    fun addTempAttachment(context: Context, tempAttachment: TempAttachment) {
        val contentResolver = context.contentResolver
        val arg = Bundle()
        arg.putString("path", tempAttachment.pathDownload)
        arg.putString("name", tempAttachment.name)

        // The temp id, as a string, is the call's arg, and the download path and display name
        // travel in the extras Bundle.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI,
            "add_temp_attachment",
            tempAttachment.tempId.toString(), arg)
    }

    fun removeTempAttachment(context: Context, tempAttachment: TempAttachment) {
        val contentResolver = context.contentResolver
        // Removal sends the same tempId string that addTempAttachment used, with no extras.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI,
            "remove_temp_attachment",
            tempAttachment.tempId.toString(), null)
    }

    fun clearTempAttachment(context: Context) {
        val contentResolver = context.contentResolver
        // No arg or extras are sent, so the request covers every temp attachment held by the
        // provider.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI,
            "clear_temp_attachment",
            null, null)
    }

    fun addLinkAttachment(context: Context, linkAttachment: LinkAttachment) {
        val contentResolver = context.contentResolver
        val arg = Bundle()
        arg.putString("path", linkAttachment.pathDownload)
        arg.putString("name", linkAttachment.name)

        // Link attachments are keyed by their id, not a temp id, with path and name again sent in
        // the Bundle.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI,
            "add_link_attachment",
            linkAttachment.id.toString(), arg)
    }

    fun removeLinkAttachment(context: Context, linkAttachment: LinkAttachment) {
        val contentResolver = context.contentResolver
        // The link id string must match the one sent by addLinkAttachment for the same attachment.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI,
            "remove_link_attachment",
            linkAttachment.id.toString(), null)
    }

    fun clearLinkAttachment(context: Context) {
        val contentResolver = context.contentResolver
        // Like clearTempAttachment, this sends only the method name, so it targets all link
        // attachments.
        contentResolver.call(ExternalAccessProvider.CONTENT_URI,
            "clear_link_attachment",
            null, null)
    }
}
