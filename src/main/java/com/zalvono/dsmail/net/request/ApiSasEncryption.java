/*
 * Builds the exchange call of the SAS encryption API. It sends a public key, a target id and a
 * package name, and parses the reply as SasKeyExchangeVo. Each call to setAsExchange sets the
 * method and all three parameters before generating the call.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.SasKeyExchangeVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;

public class ApiSasEncryption extends ApiRequest {

    private static final String API_NAME = "SYNO.SAS.Encryption";
    private static final String METHOD_NAME_EXCHANGE = "exchange";

    // param keys
    private static final String PARAM_KEY_TARGET_ID = "target_id";
    private static final String PARAM_KEY_PUBLIC_KEY = "public_key";
    private static final String PARAM_KEY_PACKAGE = "package";

    private enum Method implements AbstractApiRequest.Method {

        EXCHANGE(METHOD_NAME_EXCHANGE);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiSasEncryption() {
        super(API_NAME);
    }

    /**
     * The key string is sent as given, with no encoding or checking here. targetId goes out as a
     * long.
     */
    public ApiRequestCall<SasKeyExchangeVo> setAsExchange(final String publicKey, final long targetId, final String packageName) {
        setApiMethod(Method.EXCHANGE);
        putParam(PARAM_KEY_PUBLIC_KEY, publicKey);
        putParam(PARAM_KEY_TARGET_ID, targetId);
        putParam(PARAM_KEY_PACKAGE, packageName);
        return generateCall(SasKeyExchangeVo.class);
    }
}
