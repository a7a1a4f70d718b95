/*
 * Builds the list call of the calendar API. The constructor sets the API name, and setAsList sets
 * the method and returns a call whose reply is parsed as CalendarListResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.CalendarListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiCalendarCal extends ApiBaseCalendarRequest {

    private static final String API_NAME = "SYNO.Cal.Cal";
    private static final String METHOD_NAME_LIST = "list";

    /**
     * toString returns the method name string held by the constant.
     */
    private enum Method implements AbstractApiRequest.Method {

        LIST(METHOD_NAME_LIST);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiCalendarCal() {
        super(API_NAME);
    }

    /**
     * Only the method is set; no parameters are added.
     */
    public ApiRequestCall<CalendarListResponseVo> setAsList() {
        setApiMethod(Method.LIST);
        return generateCall(CalendarListResponseVo.class);
    }

}
