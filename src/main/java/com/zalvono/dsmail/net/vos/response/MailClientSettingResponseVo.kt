/*
 * Response whose private data holds the sharing-link and AI settings. Callers see only two Boolean
 * flags, each read through safe calls, so a missing data, section or value yields false.
 */
package com.zalvono.dsmail.net.vos.response

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MailClientSettingResponseVo : BasicResponseVo() {
    private class SettingVo {
        @SerializedName("sharing_link")
        val sharingLink = SharingLinkVo()

        @SerializedName("ai")
        val aiSetting: AISettingVo = AISettingVo()
    }

    private class SharingLinkVo {
        /**
         * The private setter means only deserialization changes this value.
         */
        var enable = false
            private set
    }

    private data class AISettingVo(
        @SerializedName("enable_ai_function")
        val enableAIFunction: Boolean = false
    )

    private var data: SettingVo? = null

    val enableShareLink: Boolean
        get() = data?.sharingLink?.enable ?: false
    val canUseAI: Boolean
        get() = data?.aiSetting?.enableAIFunction ?: false
}
