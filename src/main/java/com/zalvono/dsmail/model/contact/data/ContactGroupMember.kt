/*
 * Pairs a contact id with the string id of its group, exposing that id through the member
 * interface.
 */
package com.zalvono.dsmail.model.contact.data

import com.zalvono.dsmail.model.contact.AbstractSynoContactManager

class ContactGroupMember(
        val contactGroupId: String,
        override val contactId: Int
) : AbstractSynoContactManager.IfContactGroupMember {

    override val contactGroupStringId: String get() {
        return contactGroupId
    }

}
