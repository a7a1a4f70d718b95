/*
 * Pairs a part id with a message id; as a data class, Empty equals any instance holding
 * PART_ID_NONE and 0.
 */
package com.zalvono.dsmail.model.attachment.data

import java.io.Serializable

data class PartIdInfo(
        val partId: String,
        val messageId: Long
) : Serializable {
    companion object {
        private const val serialVersionUID = 2127318380477854330L
        const val PART_ID_NONE = "part_id_none"

        @JvmField
        val Empty = PartIdInfo(PART_ID_NONE, 0)
    }
}
