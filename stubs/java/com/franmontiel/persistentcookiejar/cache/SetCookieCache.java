/*
 * Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar), which
 * no registry here serves: only the members that the app calls.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        // Leaves out hostOnly, which the library's cookie identity includes, so cookies differing
        // only there replace each other.
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
