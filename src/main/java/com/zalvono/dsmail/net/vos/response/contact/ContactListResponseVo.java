/*
 * Reads a contact list response whose data carries an int server time, the ids of all existing
 * contacts, and the contacts themselves. Every accessor falls back to 0 or to an immutable empty
 * list.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.SimpleContactVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class ContactListResponseVo extends BasicResponseVo {

    private ContactListDataVo data;

    /**
     * Checks both data and the id list, so this never returns null. The fallback list is
     * immutable.
     */
    public List<Integer> getExistContactIds() {
        if(null != data && null != data.all_ids) {
            return data.all_ids;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns 0 when data is absent.
     */
    public int getServerTime() {
        if(data != null) {
            return data.server_time;
        } else {
            return 0;
        }
    }

    /**
     * Like getExistContactIds, this guards both data and the inner list before returning it.
     */
    public List<SimpleContactVo> getContactList() {
        if(null != data && null != data.contact) {
            return data.contact;
        } else {
            return Collections.emptyList();
        }
    }

    private static class ContactListDataVo {
        private int server_time;
        private List<Integer> all_ids;
        private List<SimpleContactVo> contact;
    }
}
