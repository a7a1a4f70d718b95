/*
 * Links one contact to one group by their integer ids, and gives the group id as a string for the
 * group-member interface.
 */
package com.zalvono.dsmail.model.contact.data;

import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;

public class MailContactGroupMember implements AbstractSynoContactManager.IfContactGroupMember {
    private int mContactGroupId;
    private int mContactId;

    /**
     * Takes only the two ids; neither object is kept.
     */
    public MailContactGroupMember(MailContactGroup contactGroup, MailContact mailContact) {
        this(contactGroup.getId(), mailContact.getContactId());
    }

    public MailContactGroupMember(int groupId, int contactId) {
        mContactGroupId = groupId;
        mContactId = contactId;
    }

    public int getContactGroupId() {
        return mContactGroupId;
    }

    @Override
    public int getContactId() {
        return mContactId;
    }

    @Override
    public String getContactGroupStringId() {
        return String.valueOf(getContactGroupId());
    }
}
