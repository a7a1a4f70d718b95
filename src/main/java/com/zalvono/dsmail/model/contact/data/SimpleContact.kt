/*
 * Holds a contact summary, built from a server value object by fromVo, that serves display,
 * avatar, search matching and Java serialization. Team-contact status is stored as a Type.
 * Suggested status is looked up from the address book id on each access rather than stored. Those
 * two, together with isEditable, decide whether the contact may be deleted.
 */
package com.zalvono.dsmail.model.contact.data

import com.zalvono.dsmail.ext.MatchSource
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.model.contact.ContactPreferenceUtils
import com.zalvono.dsmail.net.vos.member.contact.BaseContactVo
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import java.io.Serializable

class SimpleContact(
        override val contactId: Int,
        val addressBookId: Int,
        override val fullName: String,
        override val nickName: String?,
        val type: Type,
        val isStarred: Boolean,
        val isEditable: Boolean,
        override val primaryMail: String?,
        val mailList: List<String>
) : AbstractSynoContactManager.IfContactDisplayInfo, ContactAvatarUtils.ContactInfoForAvatar, Serializable, MatchSource {

    // full name, followed by the nick name in parentheses when there is one
    val displayName: String = fullName + if (nickName.isNullOrEmpty()) "" else " ($nickName)"

    override val name: String get() {
        return fullName
    }

    override val allMail: Collection<String> get() {
        return mailList
    }

    val isSuggested: Boolean
        get() = ContactPreferenceUtils.isSuggestedAddressBook(addressBookId)

    val isTeamContact: Boolean
        get() = Type.TeamContact == type

    val isDeletable: Boolean
        get() = when {
            isSuggested -> true
            isTeamContact -> false
            else -> isEditable
        }

    override val matchItems: Collection<Any?>
        get() = listOf(fullName,nickName,allMail)

    enum class Type {
        Default, TeamContact
    }

    companion object {
        /**
         * Fixed so that serialized instances stay readable as long as the fields keep their shape.
         */
        private const val serialVersionUID = -8876850466433277076L

        fun fromVo(baseContactVo: BaseContactVo): SimpleContact {
            return SimpleContact(
                    baseContactVo.id,
                    baseContactVo.addressbook_id,
                    baseContactVo.full_name,
                    baseContactVo.nickName,
                    if (baseContactVo.isFromTeamContact) Type.TeamContact else Type.Default,
                    baseContactVo.isStarred,
                    baseContactVo.is_editable,
                    baseContactVo.primary_mail,
                    baseContactVo.mailList)
        }
    }

}
