/*
 * Models a server contact group as one of three categories (address book, label, group) and
 * derives a display type from the category and the server's numeric type code. The companion
 * factories build instances from the network value objects. The constructor resolves the Type once
 * through Type.getType. getDisplayName shows that Type's string resource when it has one, else the
 * server name. Ids combine the category name with the server id, so equal server ids in different
 * categories stay distinct.
 */
package com.zalvono.dsmail.model.contact.data

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager
import com.zalvono.dsmail.net.vos.member.contact.ContactAddressBookVo
import com.zalvono.dsmail.net.vos.member.contact.ContactGroupVo
import com.zalvono.dsmail.net.vos.member.contact.ContactLabelVo

class ContactGroup(val category: Category, val serverId: Int, val name: String, val typeValue: Int = TYPE_NONE) : AbstractSynoContactManager.IfContactGroupDisplayInfo {

    /**
     * Resolved once in init and never recomputed; a Group is always GROUP, and any unmapped code
     * becomes UNKNOWN.
     */
    val type: ContactGroup.Type

    init {
        type = ContactGroup.Type.getType(category, typeValue)
    }

    override val contactGroupId: String get() {
        // Example: Category.Label with serverId 7 gives "Label_7"; renaming an enum constant
        // changes every id built this way.
        return getContactGroupId(category, serverId)
    }

    override fun getDisplayName(context: Context): String {
        val res = type.strResId
        // A strResId of 0 marks a type with no fixed label, e.g. ADDRESS_BOOK__NORMAL, so the
        // server name is shown; MY_CONTACTS shows its resource string whatever the server calls
        // it.
        return if (res != 0) {
            context.getString(res)
        } else {
            name
        }
    }

    companion object {
        /**
         * Equals both ADDRESS_BOOK_TYPE__PUBLIC and LABEL_TYPE__NORMAL, so an address book or
         * label built without a code resolves to those types.
         */
        const val TYPE_NONE = 0

        // for AddressBook
        const val ADDRESS_BOOK_TYPE__PUBLIC = 0
        const val ADDRESS_BOOK_TYPE__NORMAL = 1
        const val ADDRESS_BOOK_TYPE__SUGGESTED = 2
        const val ADDRESS_BOOK_TYPE__MY_CONTACTS = 3
        const val ADDRESS_BOOK_TYPE__TEAM_CONTACTS = 4
        const val ADDRESS_BOOK_TYPE__EXTERNAL_SOURCE = 5

        // for Label
        const val LABEL_TYPE__NORMAL = 0
        const val LABEL_TYPE__STAR = 1

        fun create(addressBookVo: ContactAddressBookVo): ContactGroup {
            return ContactGroup(ContactGroup.Category.AddressBook, addressBookVo.id, addressBookVo.name, addressBookVo.type)
        }

        fun create(labelVo: ContactLabelVo): ContactGroup {
            return ContactGroup(ContactGroup.Category.Label, labelVo.id, labelVo.name, labelVo.type)
        }

        fun create(groupVo: ContactGroupVo): ContactGroup {
            // Groups carry no type code, so typeValue takes the TYPE_NONE default, which getType
            // ignores for this category.
            return ContactGroup(ContactGroup.Category.Group, groupVo.id, groupVo.name)
        }

        fun getContactGroupId(category: ContactGroup.Category, serverId: Int): String {
            return category.name + "_" + serverId
        }
    }

    enum class Category {
        AddressBook,
        Label,
        Group
    }

    /**
     * strResId defaults to 0, meaning no fixed display string; the enum order plays no part in
     * mapping codes.
     */
    enum class Type(val strResId: Int=0) {
        UNKNOWN(),
        // for AddressBook
        ADDRESS_BOOK__PUBLIC(), ADDRESS_BOOK__NORMAL(), // 1
        ADDRESS_BOOK__SUGGESTED(R.string.suggested_addressbook), // 2
        ADDRESS_BOOK__MY_CONTACTS(R.string.my_contacts), // 3
        ADDRESS_BOOK__TEAM_CONTACT(R.string.team_contact), // 4
        ADDRESS_BOOK__EXTERNAL_SOURCE(), // 5
        LABEL_NORMAL(),
        LABEL_STAR(R.string.category_star),
        GROUP();

        companion object {
            fun getType(category: ContactGroup.Category, typeValue: Int): ContactGroup.Type {
                // The when is used as an expression and must cover every Category, so a new
                // category will not compile until it gets a branch here.
                return when(category) {
                    ContactGroup.Category.AddressBook -> getAddressBookType(typeValue)
                    ContactGroup.Category.Label -> getLabelType(typeValue)
                    ContactGroup.Category.Group -> GROUP
                }
            }

            private fun getAddressBookType(typeValue: Int): ContactGroup.Type {
                // Codes outside 0..5 map to UNKNOWN, which has no resource string, so the group's
                // own name is displayed.
                return when(typeValue) {
                    ADDRESS_BOOK_TYPE__PUBLIC -> ContactGroup.Type.ADDRESS_BOOK__PUBLIC
                    ADDRESS_BOOK_TYPE__NORMAL -> ContactGroup.Type.ADDRESS_BOOK__NORMAL
                    ADDRESS_BOOK_TYPE__SUGGESTED -> ContactGroup.Type.ADDRESS_BOOK__SUGGESTED
                    ADDRESS_BOOK_TYPE__MY_CONTACTS -> ContactGroup.Type.ADDRESS_BOOK__MY_CONTACTS
                    ADDRESS_BOOK_TYPE__TEAM_CONTACTS -> ContactGroup.Type.ADDRESS_BOOK__TEAM_CONTACT
                    ADDRESS_BOOK_TYPE__EXTERNAL_SOURCE -> ContactGroup.Type.ADDRESS_BOOK__EXTERNAL_SOURCE
                    else -> ContactGroup.Type.UNKNOWN
                }
            }

            private fun getLabelType(typeValue: Int): ContactGroup.Type {
                // Only 0 and 1 are known here; e.g. code 2 gives UNKNOWN.
                return when(typeValue) {
                    LABEL_TYPE__NORMAL -> ContactGroup.Type.LABEL_NORMAL
                    LABEL_TYPE__STAR -> ContactGroup.Type.LABEL_STAR
                    else -> ContactGroup.Type.UNKNOWN
                }
            }
        }
    }

}
