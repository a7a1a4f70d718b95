/*
 * Defines an IOException that carries a WebApiErrorCode. A raw integer code is first mapped
 * through toErrorCode; when the result is WEBAPI_ERR_UNKNOWN, the number itself is kept in
 * unknownCode.
 */
package com.zalvono.sylibx.switchaccount.webapi.throwable

import java.io.IOException

open class WebApiException : IOException {
    var webApiErrorCode: WebApiErrorCode = WebApiErrorCode.WEBAPI_ERR_UNKNOWN
        protected set

    private var unknownCode: Int? = null

    constructor(errorCode: WebApiErrorCode) : this(errorCode.toString()) {
        webApiErrorCode = errorCode
    }

    /**
     * For example, 999 gives WEBAPI_ERR_UNKNOWN with unknownCode set to 999, while 401 gives
     * AUTH_ERR_DISABLED with unknownCode left null.
     */
    constructor(unknownCode: Int) : this(WebApiErrorCode.toErrorCode(unknownCode)) {
        if (webApiErrorCode == WebApiErrorCode.WEBAPI_ERR_UNKNOWN) {
            this.unknownCode = unknownCode
        }
    }

    private constructor(message: String) : super(message)
}
