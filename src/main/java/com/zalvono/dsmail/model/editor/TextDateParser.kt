/*
 * Turns free text such as a mail subject into a SimpleDateEvent by running a JavaScript date
 * parser in a hidden WebView. createDateEvent strips leading Re:/Fwd: prefixes and loads the
 * bundled page; once the page finishes loading it calls parseDate, which evaluates parseDateByText
 * on the escaped input and maps the JSON it returns to a ParseDateResult through DateVo. A null
 * context, empty text or a failed parse each fall back to an event at the current time.
 */
package com.zalvono.dsmail.model.editor

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.time.DateUtilities
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlin.jvm.JvmStatic

object TextDateParser {
    private const val TAG = "TextDateParser"

    const val URL = "file:///android_asset/mailbrowser/parse_date.html"
    private const val PARSE_DATE_COMMAND = "javascript:parseDateByText('%s')"

    private val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME
    /**
     * Matches one or more leading "Re: " or "Fwd: " tokens, case-sensitively, so "Re: Fwd: Lunch"
     * becomes "Lunch".
     */
    private const val PATTERN_FOR_RE_FWD = "^((Re|Fwd): )+"

    private val gson = Gson()

    interface SimpleDateEventCallback {
        fun onDateEvent(simpleDateEvent: SimpleDateEvent)
    }

    /**
     * Get a SimpleDateEvent for HtmlEditorForm. Return date event by today when context is null or input is empty.
     */
    @JvmStatic
    fun createDateEvent(context: Context?, input: String?, callback: SimpleDateEventCallback) {
        val inputWithoutPrefix = input?.replaceFirst(PATTERN_FOR_RE_FWD.toRegex(), "") ?: ""
        when (context == null || inputWithoutPrefix.isEmpty()) {
            true -> createDateEventByNow(inputWithoutPrefix, callback)
            else -> {
                // A new WebView is made for each call and destroyed in the parse callback after
                // the event is delivered.
                val webView = WebView(context)
                webView.settings.javaScriptEnabled = true
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // The page parses the full input, prefixes included, while the event is
                        // built from the stripped text.
                        parseDate(webView, input) {
                            it?.run {
                                val dateEvent = SimpleDateEvent(inputWithoutPrefix, isAllDay, dateStart, dateEnd)
                                callback.onDateEvent(dateEvent)
                            } ?: createDateEventByNow(inputWithoutPrefix, callback).also {
                                LogUtil.e(TAG, "Failed to parse date from input: $input")
                            }

                            webView.removeAllViews()
                            webView.destroy()
                        }
                    }
                }
                webView.loadUrl(URL)
            }
        }
    }

    /**
     * Get a ParseDateResult from webview. Return null when web page format is wrong or failed to parse.
     */
    fun parseDate(webView: WebView?, input: String?, callback: (ParseDateResult?) -> Unit) {
        // The input is JSON-escaped without its outer quotes and put inside the single-quoted
        // literal; a null input stays null, so String.format writes null into the literal.
        webView?.evaluateJavascript(String.format(PARSE_DATE_COMMAND, escapeForJsString(input))) {
            val result: ParseDateResult? = gson.fromJson(it, DateVo::class.java)?.let { ParseDateResult(it) }
            callback(result)
        }
    }

    // Escapes the value so it can be placed inside a single-quoted JavaScript string literal
    private fun escapeForJsString(value: String?): String? =
            value?.let { gson.toJson(it).let { json -> json.substring(1, json.length - 1) } }

    private fun createDateEventByNow(inputWithoutPrefix: String, callback: SimpleDateEventCallback) {
        val date = DateUtilities.currentDateWithoutMinutes
        // The fallback event is not all-day and has no end.
        val simpleDateEvent = SimpleDateEvent(inputWithoutPrefix, false, date, null)
        callback.onDateEvent(simpleDateEvent)
    }

    /**
     * `date that follows the ISO-8601 standard` to Java Date
     */
    fun getDate(string: String?): Date? {
        val instant: Instant
        // Any failure, including a null string or text with no offset or zone, which cannot form
        // an Instant, returns null.
        return try {
            instant = Instant.from(dateTimeFormatter.parse(string))
            Date.from(instant)
        } catch (e: Exception) {
            null
        }
    }
}
