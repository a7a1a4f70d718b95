/*
 * Gives each notification kind its group-key prefix and package name.
 */
package com.zalvono.dsmail.model.notification

enum class NotificationType(val groupKeyPrefix: String, val packageName: String) {
    MAIL("com.zalvono.dsmail.group", "MailClient"),
    CALENDAR("com.zalvono.dsmail.calendar.group", "Calendar"),
}
