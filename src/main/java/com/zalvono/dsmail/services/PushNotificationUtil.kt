/*
 * Receives push-service callbacks and passes them into the mail app's runtime state. A new
 * registration token is written to the push notification manager held by StatusManager, and then
 * personal-notification pairing work is started if the conditions in tryToPair hold. Incoming
 * messages go to that same manager, and errors go to the app log. A single shared instance is
 * created lazily through the companion object, and its dependencies are injected from the
 * application component during construction.
 */
package com.zalvono.dsmail.services

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.log.SynoLog
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.PersonalNotificationMobilePairComplexWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.pushutil.common.PushCallbackHelper
import javax.inject.Inject
import javax.inject.Provider
import kotlin.jvm.JvmStatic

class PushNotificationUtil private constructor() : PushCallbackHelper.Callback() {
    @Inject
    lateinit var mLoginManagerProvider: Provider<LoginManager>
    @Inject
    lateinit var mWorkEnvironmentProvider: Provider<MailWorkEnvironment>

    /**
     * Injection has to run here, before any callback fires, or the first access to either lateinit
     * provider would throw.
     */
    init {
        App.getInstance().topManagerComponent.inject(this)
    }

    override fun onReceiveRegisterToken(context: Context, token: String) {
        // The token is stored before pairing is attempted, so it stays recorded even when the
        // pairing conditions fail and no work starts.
        setPushNotificationToken(token)
        tryToPair(context)
    }

    private fun setPushNotificationToken(token: String) {
        val pushNotificationManagerInstance = StatusManager.getPushNotificationManagerInstance()
        pushNotificationManagerInstance.token = token
        SynoLog.d(LOG_TAG, "The token is updated")
    }

    // Pairs this device for personal notifications only when logged in, GDPR agreed and supported by the server
    private fun tryToPair(context: Context) {
        // The providers are resolved at call time, so the login state and work environment are
        // read when the token arrives, not when the singleton was built.
        val isLogin = mLoginManagerProvider.get().isLogin
        val isAgreed = GDPRHelper.getAgreementInfo(context.applicationContext).isAgreed
        val isSupportPersonalNotification = MailPlusServerInfoManager.isSupportPersonalNotification
        if (isLogin && isAgreed && isSupportPersonalNotification) {
            val workEnvironment = mWorkEnvironmentProvider.get()
            val work = PersonalNotificationMobilePairComplexWork(workEnvironment)
            CoroutineWorkExecutorFactory.generateWorkTask(work).execute()
        }
    }

    override fun onReceiveMessage(message: String) {
        StatusManager.getPushNotificationManagerInstance().handleMessage(message)
    }

    override fun onErrorMessage(tag: String, message: String, tr: Throwable?) {
        LogUtil.e(tag, message, tr)
    }

    companion object {
        private const val LOG_TAG = "PushNotificationUtil"

        /**
         * The lazy delegate in its default synchronized mode builds the instance once on first
         * access, so concurrent first callers get the same object.
         */
        @JvmStatic
        val instance: PushNotificationUtil by lazy { PushNotificationUtil() }
    }
}
