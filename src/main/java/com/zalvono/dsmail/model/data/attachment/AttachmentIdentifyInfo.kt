/*
 * Identifies an attachment, and its path key is the id, or messageId_partId when the id is 0, for
 * example 42_1.2.
 */
package com.zalvono.dsmail.model.data.attachment

import java.io.Serializable

data class AttachmentIdentifyInfo(
    val id: Long,
    val partIdInfo: PartIdInfo
) : Serializable {
    val path = if (id != 0L) id.toString() else partIdInfo.messageId.toString() + "_" + partIdInfo.partId
}
