/*
 * Returns the mail contact groups held in the response's nested data object.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.MailContactGroupVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class MailContactGroupResponseVo extends BasicResponseVo {

    private ContactGroupListDataVo data;

    /**
     * Missing data yields a fresh mutable list. With data present, its group list is returned
     * directly, even if null.
     */
    public List<MailContactGroupVo> getContactGroupList() {
        if(data != null) {
            return data.group;
        }
        return new ArrayList<MailContactGroupVo>();
    }

    private static class ContactGroupListDataVo {
        private List<MailContactGroupVo> group;
    }
}
