/*
 * Response carrying contact data inside a nested object: a total, the server time, a contact list
 * and an optional collection of existing contact ids. Each getter checks for a missing data object
 * first and falls back to zero or an empty collection, so callers need no null checks of their
 * own.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.ContactVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactResponseVo extends BasicResponseVo {

    private ContactListDataVo data;

    public boolean isWithExistContactIds() {
        return (data != null) ? data.contact_id != null : false;
    }

    public Collection<Integer> getExistContactIds() {
        // Relies on isWithExistContactIds for both null checks, so data and contact_id are
        // non-null whenever the stored collection is returned.
        return isWithExistContactIds() ? data.contact_id : Collections.emptyList();
    }

    public int getTotal() {
        return (data != null) ? data.total : 0;
    }

    public long getServerTime() {
        return (data != null) ? data.server_time : 0;
    }

    public List<ContactVo> getContactList() {
        // Also guards a null contact list inside a present data object, so this getter never
        // returns null.
        return (data != null && data.contact != null) ? data.contact : new ArrayList<>();
    }

    private static class ContactListDataVo {
        private int total;
        private Collection<Integer> contact_id;
        private List<ContactVo> contact;
        private long server_time;
    }
}
