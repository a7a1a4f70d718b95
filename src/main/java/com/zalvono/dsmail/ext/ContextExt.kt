package com.zalvono.dsmail.ext

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.util.Locale

/** Replace with '%s' (String.format). Use '{index}' instead.
 *  Each '{index}' is replaced by the string resource at that index of [replacements].
 */
fun Context.getReplacedString(@StringRes resId: Int, vararg replacements: Int) : String {
    // Placeholders are replaced in index order, so a replacement that contains '{1}' is itself
    // replaced by the next one.
    var text = getString(resId)
    replacements.forEachIndexed { i, resId ->
        text = text.replace("{$i}", getString(resId))
    }
    return text
}

/** Replace with '%s' (String.format). Use '{index}' instead.
 *  Each '{index}' is replaced by the string at that index of [replacements].
 */
fun Context.getReplacedString(@StringRes resId: Int, vararg replacements: String) : String {
    var text = getString(resId)
    replacements.forEachIndexed { i, s ->
        text = text.replace("{$i}", s)
    }
    return text
}

fun Context.getQuantityString(@PluralsRes resId: Int, quantity: Int, vararg replacements: String): String {
    // The quantity only picks the plural form. It is not substituted unless passed as a
    // replacement.
    var text = resources.getQuantityText(resId, quantity).toString()
    replacements.forEachIndexed { i, s ->
        text = text.replace("{$i}", s)
    }
    return text
}

fun Context.getStringByLocale(@StringRes resId: Int, locale: Locale): String {
    // Works on a copy so this context's own configuration and locale stay unchanged.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return ContextWrapper(this).createConfigurationContext(configuration).getString(resId)
}
