package com.zalvono.sylib.syapi.webapi.data;

import com.google.gson.JsonObject;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;

/**
 * The notification settings of a package as read from the server; a set request sends them back
 * whole, with the changed value.
 */
public class PersonalNotificationSettings {
    private final JsonObject mSettings;

    public PersonalNotificationSettings(PersonalNotificationSettingsVo vo) {
        mSettings = vo.getData().deepCopy();
    }

    public JsonObject getSettings() {
        return mSettings.deepCopy();
    }
}
