/*
 * Runs login steps against a server's web API on the IO dispatcher: checking the link, fetching
 * encryption parameters, authenticating and logging out. Every instance method goes through the
 * one ConnectionManager given at construction, and that manager validates each response before any
 * data is read. The companion's testPortAndQueryAll creates one ConnectionManager per candidate
 * URL and queries their API info concurrently. It returns a manager together with its non-null API
 * entries, or throws the most relevant failure it collected.
 */
package com.zalvono.sylibx.switchaccount.login

import android.content.Context
import android.util.Pair
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylib.syhttp3.util.CgiEncryption
import com.zalvono.sylib.trustdevice.TrustDeviceManager
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.login.api.ApiInfoWebApi
import com.zalvono.sylibx.switchaccount.login.api.AuthWebApi
import com.zalvono.sylibx.switchaccount.login.api.CheckLinkWebApi
import com.zalvono.sylibx.switchaccount.login.api.EncryptionWebApi
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.extension.require
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException
import java.io.IOException
import java.net.URL
import java.util.concurrent.ExecutionException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class WebApiLoginManager(private val mContext: Context, private val mConnectionManager: ConnectionManager) {

    /**
     * Any exception, including a failed validation, is caught and turns into false, so a server
     * that cannot be reached looks the same as one that reports no support.
     */
    suspend fun checkLink(): Boolean {
        var isSupportHttpAPI = false
        try {
            withContext(Dispatchers.IO) {
                val checkLinkVo = CheckLinkWebApi.checkLinkAsync(mConnectionManager).await()
                mConnectionManager.validate(checkLinkVo)
                isSupportHttpAPI = checkLinkVo.success
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isSupportHttpAPI
    }

    /**
     * Failures here are not caught and reach the caller, unlike in checkLink.
     */
    suspend fun getCgiEncryption(): CgiEncryption {
        return withContext(Dispatchers.IO) {
            val encryptionGetInfoVo: EncryptionWebApi.EncryptionResponseVo = EncryptionWebApi.getEncryptionAsync(mConnectionManager).await()
            mConnectionManager.validate(encryptionGetInfoVo)
            val data: EncryptionGetInfoResponseVo.CipherDataVo = encryptionGetInfoVo.data
            val cgiEncryption = CgiEncryption()
            cgiEncryption.setPublicKeyFromB64PKCS(data.publicKey)
            cgiEncryption.setCipherText(data.cipherKey)
            cgiEncryption.setCipherToken(data.cipherToken)
            // The bias is server time minus local time in whole seconds; for example, a serverTime
            // of 1000 with a local clock at 990 seconds gives a bias of 10.
            cgiEncryption.setTimeBias(data.serverTime - (System.currentTimeMillis() / 1000).toInt())
            cgiEncryption
        }
    }

    /**
     * The encryption, account, password, session and device names go through require(), while
     * otpCode and isTrustDevice are passed on exactly as given, nullable.
     */
    suspend fun auth(cgiEncryption: CgiEncryption?, account: String?, password: String?,
                     sessionName: String?, deviceName: String?,
                     otpCode: String?, isTrustDevice: Boolean?): LoginResponseVo.SidVo {
        val context = mContext.applicationContext
        return withContext(Dispatchers.IO) {
            val sidVo: AuthWebApi.AuthVo = AuthWebApi.authAsync(context, cgiEncryption.require(), account.require(), password.require(),
                    sessionName.require(), deviceName.require(), otpCode, isTrustDevice, mConnectionManager).await()
            mConnectionManager.validate(sidVo)
            val data: LoginResponseVo.SidVo = sidVo.data
            val did: String? = data.did
            // A device id is stored only when the response carries one, keyed by the base URL host
            // and the account.
            if (did != null) {
                TrustDeviceManager.getInstance(context).addDeviceId(mConnectionManager.mBaseUrl.host, account, did)
            }
            data
        }
    }

    /**
     * A validation failure throws, and otherwise the response's success flag is returned.
     */
    suspend fun logout(sessionName: String): Boolean {
        return withContext(Dispatchers.IO) {
            val logoutVo = AuthWebApi.logoutAsync(sessionName, mConnectionManager).await()
            mConnectionManager.validate(logoutVo)
            logoutVo.success
        }
    }

    fun saveWebApiInfo(apiInfo: Map<String, ApiVo>) {
        mConnectionManager.saveWebApiInfo(apiInfo)
    }

    fun clearData() {
        mConnectionManager.clearData()
    }

    fun canSupportTrustDevice(): Boolean {
        return AuthWebApi.canSupportTrustDevice(mConnectionManager)
    }

    companion object {
        /**
         * Query the API info of all given addresses concurrently and return a successfully connected
         * ConnectionManager with its API info, throw the collected exception otherwise.
         *
         * @throws WebApiException
         * @throws IOException
         */
        suspend fun testPortAndQueryAll(context: Context, userInputAddress: String, account: String,
                                        urls: List<URL>): Pair<ConnectionManager, HashMap<String, ApiVo>> {
            // These three slots are reported only when no URL succeeds, in priority order: a
            // WebApiException first, then an IOException, then any other exception.
            var webApiException: WebApiException? = null
            var ioException: IOException? = null
            var exception: Exception? = null
            val apiInfoQueries: MutableList<Pair<ConnectionManager, Deferred<Pair<ApiInfoWebApi.ApiInfoVo, Exception?>>>> = ArrayList()
            var connectionManagerApiInfoVoPair: Pair<ConnectionManager, HashMap<String, ApiVo>>? = null

            withContext(Dispatchers.IO) {
                for (testUrl in urls) {
                    // URLs that cannot be converted to an HttpUrl are skipped without recording an
                    // error.
                    val testHttpUrl: HttpUrl = testUrl.toHttpUrlOrNull() ?: continue
                    val targetHttpUrl: HttpUrl = ConnectionManager.Companion.validateHttpUrlFormat(testHttpUrl)
                    val connectionManager = ConnectionManager(context, targetHttpUrl, account, userInputAddress)
                    // Each query catches its own exception and returns it next to an empty vo.
                    // Without this, a failing async child would cancel the whole withContext scope
                    // and its sibling queries.
                    val deferred: Deferred<Pair<ApiInfoWebApi.ApiInfoVo, Exception?>> = async {
                        var tempApiInfoVo: ApiInfoWebApi.ApiInfoVo
                        var tempException: Exception?
                        try {
                            tempApiInfoVo = ApiInfoWebApi.queryAllAsync(connectionManager).await()
                            tempException = null
                        } catch (e: Exception) {
                            tempException = e
                            tempApiInfoVo = ApiInfoWebApi.ApiInfoVo()
                        }
                        Pair(tempApiInfoVo, tempException)
                    }
                    apiInfoQueries.add(Pair(connectionManager, deferred))
                }
                // Results are awaited in the order of urls, so that order decides which success is
                // kept and which error ends up stored.
                for (p in apiInfoQueries) {
                    val connectionManager: ConnectionManager = p.first
                    val calledApi: Deferred<Pair<ApiInfoWebApi.ApiInfoVo, Exception?>> = p.second
                    val port: Int = connectionManager.mBaseUrl.port
                    try {
                        val pair: Pair<ApiInfoWebApi.ApiInfoVo, Exception?> = calledApi.await()
                        val vo: ApiInfoWebApi.ApiInfoVo = pair.first
                        val e: Exception? = pair.second
                        if (e != null) {
                            throw e
                        }
                        connectionManager.validate(vo)
                        // filter drops entries with null values; the cast works because the
                        // standard library's filter builds a LinkedHashMap, which is a HashMap.
                        val data = vo.data.filter { it.value != null } as HashMap<String, ApiVo>
                        // A later success overwrites an earlier one, so the last successful URL
                        // wins unless the loop breaks first.
                        connectionManagerApiInfoVoPair = Pair(connectionManager, data)
                        // A success on a default HTTP or HTTPS port is kept but the loop goes on.
                        // For example, if the first URL uses a default port and succeeds, and the
                        // second uses another port and also succeeds, the second manager is
                        // returned.
                        if (port == LoginCommon.DSM_DEFAULT_HTTP_PORT || port == LoginCommon.DSM_DEFAULT_HTTPS_PORT) {
                            // next port
                            continue
                        }
                        // A result on any other port stops the remaining queries
                        coroutineContext.cancelChildren()
                        // cancelChildren stops the queries that are still pending, and the break
                        // makes sure none of those cancelled deferreds is awaited.
                        break
                    } catch (e: Exception) {
                        if (e is WebApiException) {
                            webApiException = e
                        } else if (e is InterruptedException || e is ExecutionException) {
                            // For these wrapper types the stored error comes from the cause. A
                            // wrapper whose cause is neither kind is not recorded at all.
                            val cause: Throwable? = e.cause
                            if (cause is WebApiException) {
                                webApiException = cause
                            }
                            if (cause is IOException) {
                                // SSL failures always replace the stored IOException, while other
                                // IOExceptions only fill an empty slot, so a certificate or
                                // handshake error from any URL is reported over a plain connection
                                // error.
                                if (cause is SSLHandshakeException || cause is SSLPeerUnverifiedException) {
                                    ioException = cause
                                } else if (ioException == null) {
                                    ioException = cause
                                }
                            }
                        } else if (e is IOException) {
                            // The same SSL-over-plain rule applies to IOExceptions thrown
                            // directly.
                            if (e is SSLHandshakeException || e is SSLPeerUnverifiedException) {
                                ioException = e
                            } else if (ioException == null) {
                                ioException = e
                            }
                        } else {
                            // Only the last of these other exceptions is kept.
                            exception = e
                        }
                    }
                }
            }
            // Any success is returned even if other URLs recorded errors.
            if (connectionManagerApiInfoVoPair != null) {
                return connectionManagerApiInfoVoPair.require()
            }
            if (webApiException != null) {
                throw webApiException.require()
            }
            if (ioException != null) {
                throw ioException.require()
            }
            if (exception != null) {
                throw exception.require()
            }
            // Reached when urls is empty or none of its entries could be converted to an HttpUrl.
            throw RuntimeException("no result")
        }
    }
}
