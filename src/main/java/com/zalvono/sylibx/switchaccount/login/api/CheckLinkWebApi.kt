/*
 * Sends the "check" method at version 1 for API_NAME through the generic request service, using
 * that API's registered path (despite the variable name), and returns the pending result.
 */
package com.zalvono.sylibx.switchaccount.login.api

import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo

import kotlinx.coroutines.Deferred

object CheckLinkWebApi {

    fun checkLinkAsync(connectionManager: ConnectionManager): Deferred<BaseVo<Void>> {
        val encryptionPath = connectionManager.getPath(API_NAME)
        return connectionManager.webApiService.genericRequestAsync(encryptionPath, API_NAME, API_METHOD_CHECK, WEBAPI_API_VERSION)
    }

    private const val API_METHOD_CHECK = "check"
    private const val WEBAPI_API_VERSION = 1
    private const val API_NAME = "SYNO.Core.Desktop.Timeout"
}
