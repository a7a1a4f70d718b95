package com.zalvono.sylibx.switchaccount.webapi.extension

import okhttp3.Cookie

/*
 * Copy a cookie and replace the host to given host.
 */
fun Cookie.copy(host: String): Cookie {
    // Only the domain changes; domain() also makes the copy match subdomains of host.
    val builder = Cookie.Builder()
        .domain(host)
        .expiresAt(expiresAt)
        .name(name)
        .path(path)
        .value(value)

    if (secure) builder.secure()
    if (httpOnly) builder.httpOnly()

    return builder.build()
}
