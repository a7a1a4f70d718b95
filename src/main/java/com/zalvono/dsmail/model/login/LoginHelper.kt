/*
 * Mail-app login helper: init checks push availability, stops the push service when no push record
 * exists, and resets the login manager. Each login click resets the manager, sets the connection
 * and starts an attempt, and a failure resets the manager again before the base class completes
 * the attempt.
 */
package com.zalvono.dsmail.model.login

import android.content.Context

import com.zalvono.dsmail.R
import com.zalvono.dsmail.injection.qualifier.ApplicationContext
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.pushutil.common.PushUtil
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

import javax.inject.Inject

class LoginHelper @Inject constructor() : BaseLoginHelper(){

    @Inject
    @ApplicationContext
    lateinit var mApplicationContext: Context


    fun init() {
        PushUtil.checkPushServiceAvailable(mActivity)
        // The push service is stopped only when no push record is stored at all.
        if (!PushRecordHelper.isWithAnyRecord()) {
            PushUtil.stopPushService(mApplicationContext)
        }
        mLoginManager.reset()
    }

    fun onClickLogin(loginData: LoginData) {
        // Builds a mail-service history record from the typed login data.
        val record = HistoryRecord(loginData, LoginCommon.SynoService.MAIL)
        mLoginManager.reset()
        setupConnectData(record)
        startLogin(record)
    }

    /**
     * Form of the older login screens, which hand over the record they built.
     */
    fun onClickLogin(record: HistoryRecord, activity: IfLoginActivity) {
        // The activity parameter is not used here.
        mLoginManager.reset()
        setupConnectData(record)
        startLogin(record)
    }

    val appLogoDrawable: Int
        get() = R.drawable.icn_login_mailplus

    /**
     * A login screen that works with this helper; it answers the GDPR agreement check.
     */
    interface IfLoginActivity : GDPRHelper.Callbacks

    /**
     * The reset runs before the base class completes the attempt.
     */
    override fun onLoginFailed() {
        mLoginManager.reset()
        super.onLoginFailed()
    }
}
