/*
 * Names a message part by part id and message id; Empty marks an attachment that has no part, such
 * as a temporary attachment.
 */
package com.zalvono.dsmail.model.data.attachment

import java.io.Serializable

data class PartIdInfo(
    val partId: String,
    val messageId: Long
) : Serializable {
    companion object {
        const val PART_ID_NONE = "part_id_none"
        @JvmField
        val Empty = PartIdInfo(PART_ID_NONE, 0L)
    }
}
