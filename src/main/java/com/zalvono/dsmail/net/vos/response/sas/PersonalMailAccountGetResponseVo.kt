/*
 * Parses a personal mail account list and reports the alias and email type of the account flagged
 * as default. Both public getters search the list again on each read through defaultAccountVo.
 */
package com.zalvono.dsmail.net.vos.response.sas

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class PersonalMailAccountGetResponseVo(
    @SerializedName("data") private val mailAccountListVo: MailAccountListVo
): BasicResponseVo() {

    /**
     * The accounts sit under a second data key, so the JSON path is data.data.
     */
    class MailAccountListVo (
        @SerializedName("data") val list: List<MailAccountVo> = emptyList()
    )

    class MailAccountVo (
        val alias: String,
        @SerializedName("email_type") val emailType: String,
        @SerializedName("is_default") val isDefault: Boolean
    )

    /**
     * Picks the first account with isDefault true; if none matches, it is null and so are both
     * getters.
     */
    private val defaultAccountVo: MailAccountVo?
        get() = mailAccountListVo.list.find { it.isDefault }

    val selfMailType: String?
        get() = defaultAccountVo?.emailType

    val selfMailAlias: String?
        get() = defaultAccountVo?.alias
}
