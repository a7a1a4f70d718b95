/*
 * Holds one login's origin and real URLs, its cookies and session value from the login response.
 * Validity depends only on a cookie named "id" and its expiry time.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.model;

import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieData {
    private static final String ID = "id";

    private HttpUrl originUrl;
    private HttpUrl realUrl;
    private ArrayList<Cookie> cookies;
    private LoginResponseVo.SidVo sidVo;

    public CookieData(
            HttpUrl originUrl, HttpUrl realUrl,
            List<Cookie> cookies, LoginResponseVo.SidVo sidVo) {
        this.originUrl = originUrl;
        this.realUrl = realUrl;
        // Copies the list into a new ArrayList, so later changes to the caller's list do not reach
        // this object; a null list throws NullPointerException here.
        this.cookies = new ArrayList<Cookie>(cookies);
        this.sidVo = sidVo;
    }

    public HttpUrl getOriginUrl() {
        return originUrl;
    }

    public HttpUrl getRealUrl() {
        return realUrl;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect the validity checks.
     */
    public ArrayList<Cookie> getCookies() {
        return cookies;
    }

    public LoginResponseVo.SidVo getSidVo() {
        return sidVo;
    }

    /**
     * Cookies are invalid when there are none, or when the "id" cookie is missing or expired.
     */
    public boolean isCookiesInValid() {
        if (cookies.isEmpty()) {
            return true;
        }

        Cookie c = this.getIDCookie();
        return null == c || isCookieExpired(c);
    }

    /**
     * Returns the first cookie whose name equals "id" exactly, case-sensitive, or null if there is
     * none.
     */
    public Cookie getIDCookie() {
        for (Cookie cookie : cookies) {
            if (ID.equals(cookie.name())) {
                return cookie;
            }
        }
        return null;
    }

    private boolean isCookieExpired(Cookie cookie) {
        // expiresAt is in epoch milliseconds, so a cookie that expires at this exact moment
        // already counts as expired.
        return cookie.expiresAt() <= System.currentTimeMillis();
    }
}
