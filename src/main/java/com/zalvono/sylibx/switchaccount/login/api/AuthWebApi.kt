/*
 * Builds login and logout form bodies for the auth API by hand and posts them through a Retrofit
 * service created by the connection manager. Each call returns a Deferred for the caller to await.
 * Login chooses a version from the server's advertised maxVersion, encrypts the credentials into
 * one cipher field, and adds the OTP and trust-device fields only when they are given or
 * supported. Logout always uses version 1 and falls back to a fixed CGI path.
 */
package com.zalvono.sylibx.switchaccount.login.api

import android.content.Context

import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair
import com.zalvono.sylib.syhttp3.util.CgiEncryption
import com.zalvono.sylib.trustdevice.TrustDeviceManager
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo

import kotlinx.coroutines.Deferred

import okhttp3.FormBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

object AuthWebApi {

    /**
     * Unlike logoutAsync, login calls getApi and getPath for the auth API with no containApi
     * check, so the connection manager must already hold that API.
     */
    fun authAsync(context: Context, cgiEncryption: CgiEncryption, account: String, password: String, sessionName: String, deviceName: String, otpCode: String?, isTrustDevice: Boolean?, connectionManager: ConnectionManager): Deferred<AuthVo> {
        val formBodyBuilder = FormBody.Builder()
        formBodyBuilder.add(API, API_NAME)
        formBodyBuilder.add(METHOD, API_METHOD_LOGIN)
        formBodyBuilder.add(VERSION, getVersion(connectionManager).toString())
        formBodyBuilder.add(SESSION, sessionName)
        // Seconds since the epoch, for example 12,345,678 ms becomes 12345.
        formBodyBuilder.add(CLIENT_TIME, (System.currentTimeMillis() / 1000).toString())
        val cipherKeyValuePairs: MutableList<BasicKeyValuePair> = ArrayList()
        cipherKeyValuePairs.add(BasicKeyValuePair(ACCOUNT, account))
        cipherKeyValuePairs.add(BasicKeyValuePair(PASSWORD, password))
        // Account and password are encrypted together. Only the second value of the first returned
        // pair is sent, under the field name given by cgiEncryption.cipherText.
        val encryptedKeyValuePairs = cgiEncryption.encryptFromParamList(cipherKeyValuePairs)
        formBodyBuilder.add(cgiEncryption.cipherText, encryptedKeyValuePairs[0].second)
        // Null leaves the field out, but an empty string is still sent.
        if (null != otpCode) {
            formBodyBuilder.add(OTP_CODE, otpCode)
        }
        if (canSupportTrustDevice(connectionManager)) {
            // Only an explicit true asks for a device token; false and null skip it.
            if (null != isTrustDevice && isTrustDevice == true) {
                formBodyBuilder.add(ENABLE_DEVICE_TOKEN, "yes")
            }
            // The stored device id is keyed by host and account. If none is stored, neither the id
            // nor the device name is sent.
            val deviceId = TrustDeviceManager.getInstance(context).getDeviceId(connectionManager.mBaseUrl.host, account)
            if (null != deviceId) {
                formBodyBuilder.add(DEVICE_ID, deviceId)
                formBodyBuilder.add(DEVICE_NAME, deviceName)
            }
        }
        val authService = connectionManager.createApiService<AuthServices>(AuthServices::class.java)
        val path = connectionManager.getPath(API_NAME)
        val requestBody: RequestBody = formBodyBuilder.build()
        return authService.authAsync(path, requestBody)
    }

    fun logoutAsync(sessionName: String, connectionManager: ConnectionManager): Deferred<BaseVo<Void>> {
        val authService = connectionManager.createApiService<AuthServices>(AuthServices::class.java)
        val formBodyBuilder = FormBody.Builder()
        formBodyBuilder.add(API, API_NAME)
        formBodyBuilder.add(METHOD, API_METHOD_LOGOUT)
        formBodyBuilder.add(VERSION, WEBAPI_AUTH_VERSION.toString())
        formBodyBuilder.add(SESSION, sessionName)
        // Uses the registered path when the API is known, otherwise auth.cgi.
        val path: String = if (connectionManager.containApi(API_NAME)) {
            connectionManager.getPath(API_NAME)
        } else {
            "auth.cgi"
        }
        val requestBody: RequestBody = formBodyBuilder.build()
        return authService.logoutAsync(path, requestBody)
    }

    /**
     * Picks the highest supported version that does not exceed the server's maxVersion. For
     * example, 3 gives 1, 4 gives 4, 5 gives 5, and 9 gives 6. Only the versions listed in the
     * constants can be returned.
     */
    private fun getVersion(connectionManager: ConnectionManager): Int {
        val authApi = connectionManager.getApi(API_NAME)
        val version: Int = when {
            authApi.maxVersion < WEBAPI_AUTH_VERSION_6_TRUST_DEVICE -> {
                when {
                    authApi.maxVersion < WEBAPI_AUTH_VERSION_OTP_ENFORCED -> {
                        when {
                            authApi.maxVersion < WEBAPI_AUTH_VERSION_PORTAL -> {
                                WEBAPI_AUTH_VERSION
                            }
                            else -> {
                                WEBAPI_AUTH_VERSION_PORTAL
                            }
                        }
                    }
                    else -> {
                        WEBAPI_AUTH_VERSION_OTP_ENFORCED
                    }
                }
            }
            else -> {
                WEBAPI_AUTH_VERSION_6_TRUST_DEVICE
            }
        }
        return version
    }

    /**
     * True only when the server advertises version 6 or higher; this also decides whether the
     * device-token fields are added.
     */
    fun canSupportTrustDevice(connectionManager: ConnectionManager): Boolean {
        val authApi = connectionManager.getApi(API_NAME)
        return authApi.maxVersion >= WEBAPI_AUTH_VERSION_6_TRUST_DEVICE
    }

    interface AuthServices {

        @POST("webapi/{path}")
        fun authAsync(@Path("path") path: String, @Body requestBody: RequestBody): Deferred<AuthVo>

        @POST("webapi/{path}")
        fun logoutAsync(@Path("path") path: String?, @Body requestBody: RequestBody): Deferred<BaseVo<Void>>
    }

    // Response vo for API.Auth login
    class AuthVo : BaseVo<LoginResponseVo.SidVo>()

    private const val API_NAME = "SYNO.API.Auth"

    /**
     * Logout always sends this version, whatever the server supports.
     */
    private const val WEBAPI_AUTH_VERSION: Int = 1
    private const val WEBAPI_AUTH_VERSION_PORTAL = 4
    private const val WEBAPI_AUTH_VERSION_OTP_ENFORCED = 5
    private const val WEBAPI_AUTH_VERSION_6_TRUST_DEVICE = 6
    private const val API_METHOD_LOGIN = "login"
    private const val API_METHOD_LOGOUT = "logout"
    private const val API = "api"
    private const val METHOD = "method"
    private const val VERSION = "version"
    private const val SESSION = "session"
    private const val CLIENT_TIME = "client_time"
    private const val ACCOUNT = "account"
    private const val PASSWORD = "passwd"
    private const val OTP_CODE = "otp_code"
    private const val ENABLE_DEVICE_TOKEN = "enable_device_token"
    private const val DEVICE_ID = "device_id"
    private const val DEVICE_NAME = "device_name"
}
