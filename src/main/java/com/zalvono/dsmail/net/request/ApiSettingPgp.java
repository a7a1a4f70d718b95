/*
 * Builds the get request for the SYNO.MailClient.Setting.PGP web API, decoded as
 * SettingPgpGetResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SettingPgpGetResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiSettingPgp extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Setting.PGP";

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

    public ApiSettingPgp() {
        super(API_NAME);
    }

    public ApiRequestCall<SettingPgpGetResponseVo> setAsGet() {
        // ApiSettingPgp.Method.GET is the same private enum constant as Method.GET; no parameters
        // or version computer are set.
        setApiMethod(ApiSettingPgp.Method.GET);

        return generateCall(SettingPgpGetResponseVo.class);
    }
}
