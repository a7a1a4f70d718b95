/*
 * Builds the list request for the SYNO.MailClient.PGPKey web API: setAsList sets the single LIST
 * method and returns a call typed to PgpKeyListResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.PgpKeyListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiPgpKey extends ApiBaseMailClientRequest {
    public final static String API_NAME = "SYNO.MailClient.PGPKey";
    private final static String METHOD_NAME_LIST = "list";

    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        private String mValue;

        Method(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public ApiPgpKey() {
        super(API_NAME);
    }

    public ApiRequestCall<PgpKeyListResponseVo> setAsList() {
        // No version computer or parameters are set, so both are left to the base request.
        setApiMethod(Method.LIST);

        return generateCall(PgpKeyListResponseVo.class);
    }
}
