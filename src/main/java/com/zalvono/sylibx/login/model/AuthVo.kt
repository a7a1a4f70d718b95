package com.zalvono.sylibx.login.model

import com.google.gson.annotations.SerializedName

/**
 * Session data of a successful login. The JSON names match LoginResponseVo.SidVo, which the app
 * converts to and from through Gson.
 */
class AuthVo {
    @SerializedName("sid")
    var sid: String? = null

    @SerializedName("did")
    var did: String? = null

    @SerializedName("is_portal_port")
    var isPortalPort: Boolean = false

    @SerializedName("synotoken")
    var synoToken: String? = null
}
