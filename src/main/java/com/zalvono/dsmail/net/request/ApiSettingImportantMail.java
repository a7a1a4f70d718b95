/*
 * Builds calls to the SYNO.MailClient.Setting.ImportantMail web API, whose only method here is
 * getinfo. setAsGetInfo selects that method and returns a call typed to parse into
 * SettingImportantMailResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SettingImportantMailResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiSettingImportantMail extends ApiBaseMailClientRequest {

    public static final String API_NAME = "SYNO.MailClient.Setting.ImportantMail";

    public ApiSettingImportantMail() {
        super(API_NAME);
    }

    public ApiRequestCall<SettingImportantMailResponseVo> setAsGetInfo() {
        // The method is selected first so that it is already set on the request when generateCall
        // builds the call.
        setApiMethod(Method.GET_INFO);
        return generateCall(SettingImportantMailResponseVo.class);
    }

    private static final String METHOD_NAME_GET_INFO = "getinfo";
    private enum Method implements AbstractApiRequest.Method {
        GET_INFO(METHOD_NAME_GET_INFO),
        ;

        private String value;

        Method(String methodName) {
            value = methodName;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
