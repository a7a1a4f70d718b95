/*
 * Builds the sync call of the calendar sync-user API. The constructor sets the API name, and
 * setAsSync sets the method and returns a call whose reply is read only as a BasicResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class ApiCalendarSyncUser extends ApiBaseCalendarRequest {

    private static final String API_NAME = "SYNO.Cal.SyncUser";
    private static final String METHOD_NAME_SYNC = "sync";

    /**
     * toString returns the method name string held by the constant.
     */
    private enum Method implements AbstractApiRequest.Method {

        SYNC(METHOD_NAME_SYNC);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiCalendarSyncUser() {
        super(API_NAME);
    }

    /**
     * Only the method is set; no parameters are added.
     */
    public ApiRequestCall<BasicResponseVo> setAsSync() {
        setApiMethod(Method.SYNC);
        return generateCall(BasicResponseVo.class);
    }
}
