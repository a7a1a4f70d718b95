/*
 * Returns the address books carried in the response's nested data object.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.dsmail.net.vos.member.contact.ContactAddressBookVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;
import java.util.List;

public class ContactAddressBookListResponseVo extends BasicResponseVo {

    private ContactLabelListDataVo data;

    /**
     * Missing data gives the immutable empty list. Present data returns its address book list as
     * is, possibly null.
     */
    public List<ContactAddressBookVo> getAddressBooks() {
        if (data != null) {
            return data.addressbook;
        }
        return Collections.emptyList();
    }

    private static class ContactLabelListDataVo {
        private List<ContactAddressBookVo> addressbook;
    }
}
