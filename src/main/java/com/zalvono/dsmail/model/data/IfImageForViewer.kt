/*
 * Defines what the image viewer needs from an image: a name, URIs and a download path per message,
 * and Bundle conversion. fromBundle reads the object back from the "data" key as a Serializable.
 */
package com.zalvono.dsmail.model.data

import android.content.Context
import android.net.Uri
import android.os.Bundle

interface IfImageForViewer {
    val name: String

    fun getUriForOpen(messageId: Long): Uri

    fun getPathDownload(context: Context, messageId: Long): String

    fun getUriForImageViewer(context: Context, messageId: Long): Uri

    fun toBundle(): Bundle

    companion object {
        const val BUNDLE_KEY__DATA = "data"

        /**
         * A missing key or a value of another type throws ClassCastException; a missing key gives
         * the message "null is not IfImageForViewer."
         */
        fun fromBundle(bundle: Bundle): IfImageForViewer {
            val obj = bundle.getSerializable(BUNDLE_KEY__DATA)
            if (obj is IfImageForViewer) {
                return obj
            } else {
                throw ClassCastException("$obj is not IfImageForViewer.")
            }
        }
    }
}
