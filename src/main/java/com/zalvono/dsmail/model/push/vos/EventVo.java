/*
 * Holds the event part of a push payload: account id, sending package and optional JSON content. A
 * missing package_name keeps the mail default, so such events are not calendar events.
 */
package com.zalvono.dsmail.model.push.vos;

import com.google.gson.JsonObject;
import com.zalvono.dsmail.model.notification.NotificationType;

import javax.annotation.Nullable;

public class EventVo {
    private String ds_id_account;
    private String package_name = NotificationType.MAIL.getPackageName();
    @Nullable
    private JsonObject content;

    public String getDsAccountId() {
        return ds_id_account;
    }

    public boolean isFromCalendar() {
        return NotificationType.CALENDAR.getPackageName().equals(package_name);
    }

    @Nullable
    public JsonObject getContent() {
        return content;
    }
}
