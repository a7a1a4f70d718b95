/*
 * Builds and owns the HTTP stack for one account on one base URL: a lazily created SyHttpClient
 * with a persistent encrypted cookie jar, a Retrofit instance on top of it, and a map of API
 * descriptions. The cookie file name from CookieUtil also keys the WebApiInfoCache entry, so
 * cookies and API info are stored and cleared per account and host. On construction the API info
 * is restored from that cache if it is less than a day old, and saveWebApiInfo refreshes both
 * memory and cache. Callers check responses with validate, get further Retrofit services through
 * createApiService, and use the cookie methods to copy, trim or drop the session when the address
 * changes.
 */
package com.zalvono.sylibx.switchaccount.webapi

import android.content.Context
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.sycertificatemanager.interceptor.SynoCertificateInterceptor
import com.zalvono.sylib.syhttp3.SyHttpClient
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.switchaccount.webapi.api.WebApiInfo
import com.zalvono.sylibx.switchaccount.webapi.extension.copy
import com.zalvono.sylibx.switchaccount.webapi.extension.require
import com.zalvono.sylibx.switchaccount.webapi.interfaces.LogInterface
import com.zalvono.sylibx.switchaccount.webapi.retrofitConverter.ApiConverterFactory
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException
import com.zalvono.sylibx.switchaccount.webapi.util.CookieUtil
import com.zalvono.sylibx.switchaccount.webapi.vo.BaseVo
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ConnectionManager(
    private val mContext: Context,
    val mBaseUrl: HttpUrl,
    private val mAccount: String,
    private val mUserInputAddress: String
) : LogInterface {
    /**
     * Null until first requested; clearData sets it back to null so a later getSyHttpClient call
     * builds a new client.
     */
    private var syHttpClient: SyHttpClient? = null

    /**
     * Holds one Retrofit proxy per service interface, reused by createApiService.
     */
    private val serviceMap: ConcurrentHashMap<Class<*>, Any> = ConcurrentHashMap()

    /**
     * Must be initialized before persistentCookieJar and the cache calls, which all use it as
     * their storage name.
     */
    private var cookieName = CookieUtil.getCookieName(mBaseUrl, mAccount, mContext)

    private val webApiInfo: WebApiInfo = WebApiInfo()

    /**
     * Has to stay declared above retrofit, because building retrofit calls createSyHttpClient,
     * which reads this jar.
     */
    var persistentCookieJar = PersistentCookieJar(
        SetCookieCache(),
        EncryptedSharedPrefsCookiePersistor(mContext, cookieName)
    )

    /**
     * The client is fixed here at construction, and the base URL is normalised to end with a
     * slash.
     */
    private var retrofit: Retrofit = Retrofit.Builder()
        .client(getSyHttpClient().client)
        .baseUrl(validateHttpUrlFormat(mBaseUrl))
        .addConverterFactory(ApiConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    var webApiService: WebApiService = retrofit.create(WebApiService::class.java)

    init {
        restoreWebApiInfo()
    }

    fun containApi(apiName: String): Boolean {
        return webApiInfo.has(apiName)
    }

    fun getApi(apiName: String): ApiVo {
        return webApiInfo.get(apiName)
    }

    fun getPath(apiName: String): String {
        val api = getApi(apiName)
        // Throws NullPointerException when the stored ApiVo has no path.
        return api.path!!
    }

    private fun getSyHttpClient(): SyHttpClient {
        // Fast path without locking; the synchronized block checks again so concurrent first calls
        // create only one client.
        this.syHttpClient?.let { return it }
        synchronized(this) {
            return this.syHttpClient ?: createSyHttpClient().also { this.syHttpClient = it }
        }
    }

    private fun createSyHttpClient(): SyHttpClient {
        val httpBuilder = OkHttpClient.Builder().apply {
            connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            cookieJar(persistentCookieJar)
        }

        val syHttpClient = SyHttpClient(httpBuilder.build()).apply {
            verifyCertificateFingerprint = false
            verifyCertificate = false

            addInterceptor(SynoCertificateInterceptor(this, mContext, mUserInputAddress))
        }

        return syHttpClient
    }

    /**
     * Checks run in this order: a null vo gives WEBAPI_EMPTY_VO, an error object gives its own
     * code even if success is true, and only then a false success flag gives WEBAPI_ERR_UNKNOWN.
     */
    @Throws(WebApiException::class)
    fun validate(vo: BaseVo<*>?) {
        vo ?: throw WebApiException(WebApiErrorCode.WEBAPI_EMPTY_VO)

        vo.error?.let {
            throw WebApiException(it.code)
        }
        if (!vo.success) throw WebApiException(WebApiErrorCode.WEBAPI_ERR_UNKNOWN)
    }

    /**
     * Wipes this account's cookies, HTTP client and cached API info, and for hosts that RelayUtil
     * treats as relay IDs also clears the relay record for that host.
     */
    fun clearData() {
        removeCookie()
        synchronized(this) {
            syHttpClient = null
        }
        removeWebApiInfoCache()
        if (RelayUtil.isQuickConnectId(mBaseUrl.host))
            RelayUtil.clearRelayRecord(
                RelayRecordKey.getInstanceWithCorrectHttps(
                    mBaseUrl.host,
                    true
                )
            )

    }

    /**
     * Merges into memory, so earlier entries missing from apiInfo stay, but the cache stores only
     * apiInfo with a new timestamp.
     */
    fun saveWebApiInfo(apiInfo: Map<String, ApiVo>) {
        webApiInfo.putAll(apiInfo)
        WebApiInfoCache.set(mContext, cookieName, apiInfo)
    }

    /**
     * Expired or unreadable cache entries are ignored and leave webApiInfo empty, and exceptions
     * are printed rather than thrown, so construction does not fail here.
     */
    private fun restoreWebApiInfo() {
        try {
            val cache = WebApiInfoCache.get(mContext, cookieName)
            cache?.takeIf { it.isValid() }?.let {
                webApiInfo.putAll(it.webApiInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeWebApiInfoCache() {
        WebApiInfoCache.remove(mContext, cookieName)
    }

    /**
     * Creates the Retrofit proxy on first request for a class, and later calls return that same
     * instance.
     */
    fun <T: Any> createApiService(serviceClass: Class<T>): T {
        if(serviceMap[serviceClass] == null) {
            val service = retrofit.create(serviceClass)
            serviceMap[serviceClass] = service
        }

        @Suppress("UNCHECKED_CAST")
        return serviceMap[serviceClass] as T
    }

    /**
     * Loads the cookies that match exceptURI, clears the whole jar, then saves that list back; a
     * URI that cannot be parsed leaves the jar untouched.
     */
    fun removeCookieExcept(exceptURI: URI) {
        // Keep only the cookies that belong to exceptURI
        exceptURI.toHttpUrlOrNull()?.let { httpUrl ->
            val urlCookies = persistentCookieJar.loadForRequest(httpUrl).toMutableList()

            // remove all cookie
            removeCookie()

            // Saving through the jar puts the kept cookies back into both the memory cache and the
            // encrypted store.
            persistentCookieJar.saveFromResponse(httpUrl, urlCookies)
        }
    }

    /**
     * This method will create new Cookies which point towards new domain
     */
    fun cloneCookieByUri(oldURI: URI, newURI: URI) {
        // Does nothing unless both URIs parse; each cookie matching oldURI is copied with newURI's
        // host, and the old cookies stay in place.
        oldURI.toHttpUrlOrNull()?.let { oldHttpUrl ->
            newURI.toHttpUrlOrNull()?.let { newHttpUrl ->
                persistentCookieJar.loadForRequest(oldHttpUrl).run {
                    val resultCookies = arrayListOf<Cookie>()
                    forEach {
                        resultCookies.add(it.copy(newURI.host))
                    }
                    // Skips the save when oldURI had no cookies.
                    if (resultCookies.size > 0)
                        persistentCookieJar.saveFromResponse(newHttpUrl, resultCookies)
                }
            }
        }
    }

    /**
     * This method will remove all cookies from cookie store
     */
    fun removeCookie() {
        persistentCookieJar.clear()
    }

    companion object {
        const val CONNECT_TIMEOUT_SEC = 30L
        const val READ_TIMEOUT_SEC = 30L
        fun validateHttpUrlFormat(baseUrl: HttpUrl): HttpUrl {
            // Make sure the base url ends with "/"
            val urlString = baseUrl.toString().let {
                if (!it.endsWith("/")) "$it/" else it
            }
            return urlString.toHttpUrlOrNull().require()
        }
    }
}
