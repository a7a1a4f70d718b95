package com.zalvono.sylibx.switchaccount.core.manager.other

import com.franmontiel.persistentcookiejar.ClearableCookieJar

import java.net.CookieHandler

import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.JavaNetCookieJar

/**
 * Lets the login library read and write the app's cookies, which live in a java.net CookieHandler.
 */
class SynoClearableCookieJar(private val cookieHandler: CookieHandler) : ClearableCookieJar {

    private val cookieJar = JavaNetCookieJar(cookieHandler)

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieJar.saveFromResponse(url, cookies)
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieJar.loadForRequest(url)
    }

    /**
     * Session cookies are the ones without a max age.
     */
    override fun clearSession() {
        val cookieStore = (cookieHandler as? java.net.CookieManager)?.cookieStore ?: return
        cookieStore.cookies
            .filter { it.maxAge == -1L }
            .forEach { cookie ->
                cookieStore.urIs.forEach { uri -> cookieStore.remove(uri, cookie) }
            }
    }

    override fun clear() {
        (cookieHandler as? java.net.CookieManager)?.cookieStore?.removeAll()
    }
}
