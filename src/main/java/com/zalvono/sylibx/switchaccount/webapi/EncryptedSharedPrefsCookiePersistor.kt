/*
 * Stores OkHttp cookies for PersistentCookieJar in a private SharedPreferences file, one entry per
 * cookie, each encoded by SerializableCookie and encrypted through KsHelper. Saving and removing
 * both key entries by createCookieKey, so a cookie with the same scheme, domain, path and name
 * replaces the earlier one. Loading decrypts and decodes every entry in the file.
 */
package com.zalvono.sylibx.switchaccount.webapi

import android.content.Context
import android.content.SharedPreferences
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie
import com.zalvono.sylib.security.KsHelper
import com.zalvono.sylib.security.data.KsCipherData
import okhttp3.Cookie

/**
 * Persist cookies in SharedPreferences by encrypted.
 */
class EncryptedSharedPrefsCookiePersistor
constructor(
    context: Context,
    private val mPreferenceName: String = DEFAULT_NAME
) : CookiePersistor {

    // Keeps the application context rather than the one passed in.
    private val mContext: Context = context.applicationContext
    private val mSharedPreferences: SharedPreferences by lazy {
        mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE)
    }
    // Used with !!, so saveAll and loadAll throw if KsHelper.get returned null.
    private val mKsHelper: KsHelper? = KsHelper.get(mContext)

    override fun saveAll(cookies: Collection<Cookie>) {
        val prefsWriter = mSharedPreferences.edit()
        for (cookie in cookies) {
            // Session cookies are never written.
            if (!cookie.persistent) continue
            prefsWriter.putString(createCookieKey(cookie), SerializableCookie().encode(cookie).let {
                // If encryption returns null, the value is null, and SharedPreferences treats
                // putString with null as removing the key.
                mKsHelper!!.encrypt(it)?.encoded
            })
        }
        prefsWriter.apply()
    }

    override fun loadAll(): List<Cookie> {
        val cookies = ArrayList<Cookie>()
        // Every value in the file is cast to String, and entries whose decryption yields null are
        // skipped.
        for ((_, value) in mSharedPreferences.all) {
            (value as String).let {
                mKsHelper!!.decryptAsString(KsCipherData.fromEncoded(it))
            }?.let {
                // Gives the decoder an even-length string, for example "abc" becomes "0abc".
                if (it.length % 2 != 0) "0${it}" else it
            }?.run {
                SerializableCookie().decode(this)
            }?.run {
                cookies.add(this)
            }
        }
        return cookies
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val prefsWriter = mSharedPreferences.edit()
        for (cookie in cookies) {
            prefsWriter.remove(createCookieKey(cookie))
        }
        prefsWriter.apply()
    }

    override fun clear() {
        mSharedPreferences.edit().clear().apply()
    }

    companion object {

        const val DEFAULT_NAME = "DefaultEncryptedCookiePersistence"

        fun createCookieKey(cookie: Cookie): String {
            return (if (cookie.secure) "https" else "http") + "://" +
                    cookie.domain + cookie.path + "|" + cookie.name
        }
    }
}
