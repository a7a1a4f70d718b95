/*
 * Entry point opened from a notification, which routes the user once the GDPR agreement is
 * confirmed. Each resume asks GDPRHelper to check the agreement, and the agreed callback decides
 * where to go next. A logged-in user goes to MainActivity with the launching intent's contents.
 * Otherwise a history record taken from the intent drives an immediate account switch, and without
 * one the splash screen is started.
 */
package com.zalvono.dsmail.activities

import android.content.Intent
import android.os.Bundle
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI
import com.zalvono.dsmail.util.GDPRUtil
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import javax.inject.Inject

class NotificationLaunchActivity : BaseActivity(), GDPRHelper.Callbacks {

    @Inject
    lateinit var loginManager: LoginManager
    @Inject
    lateinit var switchLoginHelperWithUI: SwitchLoginHelperWithUI

    override fun setupActivityComponent() {
        activityComponent.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, not only on first creation.
        GDPRHelper.checkAgreement(this, supportFragmentManager, null)
    }

    override fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?) {
        GDPRUtil.onGDPRAgreed(this, info)
        if (loginManager.isLogin) {
            navigateToMainActivity()
        } else {
            val historyRecord = LaunchUtils.getRecordForLogin(intent, this)
            if (historyRecord != null) {
                doLogin(historyRecord)
            } else {
                // No record found, launch splash to let user login manually
                launchSplash()
            }
        }
    }

    private fun navigateToMainActivity() {
        // Cloning keeps the notification intent's action and extras, and setClass retargets the
        // copy to MainActivity. A plain intent is used if the clone is not an Intent.
        val intent = (intent.clone() as? Intent)?.apply {
            this.setClass(this@NotificationLaunchActivity, MainActivity::class.java)
        } ?: Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Use history record to do login immediately.
     * */
    private fun doLogin(historyRecord: HistoryRecord) {
        // The account id extra is removed before the intent is handed to switchAccount.
        LaunchUtils.removeDsAccountId(intent)
        switchLoginHelperWithUI.switchAccount(historyRecord, intent, this)
    }

    private fun launchSplash() {
        // Finishing removes this activity from the back stack once the splash screen has started.
        startActivity(LaunchUtils.getLaunchIntent(this))
        finish()
    }
}
