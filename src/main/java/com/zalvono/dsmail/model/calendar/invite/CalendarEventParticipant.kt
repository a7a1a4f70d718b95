/*
 * Holds a calendar participant as raw JSON strings and maps them to enum values on demand, using
 * UNKNOWN when no value matches. Lazy flags tell whether the participant is the signed-in user;
 * they are marked transient so that Gson leaves their delegates out. A companion comparator orders
 * participants for display. Factory functions build the user's own organizer entry and new
 * attendee entries.
 */
package com.zalvono.dsmail.model.calendar.invite

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.runtime.StatusManager

data class CalendarEventParticipant(
    @SerializedName("type") val typeRaw: String = "",
    @SerializedName("status") val statusRaw: String = "",
    @SerializedName("user_name") val name: String = "",
    @SerializedName("role") val roleRaw: String = "",
    val email: String = "",
    @SerializedName("is_real_email") val isRealEmail: Boolean = false
) {

    /**
     * typeRaw defaults to an empty string, which also matches UNKNOWN's value.
     */
    fun getType() = Type.values().find { it.value == typeRaw } ?: Type.UNKNOWN

    fun getStatus(): CalendarInviteStatus {
        return CalendarInviteStatus.values().find {
            it.value == statusRaw
        } ?: CalendarInviteStatus.UNKNOWN
    }

    fun getRole() = Role.values().find { it.value == roleRaw } ?: Role.UNKNOWN

    fun isTypeDsm() = getType() == Type.DSM

    fun isTypeEmail() = getType() == Type.EMAIL

    enum class Type(val value: String) {
        DSM("dsm"), EMAIL("email"), UNKNOWN("")
    }

    @delegate:Transient
    val isSelfAccount by lazy {
        getType() == Type.DSM && name == CalendarPreferenceUtils.getSelfAccount()
    }

    @delegate:Transient
    val isSelfEmail by lazy {
        getType() == Type.EMAIL && StatusManager.getAccountManagerInstance().isSelf(name)
    }

    @delegate:Transient
    val isSelf by lazy { isSelfAccount || isSelfEmail }

    enum class Role(val value: String) {
        ORGANIZER("organizer"), ATTENDEE("attendee"), UNKNOWN("")
    }

    companion object {
        /**
         * To compare status and role first and compare names secondly.
         *
         * @see CalendarInviteStatus which determines status enum sequence.
         * @see Role which determines role enum sequence.
         */
        val displayComparator =
            compareBy<CalendarEventParticipant>({ it.getStatus() }, { it.getRole() })
                .thenComparing({ it.name }, String.CASE_INSENSITIVE_ORDER)

        /**
         * Builds an accepted DSM organizer from the stored self account, and isRealEmail keeps its
         * default of false.
         */
        fun generateOrganizerBySelf(): CalendarEventParticipant {
            return CalendarEventParticipant(
                Type.DSM.value, CalendarInviteStatus.ACCEPTED.value,
                CalendarPreferenceUtils.getSelfAccount(), Role.ORGANIZER.value,
                CalendarPreferenceUtils.getSelfAccountEmail()
            )
        }

        fun generateForNewInvite(
            type: Type, name: String, email: String, isRealEmail: Boolean
        ) = CalendarEventParticipant(
            type.value,
            CalendarInviteStatus.NEEDS_ACTION.value,
            // Set display name to the target name.
            if (type == Type.EMAIL) email else name,
            Role.ATTENDEE.value,
            // Set email to the destination email.
            email,
            isRealEmail
        )
    }

    data class IdentifierForToken(
        val email: String,
        val inviteType: String,
        val ugName: String
    ) {
        companion object {
            /**
             * Any type other than DSM, UNKNOWN included, is labelled EMAIL and uses the email as
             * ugName.
             */
            fun fromParticipant(participant: CalendarEventParticipant) = IdentifierForToken(
                participant.email,
                if (participant.isTypeDsm()) "DSM_USER" else "EMAIL",
                if (participant.isTypeDsm()) participant.name else participant.email
            )
        }
    }
}
