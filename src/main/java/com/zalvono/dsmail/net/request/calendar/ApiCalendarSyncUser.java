/*
 * Builds the single sync call for the calendar user-sync API: setAsSync selects the sync method
 * and returns a call typed to the basic response, with no parameters added.
 */
package com.zalvono.dsmail.net.request.calendar;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class ApiCalendarSyncUser extends ApiBaseCalendarRequest {
    private static final String API_NAME = "SYNO.Cal.SyncUser";

    private static final String METHOD_NAME_SYNC = "sync";

    public ApiCalendarSyncUser() {
        super(API_NAME);
    }

    public ApiRequestCall<BasicResponseVo> setAsSync(){
        setApiMethod(Method.SYNC);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * Maps each supported method to the name string that the toString override returns; sync is
     * the only method here.
     */
    private enum Method implements AbstractApiRequest.Method {
        SYNC(METHOD_NAME_SYNC),
        ;

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
