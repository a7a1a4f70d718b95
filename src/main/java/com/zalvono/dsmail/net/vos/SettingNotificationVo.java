/*
 * Wraps the list of notification config items; getConfig returns it as stored, possibly null.
 */
package com.zalvono.dsmail.net.vos;

import java.util.List;

public class SettingNotificationVo {
    List<SettingNotificationConfigItemVo> config;

    public List<SettingNotificationConfigItemVo> getConfig() {
        return config;
    }
}
