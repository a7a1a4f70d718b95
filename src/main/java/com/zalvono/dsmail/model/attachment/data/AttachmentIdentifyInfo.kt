package com.zalvono.dsmail.model.attachment.data

import java.io.Serializable

/**
 * [path]: For getting an attachment by an unique path.
 * 1. If the [id] is not 0, the [id] itself is used as the path.
 * 2. If the [id] is 0, the message id and the part id of [partIdInfo] are used instead.
 */
data class AttachmentIdentifyInfo(
        val id: Long,
        val partIdInfo: PartIdInfo
) : Serializable {
    /**
     * With id 7 the path is "7"; with id 0, messageId 12 and partId 3 it is "12_3".
     */
    val path: String = if (id != 0L) id.toString() else "${partIdInfo.messageId}_${partIdInfo.partId}"

    companion object {
        private const val serialVersionUID = -5179602273734181335L
    }
}
