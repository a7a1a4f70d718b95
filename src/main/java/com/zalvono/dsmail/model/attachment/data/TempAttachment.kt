/*
 * Holds a local file as an attachment, exposed to outside callers through a random UUID rather
 * than its id. It has the same fields as LinkAttachment, serializes whole into a Bundle under
 * "data", and carries an upload flag that setUploadSuccess flips from false to true and nothing
 * resets.
 */
package com.zalvono.dsmail.model.attachment.data

import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.providers.attachment.AttachmentColumns
import com.zalvono.dsmail.util.file.FileInfo
import java.io.Serializable
import java.util.UUID

class TempAttachment(
        id: Long,
        val tempId: UUID,
        val fileInfo: FileInfo
) : IfBaseAttachment, Serializable {
    companion object {
        private const val serialVersionUID = -6495257692413546679L

        const val PLACE_HOLDER_ID_BASE: Long = -1
        fun generateForPlaceHolder(id: Long, fileInfo: FileInfo): TempAttachment {
            // A fresh UUID per call, so two placeholders with the same id still get distinct
            // tempIds.
            val tempId = UUID.randomUUID()
            return TempAttachment(
                    id = id,
                    tempId = tempId,
                    fileInfo = fileInfo
            )
        }
    }

    override val identifyInfo = AttachmentIdentifyInfo(id, PartIdInfo.Empty)
    override val isLocalAttachment = true

    override val size = fileInfo.size
    override val name = fileInfo.name
    val file = fileInfo.file
    override val pathDownload = file.path
    override val openUri: Uri
        get() = AttachmentColumns.getTempAttachmentContentUriForOutside(tempId)
    override val previewUri: Uri
        get() = Uri.fromFile(file)
    override val uriForImageViewer: Uri
        get() = Uri.fromFile(file)

    override fun toBundle(): Bundle {
        return Bundle().apply { putSerializable("data", this@TempAttachment) }
    }

    /**
     * Not transient, so the flag survives the serialization done by toBundle.
     */
    private var isUploadSuccess = false
    fun isUploadSuccess(): Boolean {
        return isUploadSuccess
    }

    fun deleteFile() {
        file.delete()
    }

    fun setUploadSuccess() {
        isUploadSuccess = true
    }
}
