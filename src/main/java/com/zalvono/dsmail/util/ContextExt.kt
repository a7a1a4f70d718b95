/*
 * Fills numbered placeholders such as {0} in a string resource, using either other string
 * resources or plain strings.
 */
package com.zalvono.dsmail.util

import android.content.Context
import androidx.annotation.StringRes

fun Context.getReplacedString(
    @StringRes resId: Int,
    @StringRes vararg replacements: Int
): String {

    var text = getString(resId)
    // Each {index} is replaced everywhere it appears, so "Move {0} to {1}" with "mail" and "Inbox"
    // gives "Move mail to Inbox".
    for ((index, paramId) in replacements.withIndex()) {
        val replacement = getString(paramId)
        text = text.replace("{$index}", replacement)
    }
    return text
}
fun Context.getReplacedString(
    @StringRes resId: Int,
    vararg replacements: String
): String {
    var text = getString(resId)
    for ((index, replacement) in replacements.withIndex()) {
        text = text.replace("{$index}", replacement)
    }
    return text
}
