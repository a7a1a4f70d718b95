/*
 * Builds the SMTP settings list request for the SYNO.MailClient.Setting.SMTP web API, decoded as
 * SettingSmtpListResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SettingSmtpListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiSettingSmtp extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Setting.SMTP";

    private static final String METHOD_NAME_LIST = "list";

    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiSettingSmtp() {
        super(API_NAME);
    }

    public ApiRequestCall<SettingSmtpListResponseVo> setAsListSmtp() {
        // Asks for version 2 when the server reports at least 2, otherwise 1: a maximum of 5 gives
        // 2, a maximum of 1 gives 1; no parameters are put.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 2) {
                return 2;
            }
            return 1;
        });

        setApiMethod(ApiSettingSmtp.Method.LIST);

        return generateCall(SettingSmtpListResponseVo.class);
    }
}
