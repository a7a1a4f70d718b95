/*
 * Response body for the important-mail setting; isAdminEnableImportantMail reads the admin_enable
 * flag from the nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class SettingImportantMailResponseVo extends BasicResponseVo {

    private SettingImportantMailVo data;

    public boolean isAdminEnableImportantMail() {
        return data.admin_enable;
    }

    private static class SettingImportantMailVo {
        private boolean admin_enable = false;
    }
}
