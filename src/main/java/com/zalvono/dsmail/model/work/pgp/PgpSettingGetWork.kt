/*
 * Reads the server's PGP setting and records on the account manager whether the server has PGP
 * enabled, so other code can read that flag through StatusManager.
 */
package com.zalvono.dsmail.model.work.pgp

import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSettingPgp
import com.zalvono.dsmail.net.vos.response.SettingPgpGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PgpSettingGetWork constructor(workEnvironment: WorkEnvironment) :
    BaseMailClientApiRequestWork<Unit, SettingPgpGetResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<SettingPgpGetResponseVo> =
        ApiSettingPgp().setAsGet()

    override fun onHandleResponse(responseVo: SettingPgpGetResponseVo) {
        // Base handling runs first; the flag is then overwritten with the server value on every
        // response handled here.
        super.onHandleResponse(responseVo)
        StatusManager.getAccountManagerInstance().isServerEnablePgp = responseVo.isEnablePgp
    }

}
