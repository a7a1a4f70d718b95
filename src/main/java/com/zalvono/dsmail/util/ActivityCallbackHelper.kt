/*
 * Maps the abstract login, login portal, connection list and certificate screens to this app's
 * concrete activity subclasses. Code that only knows the abstract types can then get the real
 * classes. Each method returns one fixed class and keeps no state.
 */
package com.zalvono.dsmail.util

import com.zalvono.dsmail.activities.AllConnectionActivity
import com.zalvono.dsmail.activities.AppLoginActivity
import com.zalvono.dsmail.activities.CertificateManageActivity
import com.zalvono.dsmail.activities.LoginPortalActivity
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginPortalActivity
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity

class ActivityCallbackHelper : ActivityCallBack {

    companion object {

        private val instance: ActivityCallbackHelper by lazy { ActivityCallbackHelper() }

        /**
         * Hands out the lazily created single instance typed as the interface, so callers see only
         * the ActivityCallBack methods.
         */
        fun getInstance(): ActivityCallBack {
            return instance
        }
    }

    override fun getAllConnectionActivityClass(): Class<out AbstractAllConnectionActivity> {
        return AllConnectionActivity::class.java
    }

    override fun getCertificateManageActivityClass(): Class<out AbstractCertificateManageActivity> {
        return CertificateManageActivity::class.java
    }

    override fun getLoginActivityClass(): Class<out BaseLoginActivity> {
        return AppLoginActivity::class.java
    }

    override fun getLoginPortalActivityClass(): Class<out AbstractSwitchLoginPortalActivity> {
        return LoginPortalActivity::class.java
    }
}
