/*
 * Exposes the notification config items carried in the response's data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.SettingNotificationConfigItemVo;
import com.zalvono.dsmail.net.vos.member.SettingNotificationVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.List;

public class SettingNotificationListResponseVo extends BasicResponseVo {

    SettingNotificationVo data;

    /**
     * Delegates to data.getConfig() with no null check, so data must be set before this is called.
     */
    public List<SettingNotificationConfigItemVo> getSettingNotificationConfigList(){
        return data.getConfig();
    }
}
