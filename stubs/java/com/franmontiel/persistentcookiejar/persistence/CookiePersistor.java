/*
 * Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar), which
 * no registry here serves: only the members that the app calls.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/** Where a jar keeps its persistent cookies between runs. */
public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
