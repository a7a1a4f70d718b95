/*
 * Collects web API name strings for login requests; the guest value equals the name SasGuestWebApi
 * keeps separately.
 */
package com.zalvono.sylibx.login.api

object LoginWebApiDefine {
    const val SYNO_API_AUTH = "SYNO.API.Auth"
    const val SYNO_API_AUTH_REDIRECT_URI = "SYNO.API.Auth.RedirectURI"
    const val SYNO_API_ENCRYPTION = "SYNO.API.Encryption"
    const val SYNO_CORE_DESKTOP_TIMEOUT = "SYNO.Core.Desktop.Timeout"
    const val SYNO_SAS_GUEST = "SYNO.SAS.Guest"
}
