/*
 * Runs one query on the given uri with a caller-supplied selection and arguments, and feeds each
 * row to a VersionInfoCursorMapper over the shared map. Repeated calls keep filling the same map,
 * so VersionInfo entries accumulate across calls rather than being reset.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.Context
import android.net.Uri

import com.zalvono.dsmail.providers.calendar.CalendarEventUtils.VersionInfo
import com.zalvono.dsmail.providers.common.CommonDbUtil

internal class VersionInfoQuery(
    private val context: Context,
    private val uri: Uri,
    private val projection: Array<String>,
    private val map: HashMap<Long, VersionInfo>
) : (String, Array<String>) -> Unit {

    override fun invoke(selections: String, args: Array<String>) {
        CommonDbUtil.queryDataList(
            context = context,
            uri = uri,
            projection = projection,
            selection = selections,
            selectionArgs = args,
            convertCursorToData = VersionInfoCursorMapper(map)
        )
    }
}
