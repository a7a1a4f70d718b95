/*
 * Response envelope whose payload carries a has_fail flag and result entries kept as raw Gson
 * JsonObjects.
 */
package com.zalvono.sylibx.switchaccount.webapi.vo

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class CompoundVo : BaseVo<CompoundVo.CompoundData>() {

    class CompoundData {

        @SerializedName("has_fail")
        var hasFail: Boolean = false

        var result: List<JsonObject>? = null
    }
}
