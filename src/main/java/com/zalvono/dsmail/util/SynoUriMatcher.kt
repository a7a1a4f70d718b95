package com.zalvono.dsmail.util

import android.content.UriMatcher
import android.net.Uri

/**
 * The content providers' URI routing table: the platform UriMatcher (# matches one all-digit
 * segment, * any one segment), with the code given for URIs that match no pattern. A # segment
 * also takes a negative number, as the predefined mailboxes (-1..-7) have.
 */
class SynoUriMatcher(code: Int) : UriMatcher(code) {
    override fun match(uri: Uri): Int {
        val segments = uri.pathSegments.map { if (it.matches(NEGATIVE_NUMBER)) it.substring(1) else it }
        return super.match(if (segments == uri.pathSegments) uri else uri.buildUpon().path(segments.joinToString("/")).build())
    }

    private companion object {
        val NEGATIVE_NUMBER = Regex("-\\d+")
    }
}
