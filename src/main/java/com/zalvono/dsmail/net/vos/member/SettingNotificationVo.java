/*
 * Wraps the notification config item list, which is returned as held and is null if never set.
 */
package com.zalvono.dsmail.net.vos.member;

import java.util.List;

public class SettingNotificationVo {
    List<SettingNotificationConfigItemVo> config;

    public List<SettingNotificationConfigItemVo> getConfig() {
        return config;
    }
}
