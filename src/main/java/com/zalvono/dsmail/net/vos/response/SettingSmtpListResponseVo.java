/*
 * Exposes the SMTP setting object from the response data unchanged, so the result may be null.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.SettingSmtpVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class SettingSmtpListResponseVo extends BasicResponseVo {

    SettingSmtpVo data;

    public SettingSmtpVo getSettingSmtp() {
        return data;
    }
}
