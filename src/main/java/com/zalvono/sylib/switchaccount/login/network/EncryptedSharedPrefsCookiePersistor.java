/*
 * Persists OkHttp cookies for a persistent cookie jar in private SharedPreferences and encrypts
 * each one with KsHelper. saveAll serializes each persistent cookie, encrypts it and stores the
 * encoded cipher text under a key built from scheme, domain, path and name. loadAll reverses this
 * for every stored entry, while removeAll deletes by the same key and clear deletes everything.
 * All writes go through apply, so they reach disk asynchronously.
 */
package com.zalvono.sylib.switchaccount.login.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class EncryptedSharedPrefsCookiePersistor implements CookiePersistor {

    private static final String SHARED_PREFERENCES_NAME = "MyEncryptedCookiePersistence";

    private SharedPreferences sharedPreferences;
    private KsHelper mKsHelper;

    public EncryptedSharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mKsHelper = KsHelper.get(context);
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Cookie cookie : cookies) {
            // Session cookies are never written here.
            if (cookie.persistent()) {
                String value = new SerializableCookie().encode(cookie);
                KsCipherData ksCipherData = mKsHelper.encrypt(value);
                // If encryption returns null, null is what gets stored under the cookie's key.
                value = ksCipherData != null ? ksCipherData.getEncoded() : null;
                editor.putString(createCookieKey(cookie), value);
            }
        }

        editor.apply();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();

        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // Every stored value is read as an encoded cipher string, and entries that do not
            // decrypt to text are skipped.
            String encryptedCookieEncoded = (String) entry.getValue();
            String serializedCookie = mKsHelper.decryptAsString(KsCipherData.fromEncoded(encryptedCookieEncoded));
            if (serializedCookie == null) {
                continue;
            }
            if (serializedCookie.length() % 2 != 0) { // hex's length must be even number
                // For example, a decrypted string of 7 characters becomes 8 characters with a
                // leading zero before decoding.
                serializedCookie = "0" + serializedCookie;
            }
            Cookie cookie = new SerializableCookie().decode(serializedCookie);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }

        return cookies;
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(createCookieKey(cookie));
        }
        editor.apply();
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void clear() {
        sharedPreferences.edit()
                .clear()
                .apply();
    }
}
