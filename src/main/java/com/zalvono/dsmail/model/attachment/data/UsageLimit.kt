/*
 * Size limits parsed by Gson, in megabytes, with -1 meaning unlimited; the getters convert them to
 * bytes.
 */
package com.zalvono.dsmail.model.attachment.data

import com.google.gson.annotations.SerializedName
import kotlin.math.min

data class UsageLimit(
        @SerializedName("attachment_size")
        val attachmentSize: Int = SIZE_UNLIMITED,
        @SerializedName("mail_from")
        val mailFrom: String = "",
        @SerializedName("max_mail_size")
        val maxMailSize: Int = SIZE_UNLIMITED
) {
    companion object {
        const val SIZE_UNLIMITED = -1
        private const val MAX_ATTACHMENT_SIZE_MB = 100
    }

    @delegate:Transient
    val mailDomain: String by lazy { mailFrom.substringAfter("@") }
    val maxAttachmentSizeInBytes: Int
        get() = 1024 * 1024 * min(attachmentSize.takeIf { it != SIZE_UNLIMITED } ?: MAX_ATTACHMENT_SIZE_MB, MAX_ATTACHMENT_SIZE_MB)
    val maxMailSizeInBytes: Int
        get() = maxMailSize.takeIf { it != SIZE_UNLIMITED }?.let { it * 1024 * 1024 } ?: maxMailSize
}
