/*
 * Android screen that reuses a shared profile activity, filling its login manager through
 * dependency injection before the base setup runs and checking the current login data against
 * history each time it becomes visible.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import com.zalvono.dsmail.App
import com.zalvono.dsmail.injection.component.ActivityComponent
import com.zalvono.dsmail.injection.component.DaggerActivityComponent
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.util.ActivityCallbackHelper
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.sylib.switchaccount.history.findhost.ui.AbstractProfileActivity
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import javax.inject.Inject

class ProfileActivity : AbstractProfileActivity() {
    @Inject
    lateinit var loginManager: LoginManager

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting first means loginManager is set before onStart reads it; a lateinit read
        // before injection would throw.
        activityComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The getter builds a new component on each access.
     */
    private val activityComponent: ActivityComponent
        get() = DaggerActivityComponent.builder()
                .activity(this)
                .topManagerComponent(App.getInstance().topManagerComponent)
                .build()

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from other screens.
        HistoryUtils.checkCurrentLoginData(this, loginManager)
    }

    override fun getActivityCallBack(): ActivityCallBack {
        return ActivityCallbackHelper.getInstance()
    }
}
