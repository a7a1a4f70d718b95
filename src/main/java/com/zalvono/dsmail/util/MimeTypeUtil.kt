/*
 * MIME type constants and a MIME-to-extension lookup through Android's MimeTypeMap.
 */
package com.zalvono.dsmail.util

import android.webkit.MimeTypeMap
import java.util.Locale

object MimeTypeUtil {
    const val MIMETYPE_ALL: String = "*/*"
    const val MIMETYPE_APK: String = "application/vnd.android.package-archive"
    const val MIMETYPE_OCTET_STREAM: String = "application/octet-stream"
    const val MIMETYPE_TEXT: String = "text/*"
    const val MIMETYPE_IMAGE: String = "image/*"
    const val MIMETYPE_AUDIO: String = "audio/*"
    const val MIMETYPE_VIDEO: String = "video/*"

    @JvmStatic
    fun getExtensionNameFromMimeType(mimeType: String?): String? {
        // A null or unknown type yields null. A found extension is lowercased with Locale.ROOT, so
        // the result does not depend on the device locale.
        return if (mimeType == null) null else MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.lowercase(Locale.ROOT)
    }
}
