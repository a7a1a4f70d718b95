/*
 * Holds the sender, endpoint and language for a calendar invite mail, serialized by Gson under the
 * annotated snake_case keys. generateInstance builds the base from stored preferences and the work
 * environment. Each with* method then returns a modified copy, so calls can be chained without
 * changing the original.
 */
package com.zalvono.dsmail.model.calendar.data

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.sync.CalendarEventDifferential
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.calendar.ApiCalendarInviteMail

data class ServerInviteMailInfo(
    @SerializedName("provider_type") val providerType: String,
    @SerializedName("sender_email") val senderEmail: String,
    @SerializedName("base_url") val baseUrl: String,
    val language: String,

    @SerializedName("invite_type") val inviteType: String? = null,
    @SerializedName("old_evt_id") val oldEvtId: Long? = null,
    @SerializedName("unmodified_fields") val unmodifiedFields: List<String>? = null
) {

    fun withTypeCreate(): ServerInviteMailInfo {
        return copy(inviteType = CREATE_VALUE)
    }

    fun withOldEventId(id: Long): ServerInviteMailInfo {
        return copy(oldEvtId = id)
    }

    /**
     * Keeps the entries for which the differential reports no difference, in declaration order.
     * For example, if only START differs, the keys are end, repeatSetting and attachments, and if
     * nothing differs all four are sent.
     */
    fun withUnmodifiedFieldsFrom(diff: CalendarEventDifferential): ServerInviteMailInfo {
        val fields = InviteMailFields.entries.filter { !diff.hasDifference(it.property) }
        return copy(unmodifiedFields = fields.map { it.key })
    }

    /**
     * Each entry pairs the key sent to the server with a getter that hasDifference uses to test
     * that one property.
     */
    enum class InviteMailFields(val key: String, val property: (CalendarEventDifferential) -> Any?) {
        START("start", { it.mainEpochSecondStart }),
        END("end", { it.mainEpochSecondEnd }),
        REPEAT_SETTING("repeatSetting", { it.repeatSetting }),
        ATTACHMENTS("attachments", { it.attachments })
    }

    companion object {
        private const val CREATE_VALUE = "create"

        /**
         * Returns null when the self mail type or alias is absent or empty.
         */
        fun generateInstance(): ServerInviteMailInfo? {
            val selfMailType = CalendarPreferenceUtils.getSelfMailType()?.takeIf { it.isNotEmpty() } ?: return null
            val selfMailAlias = CalendarPreferenceUtils.getSelfMailAlias()?.takeIf { it.isNotEmpty() } ?: return null
            val mailWorkEnvironmentInstance = StatusManager.getMailWorkEnvironmentInstance()
            val url = mailWorkEnvironmentInstance.computeUrl(ApiCalendarInviteMail()
                .setAsBasicReply(), true, false)
            val language = mailWorkEnvironmentInstance.context.getString(R.string.lang_value)

            // The !! throws if computeUrl returned null, and the three optional fields stay null
            // until a with* method sets them.
            return ServerInviteMailInfo(selfMailType, selfMailAlias, url!!, language)
        }
    }
}
