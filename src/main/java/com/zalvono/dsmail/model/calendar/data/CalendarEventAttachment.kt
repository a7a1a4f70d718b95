/*
 * Holds one calendar event attachment as read by Gson, with companion helpers that derive what the
 * UI and the download code need from its fields. getDisplayName is the base for both the file-type
 * icon and the local file name. getDownloadDirName keys the local folder by the property value, so
 * getDownloadDir, getPathDownload and getOpenUri all resolve to the same place for one attachment.
 */
package com.zalvono.dsmail.model.calendar.data

import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.App
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.R
import com.zalvono.sylib.ui3.util.FileInfoHelper
import java.io.File
import java.util.Locale

data class CalendarEventAttachment(
        @SerializedName("is_syno") val isSyno: Boolean = true,
        @SerializedName("property_value") val propertyValue: String = "",
        @SerializedName("file_rel_uri") val fileRelUrl: String = "",

        @SerializedName("file_size") val fileSize: Long = 0L,
        @SerializedName("filename") val fileName: String = "",
        @SerializedName("fmttype") val fmtType: String = "",

        @SerializedName("value") val value: String = "",
        @SerializedName("encoding") val encoding: String = ""
) {
    companion object {
        /**
         * A non-Synology attachment with a property value shows that whole value, such as a link.
         * A Synology value "a/b/report.pdf" gives "report.pdf". With no property value, fileName
         * is used. Only a null last segment falls back to the unknown-name string; an empty
         * fileName stays empty.
         */
        fun getDisplayName(attachment: CalendarEventAttachment): String {
            // Synology attachments are named by the last path segment of their property value
            return (if (attachment.propertyValue.isNotEmpty()) {
                (if (attachment.isSyno) null else attachment.propertyValue)
                        ?: Uri.parse(attachment.propertyValue).lastPathSegment
            } else {
                attachment.fileName
            }) ?: App.getContext().getString(R.string.unknown_name)
        }

        fun getTypeIconRes(attachment: CalendarEventAttachment): Int {
            // Non-Synology attachments always get the globe icon, with no lookup by name.
            return if (attachment.isSyno) {
                FileInfoHelper.getInstance().getIconResIdByFileName(getDisplayName(attachment))
            } else {
                R.drawable.ic_global
            }
        }

        fun getActionIconRes(attachment: CalendarEventAttachment): Int {
            return if (attachment.isSyno) R.drawable.ic_download else R.drawable.ic_external_link
        }

        private fun getDownloadDirName(attachment: CalendarEventAttachment): String {
            // Equal property values always share one folder; hashCode can be negative, giving
            // names such as "hash_-42".
            return "hash_${attachment.propertyValue.hashCode()}"
        }

        fun getDownloadDir(attachment: CalendarEventAttachment): File {
            val context = App.getContext()
            return Common.getCalendarAttachmentDir(context, getDownloadDirName(attachment))
        }

        private fun getDownloadFileName(attachment: CalendarEventAttachment): String {
            // File.name keeps only the text after the last separator, so "x/y.txt" becomes
            // "y.txt". "." and ".." would name the folder itself or its parent, so they are
            // replaced.
            val name = File(getDisplayName(attachment)).name
            return if (name.isEmpty() || name == "." || name == "..") {
                App.getContext().getString(R.string.unknown_name)
            } else {
                name
            }
        }

        fun getPathDownload(attachment: CalendarEventAttachment): String {
            return File(getDownloadDir(attachment), getDownloadFileName(attachment)).path
        }

        fun getOpenUri(attachment: CalendarEventAttachment): Uri {
            // The last segment is the folder name, not the file name, so the URI points at the
            // attachment's folder.
            val uriStr = String.format(Locale.ENGLISH,
                    "content://%s/%s/%s/%s",
                    "com.zalvono.dsmail.external", "external",
                    "calendar_attachment", getDownloadDirName(attachment)
            )
            return Uri.parse(uriStr)
        }
    }
}
