/*
 * Returns the contact groups held in the response's nested data object.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.ContactGroupVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class ContactListGroupResponseVo extends BasicResponseVo {

    private ContactListGroupDataVo data;

    /**
     * Without data the result is the immutable empty list. With data, the group list is handed
     * back directly and may be null.
     */
    public List<ContactGroupVo> getGroups() {
        if(data != null) {
            return data.group;
        }
        return Collections.emptyList();
    }

    private static class ContactListGroupDataVo {
        private List<ContactGroupVo> group;
    }
}
