/*
 * Lists the languages an AI request can target. Each entry pairs the text sent in the request
 * variables with a string resource for its display title. AUTO is the only entry with an empty
 * value, so picking it sends "" instead of a language name.
 */
package com.zalvono.dsmail.net.request.ai

import androidx.annotation.StringRes
import com.zalvono.dsmail.R

enum class AILanguage(val value: String, @StringRes val titleResId: Int) {
    AUTO("", R.string.auto_detect),
    ENGLISH("English", R.string.lang_english),
    JAPANESE("Japanese", R.string.lang_japanese),
    GERMAN("German", R.string.lang_german),
    TRADITIONAL_CHINESE("Traditional Chinese", R.string.lang_traditional_chinese),
    SIMPLIFIED_CHINESE("Simplified Chinese", R.string.lang_simplified_chinese),
    FRENCH("French", R.string.lang_french),
    KOREAN("Korean", R.string.lang_korean),
    SPANISH("Spanish", R.string.lang_spanish),
    DUTCH("Dutch", R.string.lang_dutch),
    ITALIAN("Italian", R.string.lang_italian),
    RUSSIAN("Russian", R.string.lang_russian),
    POLISH("Polish", R.string.lang_polish),
    INDONESIAN("Indonesian", R.string.lang_indonesian),
    PORTUGUESE("Portuguese", R.string.lang_portuguese),
    THAI("Thai", R.string.lang_thai),
    VIETNAMESE("Vietnamese", R.string.lang_vietnamese),
    HINDI("Hindi", R.string.lang_hindi)
}
