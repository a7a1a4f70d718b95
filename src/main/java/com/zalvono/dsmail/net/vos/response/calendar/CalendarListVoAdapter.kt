/*
 * Reads the calendar list payload into CalendarListVo. Three shapes are accepted: a bare JSON
 * array, an object whose single key holds that array, or any other value, which becomes an empty
 * list. Writing emits nothing, so the adapter only serves reading.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.net.vos.response.calendar.CalendarListResponseVo.CalendarListVo

class CalendarListVoAdapter : TypeAdapter<CalendarListVo>() {

    override fun write(out: JsonWriter?, value: CalendarListVo?) {
        //Do nothing.
    }

    override fun read(jsonReader: JsonReader): CalendarListVo {
        val calendarListType = object : TypeToken<List<CalendarItem>>() {}.type
        // A fresh plain Gson instance, so the items are read by default reflection without any
        // adapters registered on the outer Gson.
        val gson = Gson()

        // The list arrives either as a bare array or wrapped in a single-key object
        return when (jsonReader.peek()) {
            JsonToken.BEGIN_ARRAY -> {
                val list = gson.fromJson<List<CalendarItem>>(jsonReader, calendarListType)
                CalendarListVo(list!!)
            }
            JsonToken.BEGIN_OBJECT -> {
                jsonReader.beginObject()
                // The key name is read and discarded, so {"x":[...]} and {"y":[...]} both work. A
                // second key would make endObject fail.
                jsonReader.nextName()
                val list = gson.fromJson<List<CalendarItem>>(jsonReader, calendarListType)
                jsonReader.endObject()
                CalendarListVo(list!!)
            }
            else -> {
                // Consumes the whole value, for example null or a string, so the reader is left
                // after this field.
                jsonReader.skipValue()
                CalendarListVo(emptyList())
            }
        }
    }
}
