/*
 * Exposes the usage limits found under "data" as a list. A missing "limit_list" key inside that
 * object falls back to an empty list.
 */
package com.zalvono.dsmail.net.vos.response

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.attachment.data.UsageLimit
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class UsageLimitResponseVo(@SerializedName("data") private val limitListVo: LimitListVo) :
    BasicResponseVo() {

    val usageLimitList: List<UsageLimit>
        get() = limitListVo.list

    data class LimitListVo(
        @SerializedName("limit_list") val list: List<UsageLimit> = emptyList()
    )
}
