/*
 * Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar), which
 * no registry here serves: only the members that the app calls.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/** The in-memory cookies of a jar; a new cookie replaces one with the same name, domain and path. */
public interface CookieCache extends Iterable<Cookie> {
    void addAll(Collection<Cookie> cookies);

    void clear();
}
