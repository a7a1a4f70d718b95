/*
 * Switches to the account in a history record by reusing stored cookie data when the lookup finds
 * some, and falls back to the base class's recovery otherwise. On the cookie path, the base URL
 * comes from the cookie origin, the app cookie jar is initialized, and the callback's query step
 * runs first. When that step proceeds and isCurrentLogin is true, the callback's
 * doTaskBeforeSwitchAccount must proceed before the cookies are saved and the auth step runs. If
 * that later auth step is cancelled, the callback is also asked to show the current-is-leaved
 * alert dialog. Without a current login, the cookies are saved and auth is called directly, and a
 * cancel only reports onCancel.
 */
package com.zalvono.sylibx.switchaccount.core.manager

import android.content.Context
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import kotlinx.coroutines.CoroutineScope

class MultipleLoginSwitchAccountManager(
    private val mCallBack: CallBack,
    context: Context,
    coroutineScope: CoroutineScope
) : SwitchAccountManager(mCallBack, context, coroutineScope) {
    private val mCookieManager = CookieManager.getInstance(context)

    override fun recoverConnection(record: HistoryRecord) {
        val target = LoginData.fromRecord(record)
        // Unlike the recover manager, this lookup is keyed by the record itself rather than by the
        // LoginData.
        val cookieData = mCookieManager.getCookieData(record)
        if (cookieData != null) {
            target.baseUrl = cookieData.originUrl
            initAppCookieJar()
            onQueryAllWithConnection(target, cookieData)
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
        // isCurrentLogin comes from the base class and chooses between running the pre-switch task
        // first or authenticating at once.
        if (isCurrentLogin()) {
            mCallBack.doTaskBeforeSwitchAccount(object : FlowController {
                override fun proceed() {
                    onDoTaskBeforeSwitchAccountWithConnectionFinish(cookieData, loginData)
                }

                override fun cancel() {
                    mCallBack.onCancel()
                }
            })
        } else {
            // With no current login, there is no pre-switch task, so the cookies are saved and
            // auth starts immediately.
            saveCookiesIntoAppCookieJar(cookieData)
            mCallBack.onAuthWithConnection(cookieData.sidVo, loginData, object : FlowController {
                override fun proceed() {
                }

                override fun cancel() {
                    mCallBack.onCancel()
                }
            })
        }
    }

    private fun onDoTaskBeforeSwitchAccountWithConnectionFinish(cookieData: CookieData, loginData: LoginData) {
        // The cookies are saved only after the pre-switch task has proceeded. Cancelling that task
        // therefore leaves them unsaved.
        saveCookiesIntoAppCookieJar(cookieData)
        mCallBack.onAuthWithConnection(cookieData.sidVo, loginData, object : FlowController {
            override fun proceed() {
            }

            override fun cancel() {
                mCallBack.onCancel()
                // On this path, the pre-switch task has already run, so a cancel reports onCancel
                // and then asks for the leave alert dialog, in that order.
                mCallBack.doShowCurrentIsLeavedAlertDialog()
            }
        })
    }

    /**
     * Same two cookie-path steps as the recover manager's callback, added on top of
     * SwitchAccountManager.CallBack.
     */
    interface CallBack : SwitchAccountManager.CallBack {
        fun onQueryAllWithConnection(loginData: LoginData, controller: FlowController)

        fun onAuthWithConnection(sidVo: LoginResponseVo.SidVo, loginData: LoginData, controller: FlowController)
    }
}
