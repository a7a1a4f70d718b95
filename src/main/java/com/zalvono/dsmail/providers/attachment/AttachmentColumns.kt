package com.zalvono.dsmail.providers.attachment

import android.net.Uri
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

/** Attachment table column names and associated utilities  */
object AttachmentColumns {
    /** authority */
    const val AUTHORITY = "com.zalvono.dsmail.message"

    const val SERVER_ID: String = "server_id"

    const val SERVER_ID_MESSAGE: String = "server_id_message"

    const val FILE_NAME: String = "file_name"

    const val SIZE: String = "size"

    const val NAME: String = "name"

    const val PART_ID_INFO: String = "part_id_info"

    /** content uri */
    val CONTENT_URI: Uri = Uri.parse(
        String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "attachments")
    )

    const val LOCAL_ATTACHMENT_BASE_ID: Int = -10000

    /**
     * Get attachments Uri for specific message.
     *
     * @param messageId message ID
     * @return Content Uri
     */
    fun getContentUriByMessage(messageId: Long): Uri {
        // Locale.ENGLISH keeps %d digits ASCII whatever the device language, so paths match across
        // locales.
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%d",
            AUTHORITY,
            "attachments",
            "by_message",
            messageId
        )
        return Uri.parse(uriStr)
    }

    /**
     * Get attachment Uri for specific attachment.
     *
     * @param identifyInfo Attachment identification info
     * @param messageId Attachment's message id
     * @return Uri of attachment.
     */
    fun getContentUriByAttachment(identifyInfo: AttachmentIdentifyInfo, messageId: Long): Uri {
        val attachmentId = identifyInfo.id
        val partIdInfo = identifyInfo.partIdInfo
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%d/%s/%s/%d/%s/%d",
            AUTHORITY,
            "attachment",
            "by_message",
            messageId,
            "by_part_id",
            partIdInfo.partId,
            partIdInfo.messageId,
            "by_id",
            attachmentId
        )
        return Uri.parse(uriStr)
    }

    /**
     * Get attachment Uri for sharing outside to external
     *
     * @param identifyInfo Attachment identification info
     * @param messageId Attachment's message id
     * @return Uri of attachment.
     */

    fun getContentUriForOutside(identifyInfo: AttachmentIdentifyInfo, messageId: Long): Uri {
        val attachmentId = identifyInfo.id
        val partIdInfo = identifyInfo.partIdInfo
        // Same layout as getContentUriByAttachment but under the external authority, with
        // "by_message_id" in place of "by_message".
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%s/%d/%s/%s/%d/%s/%d",
            "com.zalvono.dsmail.external",
            "external",
            "attachment",
            "by_message_id",
            messageId,
            "by_part_id",
            partIdInfo.partId,
            partIdInfo.messageId,
            "by_id",
            attachmentId
        )
        return Uri.parse(uriStr)
    }

    /**
     * The id segment is the UUID's standard hyphenated text.
     */
    fun getTempAttachmentContentUriForOutside(uuid: UUID): Uri {
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%s/%s",
            "com.zalvono.dsmail.external",
            "external",
            "temp_attachment",
            "by_id",
            uuid.toString()
        )
        return Uri.parse(uriStr)
    }

    fun getLinkAttachmentContentUriForOutside(id: Long): Uri {
        // abs drops the sign, so ids -7 and 7 both give .../link_attachment/by_id/7.
        // Long.MIN_VALUE keeps its sign.
        val attachId = abs(id)
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%s/%d",
            "com.zalvono.dsmail.external",
            "external",
            "link_attachment",
            "by_id",
            attachId
        )
        return Uri.parse(uriStr)
    }

    /**
     * A getter with no backing field, so every read builds a new Uri.
     */
    val contentUriForLocalAttachment: Uri
        /**
         * Get local  attachments Uri.
         *
         * @return Content Uri
         */
        get() {
            val uriStr = String.format(
                Locale.ENGLISH,
                "content://%s/%s",
                AUTHORITY,
                "local_attachment"
            )
            return Uri.parse(uriStr)
        }

    /**
     * Get local attachments Uri for specific message.
     *
     * @param messageId message ID
     * @return Content Uri
     */
    fun getContentUriForLocalAttachmentByMessage(messageId: Long): Uri {
        // Plural "local_attachments" here; the getter above uses singular "local_attachment".
        val uriStr = String.format(
            Locale.ENGLISH,
            "content://%s/%s/%s/%d",
            AUTHORITY,
            "local_attachments",
            "by_message",
            messageId
        )
        return Uri.parse(uriStr)
    }
}
