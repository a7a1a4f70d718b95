/*
 * Recovers the connection for a history record by reusing stored cookie data when some exists, and
 * falls back to the base class's recovery otherwise. On the cookie path, the base URL is taken
 * from the cookie origin and the app cookie jar is initialized. The callback is then asked to run
 * its query step. When the callback calls proceed, the cookies are saved into the jar and the
 * callback's auth step is called with the stored sid. Each step waits for the callback to call
 * proceed or cancel on the FlowController it receives, and cancel always ends in onCancel.
 */
package com.zalvono.sylibx.switchaccount.core.manager

import android.content.Context
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import kotlinx.coroutines.CoroutineScope

class MultipleLoginRecoverConnectionManager(
    val mCallBack: CallBack,
    context: Context,
    coroutineScope: CoroutineScope
) : RecoverConnectionManager(mCallBack, context, coroutineScope) {
    private val mCookieManager = CookieManager.getInstance(context)

    override fun recoverConnection(record: HistoryRecord) {
        val systemConnectionInfo = LoginData.fromRecord(record)
        // The lookup here uses the LoginData built from the record. A null result sends the record
        // to the base class's recovery.
        val cookieData = mCookieManager.getCookieData(systemConnectionInfo)
        if (cookieData != null) {
            systemConnectionInfo.baseUrl = cookieData.originUrl
            // The jar is only initialized here. The cookies are written into it later, once the
            // query step has proceeded.
            initAppCookieJar()
            onQueryAllWithConnection(systemConnectionInfo, cookieData)
        } else {
            super.recoverConnection(record)
        }
    }

    private fun onQueryAllWithConnection(loginData: LoginData, cookieData: CookieData) {
        mCallBack.onQueryAllWithConnection(loginData, object : FlowController {
            override fun proceed() {
                onAuthWithConnection(loginData, cookieData)
            }

            override fun cancel() {
                mCallBack.onCancel()
            }
        })
    }

    private fun onAuthWithConnection(loginData: LoginData, cookieData: CookieData) {
        saveCookiesIntoAppCookieJar(cookieData)
        mCallBack.onAuthWithConnection(cookieData.sidVo, loginData, object : FlowController {
            // Once auth proceeds, this class takes no further action.
            override fun proceed() {
            }

            override fun cancel() {
                mCallBack.onCancel()
            }
        })
    }

    /**
     * Adds the two cookie-path steps to the base callback. Each step must call proceed or cancel
     * on its controller to continue or stop the flow.
     */
    interface CallBack : RecoverConnectionManager.CallBack {
        fun onQueryAllWithConnection(loginData: LoginData, controller: FlowController)

        fun onAuthWithConnection(sidVo: LoginResponseVo.SidVo, loginData: LoginData, controller: FlowController)
    }
}
