/*
 * Represents one name-and-address pair for mail recipients or calendar attendees. It offers its
 * fields for matching through matchItems and formats them as an RFC 822 token, a display name with
 * an optional nickname, or an attendee description. Instances come only from getInstance, which
 * turns a null name or mail into an empty string.
 */
package com.zalvono.dsmail.model.contact.data

import android.text.util.Rfc822Token
import com.zalvono.dsmail.ext.MatchSource
import com.zalvono.dsmail.model.calendar.invite.CalendarAttendeeManager
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

class ContactEntry private constructor(
        val name: String,
        val nickName: String?,
        val mail: String): MatchSource {

    override val matchItems: Collection<Any?>
        get() {
            return listOf(name, nickName, mail)
        }

    val rfc822Token: Rfc822Token
        get() = Rfc822Token(name, mail, "")

    val allDescription: String
        get() = rfc822Token.toString()

    /**
     * For example, name "Team A" with nickname "TA" gives "Team A (TA)", while a null or empty
     * nickname gives just the name.
     */
    val displayName: String
        get() = if (nickName.isNullOrEmpty()) name else "$name ($nickName)"

    val participantDescription: String
        get() = CalendarAttendeeManager.getAttendeeDescription(name, mail)

    /**
     * Equality uses name and mail only, so entries that differ just in nickname are equal, and
     * hashCode hashes the same two fields to stay consistent with it.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ContactEntry) return false
        if (other === this) return true

        val eb = EqualsBuilder()
        eb.append(name, other.name)
        eb.append(mail, other.mail)

        return eb.isEquals

    }

    override fun hashCode(): Int {
        val hcb = HashCodeBuilder(17, 31)
        hcb.append(name).append(mail)
        return hcb.toHashCode()
    }

    companion object {
        fun getInstance(name: String?, mail: String?, nickName: String? = null): ContactEntry {
            return ContactEntry(name ?: "", nickName, mail ?: "")
        }
    }
}
