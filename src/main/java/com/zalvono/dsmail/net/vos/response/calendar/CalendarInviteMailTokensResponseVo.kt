/*
 * Turns the "data" list of invite tokens into a map keyed by participant identity. Each TokenVo
 * supplies email, invite type and ug_name for the key, and its token for the value.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class CalendarInviteMailTokensResponseVo(
        @SerializedName("data") private val tokenListVo: TokenListVo
) : BasicResponseVo() {

    /**
     * The map is rebuilt on each access. If entries have identifiers that compare equal, associate
     * keeps the last token.
     */
    val tokenMap: Map<CalendarEventParticipant.IdentifierForToken, String>
        get() = tokenListVo.list.associate {
            CalendarEventParticipant.IdentifierForToken(it.email, it.inviteType, it.ugName) to it.token
        }

    class TokenListVo(
            val list: List<TokenVo> = emptyList()
    )

    class TokenVo {
        val email = ""

        /**
         * Wire names are snake_case and map to these camelCase fields.
         */
        @SerializedName("invite_type")
        val inviteType = ""

        val token = ""

        @SerializedName("ug_name")
        val ugName = ""
    }
}
