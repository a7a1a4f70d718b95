package com.zalvono.sylibx.switchaccount.webapi

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import java.lang.reflect.Type

/**
 * Caches each account's API info map as JSON in the webapiInfoCache preferences file, keyed by the
 * caller's string and stamped with its creation time. Reading an absent key returns null, and
 * callers use isValid to discard entries older than a day.
 */
object WebApiInfoCache {

    private const val PREF_NAME = "webapiInfoCache"

    /**
     * createdTime defaults to the moment the Cache is built, which is how set renews it; 86400000
     * ms in isValid is 24 hours, so a cache made at time t is valid only before t plus one day.
     */
    data class Cache(
        val webApiInfo: Map<String, ApiVo> = emptyMap(),
        val createdTime: Long = System.currentTimeMillis()
    ) {

        /**
         * Valid for one day after [createdTime].
         */
        fun isValid(): Boolean = (createdTime + 86400000) > System.currentTimeMillis()
    }

    private fun getTypeToken(): Type = object : TypeToken<Cache>() {}.type

    /**
     * A missing key gives null from getString, which Gson turns into a null Cache, while malformed
     * JSON makes fromJson throw.
     */
    fun get(context: Context, key: String) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(key, null).run {
                Gson().fromJson<Cache>(this, getTypeToken())
            }

    /**
     * When set is called, [Cache.createdTime] will also be updated.
     */
    fun set(context: Context, key: String, webApiInfo: Map<String, ApiVo>) {
        val cache = Gson().toJson(Cache(webApiInfo))
        try {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, cache).apply()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    fun remove(context: Context, key: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .apply()
    }

    /**
     * Removes the entries for every key, unlike remove.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }
}
