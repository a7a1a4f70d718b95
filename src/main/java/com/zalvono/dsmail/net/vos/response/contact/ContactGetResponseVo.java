/*
 * Returns the full contact records carried in the response's nested data object.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.CompleteContactVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class ContactGetResponseVo extends BasicResponseVo {

    private ContactGetDataVo data;

    /**
     * Missing data gives the immutable empty list, so the result must not be modified. Otherwise
     * the list is returned directly.
     */
    public List<CompleteContactVo> getContacts() {
        if(data != null) {
            return data.contact;
        }
        return Collections.emptyList();
    }

    private static class ContactGetDataVo {
        private List<CompleteContactVo> contact;
    }
}
