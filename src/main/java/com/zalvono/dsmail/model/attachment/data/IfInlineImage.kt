/*
 * Contract for images embedded in message bodies and identified by a URL. Its default name derives
 * a file name from that URL. It takes the URL path, or the URL without its query string when
 * parsing fails or the path is empty. It then decodes the last slash-separated segment, and falls
 * back to a timestamped name when that gives nothing.
 */
package com.zalvono.dsmail.model.attachment.data

import android.text.TextUtils
import com.zalvono.dsmail.model.data.IfImageForViewer
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.time.DateUtilities
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

interface IfInlineImage : IfImageForViewer {

    companion object {
        private val LOG_TAG = IfInlineImage::class.java.simpleName
    }

    override val name: String
        get() {
            var name = ""
            try {
                name = URL(url).path
            } catch (e: MalformedURLException) {
                LogUtil.e(LOG_TAG, "get url path failed", e)
            }
            if (TextUtils.isEmpty(name)) {
                // Example: "img/a%20b.png?x=1" has no scheme, so URL parsing fails and the name
                // becomes "img/a%20b.png".
                val beginOfParameters = url.lastIndexOf("?")
                name = if (beginOfParameters >= 0) {
                    url.substring(0, beginOfParameters)
                } else {
                    url
                }
            }

            var fileName: String? = null
            val token = name.split("/")
            if (token.isNotEmpty()) {
                try {
                    // Continuing the example, the last segment "a%20b.png" decodes to "a b.png". A
                    // malformed % escape throws IllegalArgumentException instead.
                    fileName = URLDecoder.decode(token[token.lastIndex], "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    LogUtil.e(LOG_TAG, "decode filename failed", e)
                } catch (e: IllegalArgumentException) {
                    LogUtil.e(LOG_TAG, "decode filename failed", e)
                }
            }

            // Null when decoding throws, empty when the URL ends in "/"; both use this default.
            if (fileName.isNullOrEmpty()) {
                // If failed to retrieve the filename from the image's url then use the default filename.
                fileName = "DSmail-${DateUtilities.nowTimestampString}"
            }
            return fileName
        }

    val url: String

    val isInternal: Boolean
}
