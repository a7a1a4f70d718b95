/*
 * Package-private base for calendar requests; it passes only the API name upward.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.sylib.syapi.webapi.request.ApiRequest;

class ApiBaseCalendarRequest extends ApiRequest {

    protected ApiBaseCalendarRequest(String apiName) {
        super(apiName);
    }

}
