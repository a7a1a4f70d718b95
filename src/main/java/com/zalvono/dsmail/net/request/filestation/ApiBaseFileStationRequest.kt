/*
 * Abstract base for File Station requests. It passes the API name straight to ApiRequest.
 */
package com.zalvono.dsmail.net.request.filestation

import com.zalvono.sylib.syapi.webapi.request.ApiRequest

abstract class ApiBaseFileStationRequest protected constructor(apiName: String) : ApiRequest(apiName)
