/*
 * Reads mail contacts from a response whose data carries a long server time, a list of contact
 * ids, and the contacts. Each accessor falls back to 0 or to an immutable empty list.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.MailContactVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class MailContactResponseVo extends BasicResponseVo {

    private ContactListDataVo data;

    /**
     * Guards both data and the id list, so the result is never null.
     */
    public List<Integer> getExistContactIds() {
        if(null != data && null != data.contact_id) {
            return data.contact_id;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns 0 when data is absent. The time is kept as a long here.
     */
    public long getServerTime() {
        if(data != null) {
            return data.server_time;
        } else {
            return 0;
        }
    }

    public List<MailContactVo> getContactList() {
        if(null != data && null != data.contact) {
            return data.contact;
        } else {
            return Collections.emptyList();
        }
    }

    private static class ContactListDataVo {
        private long server_time;
        private List<Integer> contact_id;
        private List<MailContactVo> contact;
    }
}
