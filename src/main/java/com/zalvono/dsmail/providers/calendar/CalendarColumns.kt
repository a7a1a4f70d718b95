/*
 * Names the columns of the calendars table and builds its content URIs under the message
 * provider's authority: one URI for the whole table and one per calendar, keyed by its id.
 */
package com.zalvono.dsmail.providers.calendar

import android.net.Uri

import com.zalvono.dsmail.util.LogUtil

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

object CalendarColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", *arrayOf<Any>(AUTHORITY, "calendars")))
    private val LOG_TAG = CalendarColumns::class.java.simpleName

    const val CAL_ID = "cal_id"
    const val ORIGINAL_CAL_ID = "original_cal_id"
    const val DISPLAY_NAME = "display_name"
    const val COLOR = "color"
    const val IS_HIDDEN_IN_CAL = "is_hidden_in_cal"
    const val IS_HIDDEN_IN_LIST = "is_hidden_in_list"
    const val IS_NOTIFY_ENABLED = "is_notify_enabled"
    const val IS_DEFAULT = "is_default"
    const val PRIVILEGE = "privilege"

    /**
     * Uses the singular segment "calendar" and URL-encodes the id as UTF-8, so "a b/c" becomes
     * "a+b%2Fc" and cannot split the path; if encoding throws, the raw id is used and an error is
     * logged.
     */
    fun getContentUri(originalId: String): Uri {
        var encodedId = originalId
        try {
            encodedId = URLEncoder.encode(originalId, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(LOG_TAG, "getContentUri: UnsupportedEncodingException")
        }
        val uriStr = String.format(Locale.ENGLISH, "content://%s/%s/%s", AUTHORITY, "calendar", encodedId)
        return Uri.parse(uriStr)
    }
}
