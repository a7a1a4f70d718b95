/*
 * Holds a date range read from JSON through Gson, using hyphenated keys; absent keys keep these
 * defaults.
 */
package com.zalvono.dsmail.model.editor

import com.google.gson.annotations.SerializedName

class DateVo {
    @SerializedName("date-start")
    var dataStart : String? = null

    @SerializedName("date-end")
    var dataEnd : String? = null

    @SerializedName("is-time-defined")
    var isTimeDefined = false

    @SerializedName("use-default-date")
    var useDefaultDate = false
}
