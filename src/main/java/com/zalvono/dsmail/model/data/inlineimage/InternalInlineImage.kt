/*
 * Represents an inline image tied to a content ID within a message; its local file is located
 * through InlineImageUtils by message ID, cid and the name derived from the URL.
 */
package com.zalvono.dsmail.model.data.inlineimage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.zalvono.dsmail.providers.attachment.InlineImageUtils
import java.io.File
import java.io.Serializable

data class InternalInlineImage(val cid: String, override val url: String) : IfInlineImage, Serializable {
    override val isInternal: Boolean
        get() = true

    private fun getFile(context: Context, messageId: Long): File {
        return InlineImageUtils.getInlineImageFile(context, messageId, cid, name)
    }

    /**
     * Uses the locally stored file when it exists on disk, and otherwise parses the URL.
     */
    override fun getUriForImageViewer(context: Context, messageId: Long): Uri {
        return getFile(context, messageId).let { file ->
            if (file.exists()) {
                Uri.fromFile(file)
            } else {
                Uri.parse(url)
            }
        }
    }

    /**
     * Returns the computed path even when no file exists there yet.
     */
    override fun getPathDownload(context: Context, messageId: Long): String {
        return getFile(context, messageId).path
    }

    override fun getUriForOpen(messageId: Long): Uri {
        return InlineImageUtils.getInlineImageUriFromFile(messageId, cid, name)
    }

    override fun toBundle(): Bundle = Bundle().apply {
        putSerializable("data", this@InternalInlineImage)
    }
}
