/*
 * Wraps a file on disk as a local attachment that can travel inside a Bundle. Size, name, file and
 * path are read from fileInfo once at construction, while the three URIs are rebuilt on every
 * read, and toBundle serializes the whole object under the key "data".
 */
package com.zalvono.dsmail.model.attachment.data

import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.providers.attachment.AttachmentColumns
import com.zalvono.dsmail.util.file.FileInfo
import java.io.Serializable

class LinkAttachment(
        id: Long,
        val fileInfo: FileInfo,
        val link: String
) : IfBaseAttachment, Serializable {
    companion object {
        private const val serialVersionUID = -838395494226572870L

        const val PLACE_HOLDER_ID_BASE: Long = -100
    }

    /**
     * No message part backs it, so the part info is always PartIdInfo.Empty.
     */
    override val identifyInfo = AttachmentIdentifyInfo(id, PartIdInfo.Empty)
    override val isLocalAttachment = true

    override val size = fileInfo.size
    override val name = fileInfo.name
    val file = fileInfo.file
    override val pathDownload = file.path
    override val openUri: Uri
        get() = AttachmentColumns.getLinkAttachmentContentUriForOutside(id)
    override val previewUri: Uri
        get() = Uri.fromFile(file)
    override val uriForImageViewer: Uri
        get() = Uri.fromFile(file)

    override fun toBundle(): Bundle {
        return Bundle().apply { putSerializable("data", this@LinkAttachment) }
    }

    fun deleteFile() {
        file.delete()
    }
}
