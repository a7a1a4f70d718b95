/*
 * Request model for a batched entry request, whose annotated fields become form parameters when
 * ApiRequestBodyConverter serializes it.
 */
package com.zalvono.sylibx.switchaccount.webapi.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.switchaccount.webapi.api.WebApiDefine
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.Method
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.Param
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.Version
import com.zalvono.sylibx.switchaccount.webapi.vo.CompoundVo

class ApiCompound(
    @field:Param
    val compound: String? = null,
    @SerializedName("stop_when_error")
    @field:Param
    val stopWhenError: Boolean = false
) {
    /**
     * The fixed api, method and version values are what the converter reads as the required
     * leading fields.
     */
    @field:ApiName
    val api: String = WebApiDefine.SYNO_ENTRY_REQUEST

    @field:Method
    val method: String = "request"

    @field:Version
    val version: Int = 1

    /**
     * A fresh Gson turns the list into JSON text, which is then sent quoted because compound is a
     * String Param.
     */
    constructor(compound: List<CompoundVo>, stopWhenError: Boolean = false)
            : this(Gson().toJson(compound), stopWhenError)
}
