/*
 * String constants naming the APIs that the API table and the request models refer to by key.
 */
package com.zalvono.sylibx.switchaccount.webapi.api

object WebApiDefine {
    const val SYNO_API_INFO = "SYNO.API.Info"
    const val SYNO_API_ENCRYPTION = "SYNO.API.Encryption"
    const val SYNO_API_AUTH = "SYNO.API.Auth"
    const val SYNO_ENTRY_REQUEST: String = "SYNO.Entry.Request"
    const val SYNO_CORE_DESKTOP_TIMEOUT: String = "SYNO.Core.Desktop.Timeout"
}
