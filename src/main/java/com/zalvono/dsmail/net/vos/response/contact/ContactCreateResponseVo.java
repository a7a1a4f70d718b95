/*
 * Exposes the id of a newly created contact from the nested data object.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class ContactCreateResponseVo extends BasicResponseVo {

    private ContactCreateDataVo data;

    /**
     * Returns 0 when data is absent.
     */
    public int getId() {
        if(data != null) {
            return data.id;
        }
        return 0;
    }

    private static class ContactCreateDataVo {
        private int id;
    }
}
