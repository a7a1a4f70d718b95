/*
 * Gives each base URL and account pair a stable cookie-store name and records it in the "cookies"
 * preferences file, keyed by a URL-encoded id. The name is "cookie-" plus the SHA-1 hex of that
 * id; it is created on first request and reused after that. removeCookie clears the named store
 * and drops its mapping, and getAllCookieName lists every recorded name for bulk deletion.
 */
package com.zalvono.sylibx.switchaccount.webapi.util

import android.content.Context
import android.content.SharedPreferences

import java.net.URLEncoder
import java.security.MessageDigest

import okhttp3.HttpUrl

object CookieUtil {
    private const val FILE_NAME = "cookies"

    /**
     * Example: cookie-https%3A%2F%2Fnas.example%3A5001-alice
     *
     * @param url base url from HttpUrl.Builder.build()
     * @param account account
     */
    private fun getId(url: String, account: String) = "cookie-${URLEncoder.encode(url, "UTF-8")}-${URLEncoder.encode(account, "UTF-8")}"

    fun getCookieName(
        baseUrl: HttpUrl,
        account: String,
        context: Context,
    ): String {
        // A blank or whitespace-only account shares the fixed "cookie-tmp" name. That name is
        // never recorded in the mapping, so removeCookie and getAllCookieName never see it.
        return if (account.isBlank()) {
            "cookie-tmp"
        } else {
            getCookieNameInternal(baseUrl.toString(), account, context)
        }
    }

    private fun getCookieNameInternal(
        url: String,
        account: String,
        context: Context,
    ): String {
        val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val id = getId(url, account)
        // A name that is already recorded is returned early, so the hash is computed only once per
        // id.
        prefs.getString(id, null)?.let { return it }
        // SHA-1 produces 20 bytes, which become 40 hex characters, so every generated name is 47
        // characters long.
        val digest = MessageDigest.getInstance("SHA-1")
            .digest(id.toByteArray())
            .toHexString()
        return "cookie-${digest}".also {
            prefs.edit().putString(id, it).apply()
        }
    }

    /**
     * The url must be the same string as baseUrl.toString() used when the name was created;
     * otherwise the id differs and nothing is removed.
     */
    fun removeCookie(
        context: Context,
        url: String,
        account: String,
    ) {
        val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val id = getId(url, account)
        val cookieName = prefs.getString(id, null)
        if (cookieName != null) {
            // The cookie store is a separate preferences file; it is emptied here, not deleted.
            context.getSharedPreferences(
                "$cookieName",
                Context.MODE_PRIVATE,
            ).edit().clear().apply()
            if (prefs.contains(id)) {
                prefs.edit().remove(id).apply()
            }
        }
    }

    fun getAllCookieName(context: Context): List<String> {
        val nameList = ArrayList<String>()
        val prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // Only the values are collected, so the result holds cookie-store names in the map's
        // iteration order.
        for (item in prefs.all) {
            item.key
            nameList.add(item.value.toString())
        }
        return nameList
    }

    /**
     * For a Byte, %02x formats a negative value as unsigned, so -1 becomes "ff" and 10 becomes
     * "0a".
     */
    private fun ByteArray.toHexString(): String {
        val output = StringBuilder()
        forEach {
            output.append(
                String.format(
                    "%02x",
                    it,
                ),
            )
        }
        return output.toString()
    }
}
