/*
 * Links a contact group id to a contact id. The object constructor copies both ids when it runs,
 * so later changes to the group or contact objects do not reach it.
 */
package com.zalvono.dsmail.model.data;

public class ContactGroupMember {
    private int mContactGroupId;
    private int mContactId;

    public ContactGroupMember(ContactGroup group, Contact contact) {
        this(group.getId(), contact.getContactId());
    }

    public ContactGroupMember(int groupId, int contactId) {
        mContactGroupId = groupId;
        mContactId = contactId;
    }

    public int getContactGroupId() {
        return mContactGroupId;
    }

    public int getContactId() {
        return mContactId;
    }
}
