/*
 * Bridges push-library callbacks into the app. A received registration token is stored on the push
 * notification manager, and then pairing is attempted. Incoming messages go to that same manager,
 * and errors go to the app log. The single lazily built instance gets its providers injected in
 * init, so the lateinit fields are set before any callback uses them.
 */
package com.zalvono.dsmail.services

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.sas.PersonalNotificationMobilePairComplexWork
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper
import javax.inject.Inject
import javax.inject.Provider

class PushNotificationHelper private constructor(): PushCallbackHelper.Callback() {

    @Inject
    lateinit var mLoginManagerProvider: Provider<LoginManager>

    @Inject
    lateinit var mWorkEnvironmentProvider: Provider<MailWorkEnvironment>

    init {
        App.getInstance().getTopManagerComponent().inject(this)
    }

    override fun onReceiveRegisterToken(context: Context, token: String) {
        setPushNotificationToken(token)
        // Storing comes first, so the token is already on the shared manager when the pairing work
        // starts.
        tryToPair(context)
    }

    private fun setPushNotificationToken(token: String) {
        StatusManager.getPushNotificationManagerInstance().let {
            it.token = token
            SynoLog.d(
                LOG_TAG,
                "The token is: ${it.token}"
            )
        }
    }

    /**
     * Pairing runs only when all three checks pass: the user is logged in, GDPR is agreed and the
     * server supports personal notifications. Otherwise nothing happens and no retry is scheduled
     * here. The work gets a fresh environment from the provider and runs as a coroutine work task.
     */
    fun tryToPair(context: Context) {
        val isLogin = mLoginManagerProvider.get().isLogin
        val gdprAgreementInfo = GDPRHelper.getAgreementInfo(context.applicationContext)
        val isAgree = gdprAgreementInfo.isAgreed
        val isSupport = MailPlusServerInfoManager.isSupportPersonalNotification
        if (isLogin && isAgree && isSupport) {
            PersonalNotificationMobilePairComplexWork(mWorkEnvironmentProvider.get())
                .let { CoroutineWorkExecutorFactory.generateWorkTask(it).execute() }
        }
    }

    override fun onReceiveMessage(message: String) {
        StatusManager.getPushNotificationManagerInstance().handleMessage(message)
    }

    override fun onErrorMessage(tag: String, message: String, tr: Throwable?) {
        LogUtil.e(tag, message, tr)
    }

    companion object {

        /**
         * Created on first access. The default synchronized lazy mode gives concurrent callers one
         * shared instance.
         */
        @JvmStatic
        val instance: PushNotificationHelper by lazy { PushNotificationHelper() }

        private const val LOG_TAG = "PushNotificationHelper"
    }
}
