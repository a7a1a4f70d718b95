/*
 * Builds a key-exchange request for the SAS encryption API. The constructor binds the API name.
 * setAsExchange sets the exchange method, adds the public key, the numeric target id and the
 * package name as parameters, and returns a call whose result is typed as SasKeyExchangeVo.
 */
package com.zalvono.dsmail.net.request.sas;

import com.zalvono.dsmail.net.vos.response.sas.SasKeyExchangeVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;

/**
 * Exchange keys between Mail and other packages.
 */
public class ApiSasEncryption extends ApiRequest {
    private static final String API_NAME                = "SYNO.SAS.Encryption";

    private static final String PARAM_KEY_PUBLIC_KEY    = "public_key";
    private static final String PARAM_KEY_TARGET_ID     = "target_id";
    private static final String PARAM_KEY_PACKAGE       = "package";

    private static final String METHOD_NAME_EXCHANGE    = "exchange";

    /**
     * EXCHANGE's toString yields "exchange", the only method this request offers.
     */
    private enum Method implements AbstractApiRequest.Method {
        EXCHANGE(METHOD_NAME_EXCHANGE)
        ;

        private String value;

        Method(String method) { value = method; }

        public String toString() {
            return this.value;
        }
    }

    public ApiSasEncryption() {
        super(API_NAME);
    }

    public ApiRequestCall<SasKeyExchangeVo> setAsExchange(String pubKey, long targetId, String packageName) {
        setApiMethod(Method.EXCHANGE);
        putParam(PARAM_KEY_PUBLIC_KEY, pubKey);
        // targetId is passed as a long, not as a string, under the target_id key.
        putParam(PARAM_KEY_TARGET_ID, targetId);
        putParam(PARAM_KEY_PACKAGE, packageName);
        return generateCall(SasKeyExchangeVo.class);
    }
}
