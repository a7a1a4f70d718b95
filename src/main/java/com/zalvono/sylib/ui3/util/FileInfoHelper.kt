package com.zalvono.sylib.ui3.util

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.MimeTypeMap
import androidx.annotation.DrawableRes
import com.zalvono.sylib.ui3.R
import java.util.Locale

/**
 * Tells the MIME type and the type icon of a file from its name (by its extension).
 */
class FileInfoHelper private constructor(private val context: Context) {

    /**
     * The MIME type of the file's extension, or null when the name has no extension or the
     * extension is unknown.
     */
    fun getMimeTypeByFileName(fileName: String?): String? {
        val extension = getExtension(fileName) ?: return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    @DrawableRes
    fun getIconResIdByFileName(fileName: String?): Int {
        val mimeType = getMimeTypeByFileName(fileName)
        return if (mimeType != null && mimeType.startsWith("image/")) {
            R.drawable.ic_image
        } else {
            R.drawable.ic_file
        }
    }

    private fun getExtension(fileName: String?): String? {
        if (fileName.isNullOrEmpty()) {
            return null
        }
        val dot = fileName.lastIndexOf('.')
        if (dot < 0 || dot == fileName.length - 1) {
            return null
        }
        return fileName.substring(dot + 1).lowercase(Locale.ROOT)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: FileInfoHelper? = null

        @JvmStatic
        fun initInstance(context: Context) {
            sInstance = FileInfoHelper(context.applicationContext ?: context)
        }

        @JvmStatic
        fun getInstance(): FileInfoHelper =
                sInstance ?: throw IllegalStateException("FileInfoHelper.initInstance() has not been called")
    }
}
