package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of SYNO.Personal.Notification.Settings get: the notification settings of a package, as
 * the server keeps them.
 */
public class PersonalNotificationSettingsVo extends BasicResponseVo {
    @SerializedName("data")
    private JsonObject data;

    public JsonObject getData() {
        return data != null ? data : new JsonObject();
    }
}
