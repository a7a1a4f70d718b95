/*
 * Wraps the priority mailbox settings reply so that callers get a flag and a section list without
 * handling a missing "data" object. When "data" is absent, showPriorityMailbox is false and
 * priorityMailboxSettingList is empty.
 */
package com.zalvono.dsmail.net.vos.response

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class SettingPriorityMailboxResponseVo(
    @SerializedName("data") private val data: SettingPriorityMailboxVo?
) :
    BasicResponseVo() {
    /**
     * A null data object reads as false.
     */
    val showPriorityMailbox: Boolean
        get() = data?.enablePriorityMailbox ?: false
    val priorityMailboxSettingList: List<PriorityMailboxVo>
        get() = data?.section ?: emptyList()

    data class SettingPriorityMailboxVo(
        @SerializedName("enable_priority_mailbox") val enablePriorityMailbox: Boolean = false,
        @SerializedName("section") val section: List<PriorityMailboxVo>? = null
    )

    /**
     * Because every parameter has a default, each field falls back to -1 or false when its key is
     * missing from a section entry.
     */
    data class PriorityMailboxVo(
        @SerializedName("type") val type: Int = -1,
        @SerializedName("type_id") val typeId: Int = -1,
        @SerializedName("status") val status: Int = -1,
        @SerializedName("hide_when_empty") val hideWhenEmpty: Boolean = false,
        @SerializedName("page_size") val pageSize: Int = -1
    )
}
