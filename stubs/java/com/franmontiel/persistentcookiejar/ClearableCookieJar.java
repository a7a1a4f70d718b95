/*
 * Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar), which
 * no registry here serves: only the members that the app calls.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/** A cookie jar that can drop its session cookies, or all of its cookies. */
public interface ClearableCookieJar extends CookieJar {
    void clearSession();

    void clear();
}
