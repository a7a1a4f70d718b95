package com.zalvono.dsmail.util

import android.content.UriMatcher

/**
 * The content providers' URI routing table: the platform UriMatcher (# matches one all-digit
 * segment, * any one segment), with the code given for URIs that match no pattern.
 */
class SynoUriMatcher(code: Int) : UriMatcher(code)
