/*
 * Holds an event location as read by Gson: address, name, place id, map type and a GPS pair, plus
 * map URL prefixes.
 */
package com.zalvono.dsmail.model.calendar.data

import com.google.gson.annotations.SerializedName

data class CalendarEventLocation(
        @SerializedName("map_type") val mapType: String = "",
        val address: String = "",
        val gps: GPS = GPS(),
        val name: String = "",
        @SerializedName("place_id") val placeId: String = ""
) {
    companion object {
        const val GOOGLE_MAP_URL = "http://maps.google.com/maps?q=loc:"

        const val BAIDU_MAP_URL = "baidumap://map/direction?destination="

        const val TYPE_BAIDU = "baidu"
    }

    data class GPS(val lat: Double = -1.0, val lng: Double = -1.0) {
        fun isValid(): Boolean {
            // -1.0 is the default for a missing coordinate. A point whose latitude or longitude is
            // exactly -1.0 also counts as invalid.
            return lat != -1.0 && lng != -1.0
        }
    }
}
