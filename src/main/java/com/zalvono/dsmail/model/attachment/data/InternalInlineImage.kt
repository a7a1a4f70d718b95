/*
 * Represents an inline image embedded in the message through a content id. It is stored in a
 * per-message local file that InlineImageUtils picks from messageId, cid and the URL-derived name.
 * Viewing prefers that local file and uses the URL only while the file is absent. The open URI and
 * the download path come from the same inputs.
 */
package com.zalvono.dsmail.model.attachment.data

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.providers.attachment.InlineImageUtils
import java.io.File
import java.io.Serializable

/**
 * As a data class, equality and hashing cover both cid and url.
 */
data class InternalInlineImage(
        val cid: String,
        override val url: String
) : IfInlineImage, Serializable {

    override val isInternal: Boolean = true

    private fun getFile(context: Context, messageId: Long): File {
        return InlineImageUtils.getInlineImageFile(context, messageId, cid, name)
    }

    override fun getUriForImageViewer(context: Context, messageId: Long): Uri {
        val putPart = getFile(context, messageId)

        return if (putPart.exists()) {
            Uri.fromFile(putPart)
        } else {
            Uri.parse(url)
        }
    }

    override fun getPathDownload(context: Context, messageId: Long): String {
        return getFile(context, messageId).path
    }

    override fun getUriForOpen(messageId: Long): Uri {
        return InlineImageUtils.getInlineImageUriFromFile(messageId, cid, name)
    }

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("data", this)
        return bundle
    }

    companion object {
        private const val serialVersionUID = 8912679318099741096L
    }
}
