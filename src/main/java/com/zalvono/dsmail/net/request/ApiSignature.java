/*
 * Builds the request for the SYNO.MailClient.Signature web API. setAsListSignature selects the
 * list method and returns a call typed to SignatureListResponseVo, without registering a version
 * function.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SignatureListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

/**
 * API for fetching signature.
 */

public class ApiSignature extends ApiBaseMailClientRequest {

    private static final String METHOD_NAME_LIST = "list";

    private static final String API_NAME = "SYNO.MailClient.Signature";

    public ApiSignature() {
        super(API_NAME);
    }

    public ApiRequestCall<SignatureListResponseVo> setAsListSignature() {
        setApiMethod(Method.LIST);
        return generateCall(SignatureListResponseVo.class);
    }

    /**
     * Maps each remote method to the wire name that toString returns, so LIST sends "list".
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        private final String value;

        Method(final String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
