/*
 * Response carrying a group total and a list of contact groups inside a nested data object; both
 * getters fall back to 0 or a new empty list when the data object is absent.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.ContactGroupVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupResponseVo extends BasicResponseVo {
    private ContactGroupListDataVo data;

    public int getTotal() {
        return (data != null) ? data.total : 0;
    }

    public List<ContactGroupVo> getContactGroupList() {
        // Only a missing data object yields the empty list; a present data object with a null
        // group list returns null.
        return (data != null) ? data.group : new ArrayList<>();
    }

    private static class ContactGroupListDataVo {
        private int total;
        private List<ContactGroupVo> group;
    }
}
