/*
 * Builds the get request for the SYNO.MailClient.Setting.General web API, read back as
 * SettingGeneralResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SettingGeneralResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiSettingGeneral extends ApiBaseMailClientRequest {
    /**
     * Unlike API_NAME in the other request classes here, this one is private, so only this class
     * can use it.
     */
    private static final String API_NAME = "SYNO.MailClient.Setting.General";
    private static final String METHOD_NAME_GET = "get";

    private enum Method implements AbstractApiRequest.Method {
        GET(METHOD_NAME_GET);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiSettingGeneral() {
        super(API_NAME);
    }

    public ApiRequestCall<SettingGeneralResponseVo> setAsGetGeneralSetting() {
        // Only the method is set; no parameters or version computer are added.
        setApiMethod(Method.GET);

        return generateCall(SettingGeneralResponseVo.class);
    }
}
