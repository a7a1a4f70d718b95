/*
 * Derives a display file name for an inline image from the last path segment of its URL, decoded
 * as UTF-8, with a timestamp-based fallback; each implementer supplies the URL and the internal
 * flag.
 */
package com.zalvono.dsmail.model.data.inlineimage

import android.text.TextUtils
import com.zalvono.dsmail.model.data.IfImageForViewer
import com.zalvono.dsmail.util.DateUtilities
import com.zalvono.dsmail.util.LogUtil
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

interface IfInlineImage : IfImageForViewer {
    val isInternal: Boolean
    val url: String

    override fun getName(): String {
        var path = ""
        try {
            val url = URL(url)
            path = url.path
        } catch (ex: MalformedURLException) {
            LogUtil.e(LOG_TAG, "get url path failed", ex)
        }
        // When URL parsing fails or yields no path, the raw text is used instead with any query
        // string cut off, e.g. "a/b.png?x=1" gives "a/b.png".
        if (TextUtils.isEmpty(path)) {
            val lastIndex = url.lastIndexOf("?")
            path = if (lastIndex >= 0) url.substring(0, lastIndex) else url
        }
        // A trailing slash leaves an empty last segment, which skips decoding; a decoding error
        // also yields null, and both cases fall through to the "DSmail-" timestamp name.
        return path.split("/")
            .takeIf { it.isNotEmpty() && it[it.size - 1].isNotEmpty() }?.let {
                try {
                    URLDecoder.decode(it[it.size - 1], "UTF-8")
                } catch (ex: UnsupportedEncodingException) {
                    LogUtil.e(LOG_TAG, "decode filename failed", ex)
                    null
                } catch (ex: IllegalArgumentException) {
                    LogUtil.e(LOG_TAG, "decode filename failed", ex)
                    null
                }
            }
            ?: "DSmail-${DateUtilities.nowTimestampString}"
    }

    companion object {
        private const val LOG_TAG = "IfInlineImage"
    }
}
