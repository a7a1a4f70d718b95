/*
 * Represents an inline image referenced by an outside URL with no local copy. Viewing and opening
 * both parse the URL itself, and toBundle passes the object as a Serializable under "data".
 */
package com.zalvono.dsmail.model.attachment.data

import android.content.Context
import android.net.Uri
import android.os.Bundle
import java.io.Serializable

class ExternalInlineImage(
        override val url: String
) : IfInlineImage, Serializable {
    override var isInternal: Boolean = false
        private set

    /**
     * Appends .jpg only when the name from IfInlineImage has no dot, so "photo" becomes
     * "photo.jpg" and "pic.png" is kept.
     */
    val nameWithExtension: String
        get() {
            return if (name.contains('.')) {
                name
            } else {
                "$name.jpg"
            }
        }

    override fun getUriForImageViewer(context: Context, messageId: Long): Uri {
        return Uri.parse(url)
    }

    override fun getPathDownload(context: Context, messageId: Long): String {
        return ""
    }

    override fun getUriForOpen(messageId: Long): Uri {
        return Uri.parse(url)
    }

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("data", this)
        return bundle
    }

    companion object {
        private const val serialVersionUID = -5226310937768782136L
    }
}
