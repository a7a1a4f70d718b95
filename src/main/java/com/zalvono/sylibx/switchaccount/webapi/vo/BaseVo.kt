/*
 * Gson-mapped response envelope holding a success flag, an optional numeric error code and a typed
 * payload.
 */
package com.zalvono.sylibx.switchaccount.webapi.vo

import com.google.gson.annotations.SerializedName
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException

open class BaseVo<T: Any> {

    @SerializedName("data")
    private var dataField: T? = null
    /**
     * Throws WebApiException with WEBAPI_EMPTY_DATA when the JSON omits "data" or sets it to null.
     */
    val data: T
        get() = dataField ?: throw WebApiException(WebApiErrorCode.WEBAPI_EMPTY_DATA)

    var success: Boolean = false

    var error: ErrorCode? = null

    data class ErrorCode(val code: Int)
}
