package com.zalvono.sylibx.switchaccount.core.history.util

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * JSON form of the history data carried in broadcast extras.
 */
object DataParser {

    /**
     * Reads the extra under key as JSON of type clazz. A missing extra or malformed JSON gives null.
     */
    fun <T> parseData(intent: Intent, key: String, clazz: Class<T>): T? {
        val json = intent.getStringExtra(key) ?: return null
        return try {
            Gson().fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    fun getJsonString(data: Any?): String? {
        data ?: return null
        return Gson().toJson(data)
    }
}
