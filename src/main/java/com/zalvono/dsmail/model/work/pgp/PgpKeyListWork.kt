/*
 * Requests the PGP key list from the server and hands it to the user's PgpKeyManager, with every
 * returned key wrapped as a PgpKeyInfo before the whole list is set.
 */
package com.zalvono.dsmail.model.work.pgp

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.pgp.PgpKeyManager
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiPgpKey
import com.zalvono.dsmail.net.vos.response.PgpKeyListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PgpKeyListWork constructor(workEnvironment: WorkEnvironment) :
    BaseMailClientApiRequestWork<Unit, PgpKeyListResponseVo>(workEnvironment) {
    /**
     * Resolved once when the work is built; when there is no user component it is null and the
     * keys from the response are dropped.
     */
    private val pgpKeyManager: PgpKeyManager? = App.getInstance().userComponent?.pgpKeyManager()

    override fun onPrepareRequestCall(): ApiRequestCall<PgpKeyListResponseVo> =
        ApiPgpKey().setAsList()

    override fun onHandleResponse(responseVo: PgpKeyListResponseVo) {
        super.onHandleResponse(responseVo)
        // The base handler runs first, then the mapped list replaces the manager's keys.
        with(responseVo.keys.map { PgpKeyInfo(it) }) {
            pgpKeyManager?.setKeys(this)
        }
    }
}
