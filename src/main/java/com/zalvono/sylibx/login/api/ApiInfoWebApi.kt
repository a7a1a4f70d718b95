/*
 * Wraps two HTTP calls made through a ConnectionManager: a POST querying the server's API
 * information and a GET to a fixed ping endpoint. Each call builds a new service from the private
 * interface and returns the Deferred without awaiting it. The POST body is an ApiInfo object whose
 * annotated fields carry the API name, method, version and query, and the reply holds a map of
 * strings to ApiVo.
 */
package com.zalvono.sylibx.login.api

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.ApiName
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.Method
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.NoDoubleQuoteParam
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.Version
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.HashMap

object ApiInfoWebApi {
    /**
     * The manager resolves the path from the same API name that ApiInfo sends in the body.
     */
    fun queryAllAsync(connectionManager: ConnectionManager): Deferred<ApiInfoVo> =
        connectionManager
            .createApiService(ApiInfoServices::class.java)
            .queryAsync(connectionManager.getPath("SYNO.API.Info"))

    fun pingAsync(connectionManager: ConnectionManager): Deferred<BaseVo<Void>> =
        connectionManager
            .createApiService(ApiInfoServices::class.java)
            .pingAsync()

    private interface ApiInfoServices {
        @POST("webapi/{path}")
        fun queryAsync(
            @Path("path") path: String,
            @Body apiInfo: ApiInfo = ApiInfo()
        ): Deferred<ApiInfoVo>

        // Fixed path outside webapi, so no manager path lookup is involved.
        @GET("webman/pingpong.cgi")
        fun pingAsync(): Deferred<BaseVo<Void>>
    }

    class ApiInfo {
        @ApiName
        val api = "SYNO.API.Info"

        @Method
        val method = "query"

        @Version
        val version = 1

        @NoDoubleQuoteParam
        val query = "all"
    }

    class ApiInfoVo : BaseVo<HashMap<String, ApiVo>>()
}
