/*
 * Wraps a local file as a temporary attachment behind the common attachment interface. Its
 * identity pairs the given id with the empty part, so its path key is the id itself unless the id
 * is 0; placeholders use -1. The upload flag can be set but never cleared, and the object goes
 * into a Bundle by serializing itself.
 */
package com.zalvono.dsmail.model.data.attachment

import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.providers.AttachmentColumns
import com.zalvono.dsmail.util.file.FileInfo
import java.io.File
import java.io.Serializable
import java.util.UUID

public class TempAttachment(
    id: Long, val tempId: UUID, val fileInfo: FileInfo
) : IfBaseAttachment, Serializable {
    companion object {
        fun generateForPlaceHolder(tempId: UUID, fileInfo: FileInfo): TempAttachment {
            return TempAttachment(-1L, tempId, fileInfo)
        }
    }

    override val identifyInfo: AttachmentIdentifyInfo = AttachmentIdentifyInfo(id, PartIdInfo.Empty)
    override val size: Long = fileInfo.size
    override val isTempAttachment: Boolean = true
    override val pathDownload: String = fileInfo.file.path

    /**
     * Opening goes through a content URI built from tempId, while preview and the image viewer use
     * the file URI directly.
     */
    override val openUri: Uri get() = AttachmentColumns.getTempAttachmentContentUriForOutside(tempId)
    override val previewUri: Uri get() = Uri.fromFile(file)
    override val uriForImageViewer: Uri get() = Uri.fromFile(file)

    override val name: String = fileInfo.name
    val file: File = fileInfo.file
    var isUploadSuccess = false
        private set

    /**
     * The result of delete is ignored.
     */
    fun deleteFile() {
        file.delete()
    }
    fun setUploadSuccess() {
        isUploadSuccess = true
    }

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("data", this)
        return bundle
    }
}
