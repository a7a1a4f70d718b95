/*
 * Fetches the notification settings list and turns each entry into a DataSourceConfigItem. The
 * items are condensed into a NewMailSourceConfig, which is saved for unread-count use and also
 * returned as this work's result. The field starts as an empty config and is replaced only inside
 * onHandleResponse. onSetResult hands over whatever value the field holds at that point.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigUtil
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSettingNotification
import com.zalvono.dsmail.net.vos.response.SettingNotificationListResponseVo
import com.zalvono.dsmail.providers.UnreadCountUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class SettingNotificationListWork(workEnvironment: WorkEnvironment) :
    BaseMailClientApiRequestWork<NewMailSourceConfig, SettingNotificationListResponseVo>(
        workEnvironment
    ) {

    private var newMailSourceConfig = NewMailSourceConfig()

    override fun onPrepareRequestCall(): ApiRequestCall<SettingNotificationListResponseVo> {
        return ApiSettingNotification().setAsList()
    }

    override fun onHandleResponse(responseVo: SettingNotificationListResponseVo) {
        super.onHandleResponse(responseVo)
        // Both !! assertions throw if the list or any entry in it is null; no isSuccess check is
        // made before the list is read.
        val settingNotificationConfigList =
            responseVo.settingNotificationConfigList!!.map { settingNotificationConfig ->
                DataSourceConfigItem.getInstance(
                    settingNotificationConfig!!
                )
            }
        newMailSourceConfig =
            NewMailSourceConfigUtil.convertToNewMailSourceConfig(settingNotificationConfigList)
        // The same config instance is stored for unread counts and kept in the field for
        // onSetResult.
        UnreadCountUtils.setNewMailSourceConfig(workEnvironment, newMailSourceConfig)
    }

    override fun onSetResult(workStatusHandler: WorkStatusHandler<NewMailSourceConfig>) {
        super.onSetResult(workStatusHandler)
        workStatusHandler.setResult(this.newMailSourceConfig)
    }

}
