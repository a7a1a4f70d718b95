/*
 * Builds requests for the SYNO.MailClient.Info web API, which returns general client info and
 * quota info. Each setAs method sets the wire method, a version computer and any parameters, then
 * calls generateCall with the response type.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.MailClientInfoResponseVo;
import com.zalvono.dsmail.net.vos.response.MailClientQuotaInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

import java.util.ArrayList;
import java.util.List;

public class ApiMailClientInfo extends ApiBaseMailClientRequest{
    public static final String API_NAME = "SYNO.MailClient.Info";
    private static final String METHOD_NAME_GETINFO = "getinfo";
    private static final String METHOD_NAME_GETQUOTA = "get_quota_info";

    private static final String PARAM_KEY_ADDITIONAL = "additional";

    private static final String ADDITIONAL_MORE_INFO = "more_info";

    /**
     * toString gives the wire name, e.g. GETQUOTA becomes get_quota_info.
     */
    private enum Method implements AbstractApiRequest.Method {
        GETINFO(METHOD_NAME_GETINFO),
        GETQUOTA(METHOD_NAME_GETQUOTA);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiMailClientInfo() {
        super(API_NAME);
    }

    public ApiRequestCall<MailClientInfoResponseVo> setAsGetInfo() {
        setApiMethod(Method.GETINFO);
        // Asks for version 4 when the server reports at least 4, otherwise 1; a maximum of 3
        // therefore gives 1, not 3.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 4) {
                return 4;
            }
            return 1;
        });

        // The more_info extra is always requested here, as a one-element additional list.
        List<String> param = new ArrayList<>();
        param.add(ADDITIONAL_MORE_INFO);
        putParam(PARAM_KEY_ADDITIONAL, param);

        return generateCall(MailClientInfoResponseVo.class);
    }

    /**
     * Version 1 of getinfo without additional data: enough for the compatibility version.
     */
    public ApiRequestCall<MailClientInfoResponseVo> setAsGetInfoCompatibility() {
        setApiMethod(Method.GETINFO);
        // The version is fixed at 1 whatever the server reports, and no additional key is put.
        setVersionComputer(api -> 1);

        return generateCall(MailClientInfoResponseVo.class);
    }

    public ApiRequestCall<MailClientQuotaInfoResponseVo> setAsGetQuotaInfo() {
        setApiMethod(Method.GETQUOTA);
        // Quota info always asks for version 4, without checking the server's maximum.
        setVersionComputer(api -> 4);

        return generateCall(MailClientQuotaInfoResponseVo.class);
    }
}
