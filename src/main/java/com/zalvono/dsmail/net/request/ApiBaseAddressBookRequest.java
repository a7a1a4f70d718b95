/*
 * Base for address book requests that starts every request on API version 1 unless a subclass
 * later replaces the version computer.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.SimpleVersionComputer;

public abstract class ApiBaseAddressBookRequest extends ApiRequest {

    private static final int ADDRESSBOOK_DEFAULT_API_VERSION = 1;

    protected ApiBaseAddressBookRequest(String apiName) {
        super(apiName, new SimpleVersionComputer(ADDRESSBOOK_DEFAULT_API_VERSION));
    }
}
