package com.zalvono.dsmail.model.contact.data

import com.zalvono.dsmail.ext.MatchSource
import com.zalvono.dsmail.providers.contact.ContactAvatarUtils
import com.zalvono.dsmail.providers.contact.ContactUtils

/**
 * One row of the contact list: a contact (STARRED or NORMAL), shown with one mail address, or one
 * of the two empty-state rows, which carry no contact. mail picks the address a row shows; without
 * it the contact's primary mail is shown.
 */
data class ContactListItemModel(
    val modelType: ContactItemModelType,
    private val simpleContact: SimpleContact?,
    private val mail: String? = null
) : ContactAvatarUtils.ContactInfoForAvatar, MatchSource {

    enum class ContactItemModelType {
        EMPTY_CONTACTS,
        EMPTY_CONTACTS_FILTERED,
        STARRED,
        NORMAL
    }

    /**
     * Only contact rows (STARRED, NORMAL) have a contact.
     */
    val contact: SimpleContact
        get() = simpleContact!!

    val displayName: String
        get() = contact.displayName

    val displayMail: String?
        get() = mail ?: contact.primaryMail

    val isStarred: Boolean
        get() = contact.isStarred

    val sortKey: String
        get() = contact.fullName

    /**
     * The sticky header letter: the first character of the sort key after leading quotes, in
     * upper case; null when the key is empty.
     */
    val header: Char?
        get() = ContactUtils.getSubstringForCompare(sortKey).firstOrNull()?.uppercaseChar()

    override val matchItems: Collection<Any>
        get() = listOfNotNull(contact.fullName, contact.nickName, displayMail)

    override val contactId: Int
        get() = contact.contactId

    override val fullName: String
        get() = contact.fullName

    override val primaryMail: String?
        get() = displayMail

    companion object {
        fun getEmptyContactItemModel() = ContactListItemModel(ContactItemModelType.EMPTY_CONTACTS, null)

        fun getEmptyContactFilteredItemModel() = ContactListItemModel(ContactItemModelType.EMPTY_CONTACTS_FILTERED, null)
    }
}
