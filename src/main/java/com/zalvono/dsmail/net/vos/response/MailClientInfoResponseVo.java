/*
 * Exposes the mail client info held in the response's data field, unchanged.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.MailClientInfoVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class MailClientInfoResponseVo extends BasicResponseVo {

    MailClientInfoVo data;

    /**
     * May return null, since no fallback is applied.
     */
    public MailClientInfoVo getMailClientInfo() {
        return data;
    }

}
