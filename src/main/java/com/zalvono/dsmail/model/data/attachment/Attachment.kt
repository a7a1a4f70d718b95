/*
 * Represents a mail attachment identified by its id and part info, and gives URIs for opening,
 * previewing and image viewing. The preview and viewer URIs point at the local file at
 * pathDownload when it exists and otherwise at a server URL computed by the mail work environment.
 * Equality and hash code use only identifyInfo, and toBundle stores the whole object as a
 * Serializable under "data".
 */
package com.zalvono.dsmail.model.data.attachment

import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.ApiAttachment
import com.zalvono.dsmail.net.vos.member.AttachmentVo
import com.zalvono.dsmail.providers.AttachmentColumns
import com.zalvono.dsmail.util.Utilities
import java.io.File
import java.io.Serializable

class Attachment(id: Long, partIdInfo: PartIdInfo, override val size: Long, override val name: String, private val messageId: Long) : IfBaseAttachment, Serializable {

    constructor(vo: AttachmentVo, messageId: Long) : this(vo.id, vo.partIdInfo, vo.size, vo.name, messageId)

    override val isTempAttachment: Boolean = false

    override val identifyInfo: AttachmentIdentifyInfo = AttachmentIdentifyInfo(id, partIdInfo)
    /**
     * Must be assigned before previewUri or uriForImageViewer is read, or the lateinit access
     * throws.
     */
    override lateinit var pathDownload: String

    override val openUri: Uri
        get() = AttachmentColumns.getContentUriForOutside(identifyInfo, messageId)

    override val previewUri: Uri
        get() {
            val environment = StatusManager.getMailWorkEnvironmentInstance()
            val attachmentFile = File(pathDownload)
            val uri: Uri = if (attachmentFile.exists()) {
                // local file
                Uri.fromFile(attachmentFile)
            } else {
                // http link
                val context = environment.context
                val ableToPrefetch = Utilities.isAbleToPrefetch(context)
                val url = environment.computeUrl(ApiAttachment().setAsDownloadPreview(identifyInfo, ableToPrefetch))
                // The attachment name is appended as the URL fragment.
                Uri.parse("$url#$name")
            }
            return uri
        }

    override val uriForImageViewer: Uri
        get() {
            val environment = StatusManager.getMailWorkEnvironmentInstance()
            val attachmentFile = File(pathDownload)
            val uri: Uri = if (attachmentFile.exists()) {
                // local file
                Uri.fromFile(attachmentFile)
            } else {
                // http link
                Uri.parse(environment.computeUrl(ApiAttachment().setAsDownload(identifyInfo, pathDownload)))
            }
            return uri
        }

    override fun equals(other: Any?): Boolean {
        return if (other is Attachment) {
            // Two Attachments with the same id and part info are equal even when name, size or
            // message id differ.
            identifyInfo == other.identifyInfo
        } else {
            // Values that are not an Attachment fall back to identity comparison.
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return identifyInfo.hashCode()
    }

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("data", this)
        return bundle
    }
}
