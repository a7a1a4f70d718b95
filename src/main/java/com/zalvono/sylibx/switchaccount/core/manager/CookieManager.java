/*
 * Keeps one in-memory map from a connection key to its saved cookies and session data. The map is
 * loaded once when the singleton is created and rewritten in full as encrypted JSON into a private
 * preferences file after each change. Keys are the hashCode of a HistoryRecord built from the
 * typed address, account and HTTPS flag, with the other fields null, so writers and readers must
 * supply matching values. Lookups return an entry only while it still holds an ID cookie, and
 * removal strips just that cookie.
 */
package com.zalvono.sylibx.switchaccount.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;
import com.zalvono.sylibx.switchaccount.core.history.model.ConnectionInfoProvider;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * CookieManager records the cookies of a connection when it succeeds, keyed by
 * address, account and protocol, and keeps them encrypted in shared preferences
 * so they can be restored later.
 */
public class CookieManager {

    private static final String PREF_NAME = "synoCookies.pref";
    private static final String KEY = "mycookies";

    private SharedPreferences mPref;
    private Map<Integer, CookieData> mAllCookieData;
    private KsHelper mKsHelper;

    private static CookieManager sInstance;

    /**
     * Synchronized so concurrent first calls share one instance; only the application context is
     * used, never the caller's.
     */
    public static synchronized CookieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieManager(context);
        }

        return sInstance;
    }

    private CookieManager(Context context) {
        Context appContext = context.getApplicationContext();
        mKsHelper = KsHelper.get(appContext);

        mPref = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Read once here; later changes to the preference file made elsewhere are not picked up.
        mAllCookieData = readFromPreference();
    }

    /**
     * Stores the jar's cookies for the real URL under the key for this address, account and
     * scheme, replacing any earlier entry. It returns without storing when the account or address
     * is empty, no base URL is set, or the jar has no cookies for that URL, and then any earlier
     * entry stays.
     */
    public void setCookieData(LoginData data, CookieJar cookieJar, LoginResponseVo.SidVo sidVo) {
        if (TextUtils.isEmpty(data.getAccount())
                || TextUtils.isEmpty(data.getUserInputAddress())
                || data.getBaseUrl() == null) {
            return;
        }

        HttpUrl baseUrl = data.getBaseUrl();
        // A QuickConnect-ID host is resolved first, so cookies are loaded for the resolved host
        // rather than for the ID.
        HttpUrl url = parseRealUrl(baseUrl);

        Integer key = new HistoryRecord(data.getUserInputAddress(), data.getAccount(), null,
                url.isHttps(), null)
                .hashCode();

        final List<Cookie> cookies = cookieJar.loadForRequest(url);
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        CookieData value = new CookieData(baseUrl, url, cookies, sidVo);

        mAllCookieData.put(key, value);
        saveToPreference();
    }

    /**
     * Drops only the ID cookie from the entry, keeps the rest, and persists the change. A record
     * with no entry or no cookie list is ignored; the key is the given record's own hashCode.
     */
    public void removeCookieData(HistoryRecord historyRecord) {
        Integer key = historyRecord.hashCode();
        CookieData value = mAllCookieData.get(key);
        if (value == null || value.getCookies() == null) {
            return;
        }
        Cookie idCookie = value.getIDCookie();
        value.getCookies().remove(idCookie);

        mAllCookieData.put(key, value);
        saveToPreference();
    }

    public void removeCookieData(LoginData data) {
        // Prefers the base URL's scheme when one is set, falling back to the stored flag.
        boolean isHttps = data.getBaseUrl() != null ? data.getBaseUrl().isHttps() : data.isHttps();
        HistoryRecord record = new HistoryRecord(data.getUserInputAddress(), data.getAccount(),
                null, isHttps, null);
        removeCookieData(record);
    }

    public CookieData getCookieData(ConnectionInfoProvider connectionInfoProvider) {
        return getCookieDataInternal(connectionInfoProvider, false);
    }

    public CookieData getCookieDataExcludeID(ConnectionInfoProvider connectionInfoProvider) {
        return getCookieDataInternal(connectionInfoProvider, true);
    }

    /**
     * Returns null for an empty address or account, or when there is no entry or cookie list. With
     * isExcludeIDCookie, the ID cookie is removed from the returned data's list. Otherwise the
     * entry is returned only if it still has an ID cookie, so an entry after removeCookieData
     * counts as absent.
     */
    private CookieData getCookieDataInternal(ConnectionInfoProvider connectionInfoProvider,
                                             boolean isExcludeIDCookie) {
        if (TextUtils.isEmpty(connectionInfoProvider.getUserInputAddress())
                || TextUtils.isEmpty(connectionInfoProvider.getAccount())) {
            return null;
        }

        HistoryRecord historyRecord = new HistoryRecord(connectionInfoProvider.getUserInputAddress(), connectionInfoProvider.getAccount(),
                null, connectionInfoProvider.isHttps(), null);
        Integer key = historyRecord.hashCode();
        CookieData value = mAllCookieData.get(key);
        if (value == null || value.getCookies() == null) {
            return null;
        }
        Cookie idCookie = value.getIDCookie();

        if (isExcludeIDCookie) {
            value.getCookies().remove(idCookie);
            return value;
        } else {
            return idCookie != null ? value : null;
        }
    }

    /**
     * Only the host changes; scheme, port and path are kept, so the result's isHttps matches the
     * input.
     */
    public static HttpUrl parseRealUrl(HttpUrl baseUrl) {
        if (RelayUtil.isQuickConnectId(baseUrl.host())) {
            URL tmpUrl = RelayUtil.getRealURL(baseUrl.url(), baseUrl.isHttps());
            baseUrl = baseUrl.newBuilder().host(tmpUrl.getHost()).build();
        }
        return baseUrl;
    }

    /**
     * An absent preference, or any read, decrypt or parse failure, yields an empty map, so the
     * manager always starts with a usable map.
     */
    private Map<Integer, CookieData> readFromPreference() {
        Type type = new TypeToken<Map<Integer, CookieData>>() {
        }.getType();

        Map<Integer, CookieData> cookiesMap = null;

        try {
            String myCookiesJson = mPref.getString(KEY, "");
            KsCipherData cipherData = KsCipherData.fromEncoded(myCookiesJson);
            myCookiesJson = cipherData != null ? mKsHelper.decryptAsString(cipherData, "") : "";
            cookiesMap = new Gson().fromJson(myCookiesJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cookiesMap == null) {
            return new HashMap<>();
        }
        return cookiesMap;
    }

    /**
     * If encryption returns null, nothing is written and the previous stored value remains, while
     * the in-memory map keeps the change. apply writes asynchronously.
     */
    private void saveToPreference() {
        String myCookiesJson = new Gson().toJson(mAllCookieData);
        if (!TextUtils.isEmpty(myCookiesJson)) {
            KsCipherData data = mKsHelper.encrypt(myCookiesJson);
            myCookiesJson = data != null ? data.getEncoded() : null;
        }

        if (!TextUtils.isEmpty(myCookiesJson)) {
            mPref.edit().putString(KEY, myCookiesJson).apply();
        }
    }
}
