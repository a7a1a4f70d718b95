/*
 * Contract for stored attachments, exposing size, identity, several URIs and a download path. id
 * and partIdInfo are read from identifyInfo. The IfImageForViewer methods are bridged to these
 * properties and ignore their context and messageId arguments, so an implementer only supplies the
 * properties.
 */
package com.zalvono.dsmail.model.attachment.data

import android.content.Context
import android.net.Uri
import com.zalvono.dsmail.model.data.IfImageForViewer

interface IfBaseAttachment : IfImageForViewer {
    val size: Long

    val id: Long
        get() = identifyInfo.id

    val identifyInfo: AttachmentIdentifyInfo

    val partIdInfo: PartIdInfo
        get() = identifyInfo.partIdInfo

    val openUri: Uri

    val pathDownload: String

    val previewUri: Uri

    val uriForImageViewer: Uri

    val isLocalAttachment: Boolean

    // IfImageForViewer
    override fun getPathDownload(context: Context, messageId: Long): String {
        return this.pathDownload
    }

    // IfImageForViewer
    override fun getUriForImageViewer(context: Context, messageId: Long): Uri {
        return uriForImageViewer
    }

    // IfImageForViewer
    override fun getUriForOpen(messageId: Long): Uri {
        return openUri
    }
}
