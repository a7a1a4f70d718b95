/*
 * Represents an inline image known only by a remote URL, so both the viewer and the open action
 * parse that URL directly, and the image serializes itself whole into a Bundle.
 */
package com.zalvono.dsmail.model.data.inlineimage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import java.io.Serializable

class ExternalInlineImage(override val url: String) : IfInlineImage, Serializable {
    override val isInternal: Boolean
        get() = false

    /**
     * Adds a .jpg suffix when the derived name has no dot, e.g. "photo" becomes "photo.jpg".
     */
    val nameWithExtension: String
        get() = if (name.contains('.')) name else "$name.jpg"

    override fun getUriForImageViewer(context: Context, messageId: Long): Uri {
        return Uri.parse(url)
    }

    override fun getPathDownload(context: Context, messageId: Long): String {
        return ""
    }

    override fun getUriForOpen(messageId: Long): Uri {
        return Uri.parse(url)
    }

    override fun toBundle(): Bundle = Bundle().apply {
        putSerializable("data", this@ExternalInlineImage)
    }
}
