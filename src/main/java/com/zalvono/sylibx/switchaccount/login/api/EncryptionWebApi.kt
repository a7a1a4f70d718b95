/*
 * Requests the server's encryption info with a getinfo form POST at version 1 to webapi/<path>.
 * The path is the one the connection manager holds for the encryption API. The Deferred resolves
 * to a BaseVo wrapping a CipherDataVo. As in the other APIs, default arguments on the private
 * service method supply the api, method and version fields, so getEncryptionAsync passes only the
 * path.
 */
package com.zalvono.sylibx.switchaccount.login.api

import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo

import kotlinx.coroutines.Deferred

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

object EncryptionWebApi {

    fun getEncryptionAsync(connectionManager: ConnectionManager): Deferred<EncryptionResponseVo> =
            connectionManager.createApiService(EncryptionServices::class.java).getEncryptionAsync(
                    path = connectionManager.getPath(API_NAME))

    private interface EncryptionServices {

        @FormUrlEncoded
        @POST("webapi/{path}")
        fun getEncryptionAsync(@Path(PATH) path: String, @Field(API) api: String = API_NAME, @Field(METHOD) method: String = API_METHOD, @Field(VERSION) version: Int = WEBAPI_API_VERSION): Deferred<EncryptionResponseVo>
    }

    // API.Encryption 1
    class EncryptionResponseVo : BaseVo<EncryptionGetInfoResponseVo.CipherDataVo>()

    private const val API_NAME = "SYNO.API.Encryption"

    private const val METHOD = "method"
    private const val VERSION = "version"
    private const val PATH = "path"
    /**
     * Sent as the method field, while METHOD is the name of that field.
     */
    private const val API_METHOD = "getinfo"
    private const val API = "api"


    private const val WEBAPI_API_VERSION = 1
}
