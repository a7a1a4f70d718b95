/*
 * Builds the content URIs through which attachments are addressed, and names the attachment
 * table's columns. Most URIs use the message authority, but the two "ForOutside" builders use a
 * separate external authority. Each builder formats its path segments with Locale.ENGLISH, so
 * numbers always come out as ASCII digits whatever the device locale. Callers pass the same
 * message id and AttachmentIdentifyInfo to both the internal and the outside builder, and get
 * matching addresses for one attachment.
 */
package com.zalvono.dsmail.providers

import android.net.Uri
import android.provider.BaseColumns
import com.zalvono.dsmail.model.data.attachment.AttachmentIdentifyInfo
import java.util.Locale
import java.util.UUID

object AttachmentColumns : BaseColumns {
    const val LOCAL_ATTACHMENT_BASE_ID = -10000

    const val AUTHORITY = "com.zalvono.dsmail.message"
    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "attachments"))

    const val FILE_NAME = "file_name"
    const val SERVER_ID = "server_id"
    const val SERVER_ID_MESSAGE = "server_id_message"
    const val PART_ID_INFO = "part_id_info"
    const val NAME = "name"
    const val SIZE = "size"

    fun getContentUriByAttachment(identifyInfo: AttachmentIdentifyInfo, messageId: Long): Uri {
        val attachmentId = identifyInfo.id
        val partIdInfo = identifyInfo.partIdInfo

        // The part info's messageId and the attachment id go through %d, so both must be integral
        // types, or format throws IllegalFormatConversionException. The partId goes through %s, so
        // its toString form is inserted without encoding.
        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d/%s/%s/%d/%s/%d", AUTHORITY,
                "attachment", "by_message", messageId, "by_part_id", partIdInfo.partId, partIdInfo.messageId, "by_id", attachmentId))
    }

    fun getContentUriByMessage(messageId: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY,
                "attachments", "by_message", messageId))
    }

    fun getContentUriForLocalAttachmentByMessage(messageId: Long): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%d", AUTHORITY,
                "local_attachments", "by_message", messageId))
    }

    /**
     * Uses the same fields as getContentUriByAttachment but under the external authority, with an
     * extra "external" segment and "by_message_id" in place of "by_message".
     */
    fun getContentUriForOutside(identifyInfo: AttachmentIdentifyInfo, messageId: Long): Uri {
        val attachmentId = identifyInfo.id
        val partIdInfo = identifyInfo.partIdInfo

        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%s/%s/%d/%s/%d", "com.zalvono.dsmail.external",
                "external", "attachment", "by_message_id", messageId, "by_part_id", partIdInfo.partId, partIdInfo.messageId, "by_id", attachmentId))
    }

    /**
     * A temp attachment has no message or part info and is addressed only by the UUID's string
     * form.
     */
    fun getTempAttachmentContentUriForOutside(uuid: UUID): Uri {
        return  Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s/%s/%s/%s", "com.zalvono.dsmail.external",
                "external", "temp_attachment", "by_id", uuid.toString()))
    }

    /**
     * Has no id segment, and uses the singular "local_attachment", unlike the plural per-message
     * form above.
     */
    fun getContentUriForLocalAttachment(): Uri {
        return Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY,
                "local_attachment"))
    }
}
