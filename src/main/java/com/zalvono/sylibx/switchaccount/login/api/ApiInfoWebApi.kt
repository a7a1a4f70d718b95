/*
 * Asks the server to list all its APIs by sending a form POST with query=all to webapi/<path>. The
 * path is the one the connection manager holds for the info API itself. The Deferred resolves to a
 * map from API name to ApiVo. Default arguments on the private service method fill in the api,
 * method, version and query fields, so queryAllAsync only supplies the path.
 */
package com.zalvono.sylibx.switchaccount.login.api

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo

import kotlinx.coroutines.Deferred

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object ApiInfoWebApi {

    fun queryAllAsync(connectionManager: ConnectionManager): Deferred<ApiInfoVo> =
            connectionManager.createApiService(ApiInfoServices::class.java).queryAsync(
                    path = connectionManager.getPath(API_NAME))

    private interface ApiInfoServices {

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun queryAsync(@Path(PATH) path: String,
                       @Field(API) api: String = API_NAME,
                       @Field(METHOD) method: String = API_METHOD_QUERY,
                       @Field(VERSION) version: Int = WEBAPI_API_VERSION,
                       @Field(QUERY) query: String = QUERY_VALUE_ALL
        ): Deferred<ApiInfoVo>
    }

    // API.Info 1
    class ApiInfoVo : BaseVo<HashMap<String, ApiVo>>()

    private const val API_NAME = "SYNO.API.Info"
    private const val API = "api"
    private const val METHOD = "method"
    private const val VERSION = "version"
    private const val PATH = "path"
    private const val QUERY = "query"

    /**
     * The info API is always requested at version 1.
     */
    private const val WEBAPI_API_VERSION = 1
    private const val API_METHOD_QUERY = "query"
    private const val QUERY_VALUE_ALL = "all"
}
