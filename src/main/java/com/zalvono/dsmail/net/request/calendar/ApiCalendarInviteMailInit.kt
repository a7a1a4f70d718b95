/*
 * Builds the tokens call of the invite-mail init API for one event, sending its id, ical uid,
 * optional recurrence id and a list of guest identifiers. Each guest identifier is turned into a
 * map of email, invite type and ug name, and the list of maps goes out as guestList. The response
 * is parsed into CalendarInviteMailTokensResponseVo.
 */
package com.zalvono.dsmail.net.request.calendar

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.net.vos.response.calendar.CalendarInviteMailTokensResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

import java.util.HashMap

class ApiCalendarInviteMailInit : ApiBaseCalendarRequest(API_NAME) {

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        TOKENS(METHOD_NAME_TOKENS);

        override fun toString(): String {
            return value
        }
    }

    fun setAsGetTokens(
        eventId: Long,
        recurrenceId: String,
        icalUid: String,
        identifierForTokens:Collection<CalendarEventParticipant.IdentifierForToken>
    ): ApiRequestCall<CalendarInviteMailTokensResponseVo> {
        setApiMethod(Method.TOKENS)
        // The version is fixed at 5, whatever the server's maximum is.
        setVersionComputer { _ -> 5 }

        putParam(PARAM_KEY__EVENT_ID, eventId)
        // An empty recurrenceId leaves recurrence_id out entirely rather than sending an empty
        // value.
        if (recurrenceId.isNotEmpty()){
            putParam(PARAM_KEY__RECURRENCE_ID, recurrenceId)
        }
        putParam(PARAM_KEY__ICAL_UID, icalUid)
        // Keeps the collection's iteration order, and duplicates are kept, so each one gets its
        // own map.
        putParam(PARAM_KEY__GUEST_LIST, identifierForTokens.map {convertIdentifierToMap(it)})

        return generateCall(CalendarInviteMailTokensResponseVo::class.java)
    }

    /**
     * Each map holds exactly these three keys, with email, inviteType and ugName stored as given.
     */
    private fun convertIdentifierToMap(identifier: CalendarEventParticipant.IdentifierForToken): Map<String, String>{
        return HashMap<String,String>().apply {
            this[PARAM_KEY__GUEST__EMAIL] = identifier.email
            this[PARAM_KEY__GUEST__INVITE_TYPE] = identifier.inviteType
            this[PARAM_KEY__GUEST__UG_NAME] = identifier.ugName
        }
    }

    companion object {
        const val INVITE_TYPE__DSM = "DSM_USER"
        const val INVITE_TYPE__EMAIL = "EMAIL"

        const val API_NAME = "SYNO.Cal.InviteMailInit"
        private const val METHOD_NAME_TOKENS = "tokens"

        private const val PARAM_KEY__EVENT_ID = "evt_id"
        private const val PARAM_KEY__RECURRENCE_ID = "recurrence_id"
        private const val PARAM_KEY__ICAL_UID = "ical_uid"
        private const val PARAM_KEY__GUEST_LIST = "guestList"
        /**
         * The guest keys are public, unlike the top-level parameter keys, so code outside this
         * class can use them.
         */
        const val PARAM_KEY__GUEST__UG_NAME = "ug_name"
        const val PARAM_KEY__GUEST__INVITE_TYPE = "invite_type"
        const val PARAM_KEY__GUEST__EMAIL = "email"
    }
}
