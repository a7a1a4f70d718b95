/*
 * Carries one calendar contact decoded by Gson, with snake_case JSON keys mapped onto the Kotlin
 * property names.
 */
package com.zalvono.dsmail.net.vos.member.calendar

import com.google.gson.annotations.SerializedName

data class CalendarContactVo(
    @SerializedName("user_name")
    val userName: String = "",
    @SerializedName("display_name")
    val displayName: String = "",
    val email: String = "",
    @SerializedName("is_real_email")
    val isRealEmail: Boolean = false,
    private val type: String = "",
)
