/*
 * Builds the get request for the SYNO.MailClient.Setting.PriorityMailbox web API, whose only
 * method GET maps to the wire name get.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SettingPriorityMailboxResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiPriorityMailbox extends ApiBaseMailClientRequest {
    public final static String API_NAME = "SYNO.MailClient.Setting.PriorityMailbox";
    private final static String METHOD_NAME_GET = "get";

    private enum Method implements AbstractApiRequest.Method {
        GET(METHOD_NAME_GET);

        private final String mValue;

        Method(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public ApiPriorityMailbox() {
        super(API_NAME);
    }

    public ApiRequestCall<SettingPriorityMailboxResponseVo> setAsGet() {
        // Sends no parameters and sets no version computer, leaving the version to the base
        // request; the response is decoded as SettingPriorityMailboxResponseVo.
        setApiMethod(Method.GET);

        return generateCall(SettingPriorityMailboxResponseVo.class);
    }
}
