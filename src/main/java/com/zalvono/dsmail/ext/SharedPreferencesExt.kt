/*
 * Stores a list in shared preferences as one Gson JSON string and reads it back, giving an empty
 * list when the key has no value.
 */
package com.zalvono.dsmail.ext

import android.content.SharedPreferences
import com.google.gson.Gson
import com.zalvono.dsmail.model.data.DataUtilities

fun <T> SharedPreferences.Editor.putList(key: String, value: List<T>): SharedPreferences.Editor
    = this.putString(key, Gson().toJson(value))

fun <T> SharedPreferences.getList(key: String, clazz: Class<T>): List<T>
    = getString(key, null)?.let {
        // The class is passed on so the parser knows the element type of the stored list.
        DataUtilities.parseJsonOfList(Gson(), it, clazz)
    } ?: listOf()
