/*
 * Abstract base for mail address book requests. It passes the API name straight to ApiRequest.
 */
package com.zalvono.dsmail.net.request.contact

import com.zalvono.sylib.syapi.webapi.request.ApiRequest

abstract class ApiBaseMailAddressBookRequest protected constructor(apiName: String) : ApiRequest(apiName)
