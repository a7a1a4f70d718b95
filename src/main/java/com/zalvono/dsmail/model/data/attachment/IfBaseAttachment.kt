/*
 * Sets the contract shared by the attachment kinds; sealed, so every implementation must be
 * declared in this module and package. It satisfies the image-viewer interface by returning its
 * own properties and ignoring the context and message id.
 */
package com.zalvono.dsmail.model.data.attachment

import android.content.Context
import android.net.Uri
import com.zalvono.dsmail.model.data.IfImageForViewer

sealed interface IfBaseAttachment : IfImageForViewer {
    val identifyInfo: AttachmentIdentifyInfo
    val size: Long
    val isTempAttachment: Boolean
    val pathDownload: String

    val openUri: Uri?
    val previewUri: Uri?

    val uriForImageViewer: Uri?
    override fun getUriForImageViewer(context: Context, messageId: Long) = uriForImageViewer

    /**
     * Shortcuts into identifyInfo.
     */
    val id: Long get() = identifyInfo.id
    val partIdInfo: PartIdInfo get() = identifyInfo.partIdInfo

    override fun getPathDownload(context: Context, messageId: Long) = pathDownload

    override fun getUriForOpen(messageId: Long) = openUri
}
