/*
 * Looks up a guest account by email with one form-encoded POST. The manager supplies the path, and
 * the interface defaults fill in the guest API name, the stat method and version 1. The username
 * in the reply is nullable.
 */
package com.zalvono.sylibx.login.api

import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object SasGuestWebApi {

    fun getGuestAccountAsync(
        connectionManager: ConnectionManager,
        email: String
    ): Deferred<BaseVo<GuestAccountVo>> =
        connectionManager
            .createApiService(Services::class.java)
            .getGuestAccountAsync(connectionManager.getPath(API_NAME), email = email)

    interface Services {
        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getGuestAccountAsync(
            @Path("path") path: String,
            @Field("api") apiName: String = API_NAME,
            @Field("method") method: String = API_METHOD_STAT,
            @Field("version") version: Int = 1,
            @Field("email") email: String
        ): Deferred<BaseVo<GuestAccountVo>>
    }

    class GuestAccountVo {
        var username: String? = null
    }

    /**
     * Private and separate from LoginWebApiDefine, so changing that constant does not affect this
     * request.
     */
    private const val API_NAME = "SYNO.SAS.Guest"
    private const val API_METHOD_STAT = "stat"
}
