/*
 * Holds a mailbox's quota limit, usage and warning threshold in bytes, read from snake_case JSON
 * keys. Zero is a shared instance with every field at zero.
 */
package com.zalvono.dsmail.net.vos.member

import com.google.gson.annotations.SerializedName

class MailClientQuotaInfoVo(
        @SerializedName("limit_byte") val limitByte: Long = 0,
        @SerializedName("usage_byte") val usageByte: Long = 0,
        @SerializedName("warning_byte") val warningByte: Long = 0
) {

    companion object {
        val Zero = MailClientQuotaInfoVo()
    }
}
