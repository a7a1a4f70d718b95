/*
 * Sends a list of notification source configs to the server. Only when the server reports success
 * does it apply the same list to the locally kept new-mail source config used for unread counts.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSettingNotification
import com.zalvono.dsmail.providers.UnreadCountUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class SettingNotificationSetWork(
    workEnvironment: WorkEnvironment,
    private val dataSourceConfigItemList: List<DataSourceConfigItem>
) :
    BaseMailClientApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiSettingNotification().setAsSet(dataSourceConfigItemList)
    }

    override fun onHandleResponse(responseVo: BasicResponseVo) {
        super.onHandleResponse(responseVo)
        // On failure the local config is left as it was, so local state changes only after the
        // server accepts the list.
        if (responseVo.isSuccess) {
            UnreadCountUtils.updateNewMailSourceConfig(
                workEnvironment,
                dataSourceConfigItemList
            )
        }
    }

}
