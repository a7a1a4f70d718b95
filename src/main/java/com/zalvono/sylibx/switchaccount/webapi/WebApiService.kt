package com.zalvono.sylibx.switchaccount.webapi

import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo

import kotlinx.coroutines.Deferred

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit service that ConnectionManager creates once for requests that carry only api, method
 * and version, and whose response has no data.
 */
interface WebApiService {

    // Form encoding sends these fields in the POST body, not in the URL.
    @FormUrlEncoded
    @POST("webapi/{path}")
    fun genericRequestAsync(@Path("path") path: String, @Field("api") api: String, @Field("method") method: String, @Field("version") version: Int): Deferred<BaseVo<Void>>
}
