/*
 * Represents a mailbox-creation response: the base response plus an optional nested data object,
 * whose id getId returns.
 */
package com.zalvono.dsmail.net.vos.response.mailbox;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class MailboxCreateVo extends BasicResponseVo {

    private static class MailboxCreateDataVo {
        /**
         * Defaults to 0, so getId cannot tell an unset id from a missing data object.
         */
        int id;
    }

    private MailboxCreateDataVo data;

    /**
     * Returns 0 when the response carries no data object.
     */
    public int getId() {
        if (data != null) {
            return data.id;
        }
        return 0;
    }
}
