/*
 * Shows the launch splash, waits briefly, then checks the GDPR agreement. Once the agreement is
 * accepted, it opens the main screen for a logged-in user and the login portal otherwise. The wait
 * runs as a coroutine that onResume starts and onPause cancels. On Android 12 and later, the
 * system splash stays visible until that wait ends.
 */
package com.zalvono.dsmail.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.util.GDPRUtil
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.sycertificatemanager.CertificateShare
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity(), GDPRHelper.Callbacks {

    @Inject
    lateinit var loginManager: LoginManager

    @Inject
    lateinit var shareHistoryManager: ShareHistoryManager

    private var navigateJob: Job? = null
    /**
     * Read by the system splash keep-on-screen condition; the delay sets it to false, which lets
     * the splash be dismissed.
     */
    private var keepSplashOnScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The injected managers are assigned during this call through setupActivityComponent, so
        // the code below can use them.
        super.onCreate(savedInstanceState)

        // A launcher start on top of an existing task only closes this extra instance.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            setContentView(R.layout.splash)
        } else {
            val splashScreen = installSplashScreen()
            splashScreen.setKeepOnScreenCondition {
                keepSplashOnScreen
            }
        }

        shareHistoryManager.queryHistoryFromSynoApps(null)
        CertificateShare.queryCertificatesFromSynoApps(null)
    }

    override fun onResume() {
        super.onResume()
        // Each resume restarts the full 300 ms wait, so coming back after an interrupted wait
        // shows the splash for another 300 ms before the check.
        navigateJob = lifecycleScope.launch {
            delay(SPLASH_DISPLAY_LENGTH)
            keepSplashOnScreen = false
            // This activity is passed as the GDPRHelper.Callbacks receiver; onGDPRAgreed below
            // records the agreement and then navigates.
            GDPRHelper.checkAgreement(this@SplashActivity, supportFragmentManager, null)
        }
    }

    override fun onPause() {
        // Cancelling an unfinished wait keeps the agreement check from running while the activity
        // is paused.
        navigateJob?.let {
            if (!it.isCompleted) {
                it.cancel()
            }
        }
        super.onPause()
    }

    override fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?) {
        GDPRUtil.onGDPRAgreed(this, info)
        navigate()
    }

    override fun setupActivityComponent() {
        super.setupActivityComponent()
        activityComponent.inject(this)
    }

    private fun navigate() {
        if (loginManager.isLogin) {
            navigateToMainActivity()
        } else {
            ActivityUtil.navigateToLoginPortalActivity(this, LoginPortalActivity::class.java)
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so pressing Back on the main screen
        // does not return here.
        finish()
    }

    companion object {
        private const val SPLASH_DISPLAY_LENGTH = 300L
    }
}
