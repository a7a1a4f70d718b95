/*
 * Links an event to an app and a message id; the one-argument constructor fills in the mail client
 * app name.
 */
package com.zalvono.dsmail.model.calendar.data

import com.google.gson.annotations.SerializedName

data class CalendarEventSynoAppUrl(
        val app: String = "",
        @SerializedName("msg_id") val messageId: String = "") {
    constructor(messageId: String): this("SYNO.SDS.MailClient.Application", messageId)
}
