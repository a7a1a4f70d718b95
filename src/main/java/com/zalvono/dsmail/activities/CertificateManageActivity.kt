/*
 * Concrete certificate management screen that gives the base activity the login manager's
 * work-environment address as the user input address. Injection runs before super.onCreate.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import com.zalvono.dsmail.App
import com.zalvono.dsmail.ext.lockPortraitIfPhoneSize
import com.zalvono.dsmail.injection.component.ActivityComponent
import com.zalvono.dsmail.injection.component.DaggerActivityComponent
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity
import javax.inject.Inject

class CertificateManageActivity : AbstractCertificateManageActivity() {

    @Inject
    lateinit var mLoginManager: LoginManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede super.onCreate so mLoginManager is set before any base code could call
        // getUserInputAddress.
        getActivityComponent().inject(this)
        super.onCreate(savedInstanceState)
        lockPortraitIfPhoneSize()
    }

    /**
     * Builds a fresh component on every call; onCreate calls it only once.
     */
    private fun getActivityComponent(): ActivityComponent {
        return DaggerActivityComponent.builder()
            .activity(this)
            .topManagerComponent(App.getInstance().topManagerComponent)
            .build()
    }

    override fun getUserInputAddress(): String {
        return mLoginManager.workEnvironment.address
    }
}
