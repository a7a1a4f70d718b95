package com.zalvono.dsmail.model.login

import android.content.Context

import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

import javax.inject.Inject

class LoginHelper @Inject constructor() : BaseLoginHelper(){

    @Inject
    @ApplicationContext
    lateinit var mApplicationContext: Context


    /**
     * Stops the push service when no push record exists, then clears login state left from
     * earlier.
     */
    fun init() {
        PushUtil.checkPushServiceAvailable(mActivity)
        if (!PushRecordHelper.isWithAnyRecord()) {
            PushUtil.stopPushService(mApplicationContext)
        }
        mLoginManager.reset()
    }

    /**
     * Reset comes first so connection data from an earlier attempt is not carried into this one.
     */
    fun onClickLogin(loginData: LoginData) {
        val record = HistoryRecord(loginData, LoginCommon.SynoService.MAIL)
        mLoginManager.reset()
        setupConnectData(record)
        startLogin(record)
    }

    /**
     * Login state is reset before the subject completes and its subscribers abort pending work.
     */
    override fun onLoginFailed() {
        mLoginManager.reset()
        super.onLoginFailed()
    }
}
