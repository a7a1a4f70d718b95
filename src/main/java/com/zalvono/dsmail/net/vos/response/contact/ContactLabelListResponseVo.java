/*
 * Returns the contact labels held in the response's nested data object.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.ContactLabelVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class ContactLabelListResponseVo extends BasicResponseVo {

    private ContactLabelListDataVo data;

    /**
     * Falls back to the immutable empty list only when data is missing. A null label list inside
     * data passes through.
     */
    public List<ContactLabelVo> getLabels() {
        if(data != null) {
            return data.label;
        }
        return Collections.emptyList();
    }

    private static class ContactLabelListDataVo {
        private List<ContactLabelVo> label;
    }
}
