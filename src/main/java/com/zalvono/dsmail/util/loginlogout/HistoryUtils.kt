/*
 * Removes saved mail login records and unpairs their push notifications, and builds LoginData or
 * HistoryRecord values from a WorkEnvironment. removeHistoryAndUnpair cancels the account's
 * notifications and updates its push records. It then checks every NotificationType and either
 * runs PersonalNotificationMobileUnPairWork directly or first recovers a login through
 * SwitchAccountManager, and merges the per-type results into a single onFinish call. History,
 * preference and file cleanup run on plain background threads that nothing waits for. Push records
 * and notifications are looked up by HistoryRecord.hashCode(), and the current account comes from
 * StatusManager's mail work environment.
 */
package com.zalvono.dsmail.util.loginlogout

import android.app.Activity
import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.activities.LoginPortalActivity
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.sas.PersonalNotificationMobileUnPairWork
import com.zalvono.dsmail.util.ApiUtil
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.sylib.syapi.webapi.data.ConnectData
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.DistributeSyncStorage
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.helper.InvisibleHistoryDataHelper
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import kotlin.jvm.JvmStatic
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object HistoryUtils {

    private val LOG_TAG = HistoryUtils::class.java.simpleName

    @JvmStatic
    fun checkCurrentLoginData(activity: Activity, loginManager: LoginManager) {
        // Returns without checking when the environment is logged out or has no address. Otherwise
        // the lambda handed to LoginDataHelper logs out through LogoutUtils.
        val currentLoginData = getCurrentLoginData(loginManager.workEnvironment) ?: return
        LoginDataHelper.checkCurrentLoginData(
                currentLoginData,
                activity,
                LoginPortalActivity::class.java,
        ) {
            LogoutUtils.logoutWhenCurrentLoginDataNotFound(loginManager)
        }
    }

    @JvmStatic
    fun isLoginDataWithCookie(workEnvironment: WorkEnvironment): Boolean {
        // Uses getLoginData rather than getCurrentLoginData, so a logged-out environment that
        // still holds an address can report true.
        val loginData = getLoginData(workEnvironment) ?: return false
        val cookieData = CookieManager.getInstance(workEnvironment.context).getCookieData(loginData)
        return cookieData != null
    }

    @JvmStatic
    fun isLoginDataValid(workEnvironment: WorkEnvironment, requireLogin: Boolean): Boolean {
        // With requireLogin false the login state is ignored and only the connection info built
        // from the environment is checked.
        if (requireLogin && !workEnvironment.isLogin) {
            return false
        }
        val loginData = getLoginData(workEnvironment) ?: return false
        return LoginDataHelper.isConnectionInfoValid(loginData, workEnvironment.context)
    }

    /**
     * Shared no-op callback used as the default for callers that ignore the unpair result.
     */
    val EMPTY_ON_FINISH_UNPAIR_OR_REMOVE: (Boolean) -> Unit = {}

    fun removeHistoryAndUnpair(
            historyRecord: HistoryRecord,
            clearCookieOnUnPairSuccess: Boolean,
            context: Context,
            onFinish: (Boolean) -> Unit = EMPTY_ON_FINISH_UNPAIR_OR_REMOVE
    ) {
        // The record's hash is the key under which PushRecordHelper and the notification lookups
        // store this account, so every step below must use the same record value.
        val targetRecordHash = historyRecord.hashCode()
        removeNotification(targetRecordHash)
        PushRecordHelper.checkRemoveRecordNotSupportNotificationWithAccountInfo(targetRecordHash)
        PushRecordHelper.setAsAccountRemoved(targetRecordHash)

        // Runs once per NotificationType, and onFinish receives a single combined result. The
        // unpair may still be in progress when this returns, because paired types run as
        // asynchronous work.
        checkToUnPairForAccountRemoved(historyRecord, clearCookieOnUnPairSuccess, context, onFinish)

        // Starts right after the unpair is launched and does not wait for onFinish.
        removeHistoryData(historyRecord, context)
    }

    /**
     * Acts only on the calendar type of the current account, and passes no handler, so the unpair
     * result is discarded.
     */
    fun disableCalendarPlugin() {
        val historyRecord = getCurrentHistoryRecord() ?: return
        val targetRecordHash = historyRecord.hashCode()

        val notificationType = NotificationType.CALENDAR
        removeNotification(targetRecordHash, notificationType)
        PushRecordHelper.setAsPluginDisabled(targetRecordHash, notificationType.packageName)

        val workEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        executeUnPairWork(workEnvironment, notificationType.packageName, true)
    }

    /**
     * Finds the record by hash among invisible histories and does nothing if it is no longer
     * stored. It retries a single package with cookie removal on and a no-op callback.
     */
    fun retryRemoveHistory(recordHash: Int, context: Context, packageName: String) {
        val historyRecord = InvisibleHistoryManager.getInstance(context)
                .getHistory(recordHash)
                ?: return
        checkToUnPairForAccountRemoved(historyRecord, packageName, true, context)
    }

    private fun checkToUnPairForAccountRemoved(
            historyRecord: HistoryRecord,
            shouldRemoveCookie: Boolean,
            context: Context,
            onFinish: (Boolean) -> Unit = EMPTY_ON_FINISH_UNPAIR_OR_REMOVE
    ) {
        // One subject per notification type, so the zip below cannot emit until every type has
        // reported. The paired index is never read, because callbacks address the array by
        // position.
        val singleSubjects = Array(NotificationType.values().size) {
            it to SingleSubject.create<Boolean>()
        }
        for ((index, notificationType) in NotificationType.values().withIndex()) {
            // The callback may fire synchronously (nothing to unpair) or later from the work
            // handler or login callbacks. Each one completes only its own subject.
            checkToUnPairForAccountRemoved(historyRecord, notificationType.packageName, shouldRemoveCookie, context) {
                singleSubjects[index].second.onSuccess(it)
            }
        }

        // Succeeds only when every notification type reported success
        Single.zip(
                singleSubjects.map { it.second }.toList()
        ) { values ->
            values.map { it as? Boolean == true }
                    .all { it }
        }.subscribe {
            onFinish(it ?: false)
        }
    }

    private fun checkToUnPairForAccountRemoved(
            historyRecord: HistoryRecord,
            packageName: String,
            shouldRemoveCookie: Boolean,
            context: Context,
            onFinish: (Boolean) -> Unit = EMPTY_ON_FINISH_UNPAIR_OR_REMOVE
    ) {
        // Pairing is checked per package under the record's hash.
        val targetRecordHash = historyRecord.hashCode()
        if (PushRecordHelper.isPaired(targetRecordHash, packageName)) {
            tryToUnPairForAccountRemoved(historyRecord, packageName, shouldRemoveCookie, context, onFinish)
        } else {
            // The cookie and history go only when no package is paired any more. For example, if
            // mail is paired but calendar is not, the calendar pass keeps the cookie and the mail
            // pass removes it after a successful unpair.
            if (shouldRemoveCookie && !PushRecordHelper.isAnyPaired(targetRecordHash)) {
                InvisibleHistoryDataHelper.removeHistoryAndCookie(historyRecord, context)
            }
            // A package that was never paired counts as a success, since there is nothing to undo.
            onFinish(true)
        }
    }

    private fun tryToUnPairForAccountRemoved(
            historyRecord: HistoryRecord,
            packageName: String,
            shouldRemoveCookie: Boolean,
            context: Context,
            onFinish: (Boolean) -> Unit
    ) {
        // Builds a separate environment from the record instead of using the current one, so
        // accounts that are not active can be unpaired.
        val workEnvironment = getMailWorkEnvironment(historyRecord, context)
        val targetRecordHash = historyRecord.hashCode()
        // PushRecordHelper decides whether a login must be re-established before the unpair
        // request is sent.
        if (PushRecordHelper.needRecoverConnectionWhenUnPair(targetRecordHash, packageName)) {
            tryToUnPairWithRecoverConnection(
                    workEnvironment,
                    historyRecord,
                    packageName,
                    shouldRemoveCookie,
                    onFinish
            )
        } else {
            requestToUnPairForAccountRemoved(
                    workEnvironment,
                    historyRecord,
                    packageName,
                    shouldRemoveCookie,
                    onFinish
            )
        }
    }

    private fun tryToUnPairWithRecoverConnection(
            workEnvironment: MailWorkEnvironment,
            historyRecord: HistoryRecord,
            packageName: String,
            shouldRemoveCookie: Boolean,
            onFinish: (Boolean) -> Unit
    ) {
        val context = workEnvironment.context
        val httpClient = workEnvironment.httpClient
        // Without a cookie handler no session can be recovered, so the attempt reports failure at
        // once.
        val cookieHandler = httpClient.cookieHandler ?: return onFinish(false)
        val cookieJar = SynoClearableCookieJar(cookieHandler)

        // Both handlers send a successful login to the same unpair request, so either callback
        // path that SwitchAccountManager takes leads there.
        val loginHandler = getLoginHandlerForUnpair(
                workEnvironment,
                packageName,
                shouldRemoveCookie,
                onFinish,
        )
        val multipleLoginHandler = getMultipleLoginHandlerForUnpair(
                workEnvironment,
                packageName,
                shouldRemoveCookie,
                onFinish,
        )

        val switchAccountManager = SwitchAccountManager(
                context,
                null,
                cookieJar,
                loginHandler,
                null, null, null,
                multipleLoginHandler,
                false, true
        )
        // The result arrives only through the handlers above; this call itself reports nothing.
        switchAccountManager.recoverConnection(historyRecord.toLoginData())
    }

    private fun getLoginHandlerForUnpair(
            workEnvironment: MailWorkEnvironment,
            packageName: String,
            shouldRemoveCookie: Boolean,
            onFinish: (Boolean) -> Unit
    ): LoginHandler {
        return object : LoginHandler {
            override suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData) {
            }

            override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
                // The record passed on is rebuilt from the LoginData the login produced, so the
                // later cookie and history removal targets that record.
                val historyRecord = HistoryRecord(loginData, LoginCommon.SynoService.MAIL)
                requestToUnPairForAccountRemoved(
                        workEnvironment,
                        historyRecord,
                        packageName,
                        shouldRemoveCookie,
                        onFinish
                )
            }

            /**
             * Login failures and OTP errors both report false for this package, which fails the
             * combined result.
             */
            override fun onLoginFail(e: Exception, loginData: LoginData?) {
                onFinish(false)
            }

            override fun onOtpError(e: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean) {
                onFinish(false)
            }

            override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, suggestedUrlProtocol: String) {
            }

            override fun onLoginCancel() {
            }

            override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
            }
        }
    }

    private fun getMultipleLoginHandlerForUnpair(
            workEnvironment: MailWorkEnvironment,
            packageName: String,
            shouldRemoveCookie: Boolean,
            onFinish: (Boolean) -> Unit
    ): MultipleLoginHandler {
        return object : MultipleLoginHandler {
            override fun validateQueryAllWithConnection(loginData: LoginData) {
            }

            override fun onLoginSuccessWithConnection(authVo: AuthVo, loginData: LoginData) {
                val historyRecord = HistoryRecord(loginData, LoginCommon.SynoService.MAIL)
                requestToUnPairForAccountRemoved(
                        workEnvironment,
                        historyRecord,
                        packageName,
                        shouldRemoveCookie,
                        onFinish
                )
            }
        }
    }

    private fun requestToUnPairForAccountRemoved(
            workEnvironment: MailWorkEnvironment,
            historyRecord: HistoryRecord,
            packageName: String,
            shouldRemoveCookie: Boolean,
            onFinish: (Boolean) -> Unit
    ) {
        // Sends isPluginDisable false, because the whole account is being removed rather than a
        // single plugin.
        executeUnPairWork(
                workEnvironment,
                packageName,
                false,
                object : SimpleWorkStatusHandler<Boolean>() {
                    override fun onPostResult(success: Boolean) {
                        if (success) {
                            // Only after a confirmed unpair are the account files deleted, with
                            // nothing kept, and the cookie removed if requested.
                            removeApiMapAndAccountFilesDir(workEnvironment)
                            if (shouldRemoveCookie) {
                                val context = workEnvironment.context
                                InvisibleHistoryDataHelper.removeHistoryAndCookie(historyRecord, context)
                            }
                        }

                        // Called for both true and false results, so the zipped subject in the
                        // caller always completes on this path.
                        onFinish(success)
                    }

                    override fun onPostException(e: Exception) {
                        // Exceptions are logged and reported as failure instead of being rethrown.
                        LogUtil.e(LOG_TAG, "requestToUnPairForAccountRemoved() failed: ", e)
                        onFinish(false)
                    }
                })
    }

    private fun executeUnPairWork(
            workEnvironment: MailWorkEnvironment,
            packageName: String,
            isPluginDisable: Boolean,
            handler: WorkStatusHandler<Boolean>? = null
    ) {
        // Every unpair, whether for a plugin or an account, runs on LoginManager's shared
        // login/logout executor.
        val work = PersonalNotificationMobileUnPairWork(workEnvironment, packageName, isPluginDisable)
        // A null handler means nobody observes the outcome.
        CoroutineWorkExecutorFactory.generateWorkTask(work, handler)
                .executeOnExecutor(LoginManager.LOGIN_LOGOUT_EXECUTOR)
    }

    private fun removeHistoryData(historyRecord: HistoryRecord, context: Context) {
        // The record leaves this app's history too (still there when another app removed it).
        DistributeSyncStorage.getInstance(context).onReceiveDeleteOne(historyRecord)
        // Preference and file cleanup run on a new thread that is never joined, so callers return
        // before the deletion finishes.
        Thread {
            AccountPreferenceHelper.clear(historyRecord)

            // The cached API map file is left in place
            val sourceAccountRootDir = Common.getAccountFilesDir(context, historyRecord)
            removeAccountFilesDir(sourceAccountRootDir, listOf("apiMap.json"))
        }.start()
    }

    /**
     * Keeps the current account listed in shared history, without its password, and then deletes
     * its cookie, push records, preferences and files.
     */
    fun removeCurrentAccountData(context: Context) {
        val workEnvironment = StatusManager.getMailWorkEnvironmentInstance()

        val loginData = getCurrentLoginData(workEnvironment)
        if (loginData != null) {
            // getLoginData builds a new LoginData, so clearing its password does not touch the
            // work environment's stored password.
            loginData.password = null

            val historyRecord = HistoryRecord(loginData, LoginCommon.SynoService.MAIL)
            ShareHistoryManager.getInstance(context)
                    .saveHistory(historyRecord)
        }

        // Runs on the caller's thread, after the password-free history entry has been saved.
        removeCookie(workEnvironment)

        Thread {
            PushRecordHelper.deleteRecord(workEnvironment)
            AccountPreferenceHelper.clear(workEnvironment)

            val accountFilesDir = Common.getAccountFilesDir(workEnvironment)
            removeAccountFilesDir(accountFilesDir)
        }.start()
    }

    /**
     * Passes an empty exception list, so apiMap.json is deleted too, unlike in removeHistoryData.
     */
    internal fun removeApiMapAndAccountFilesDir(workEnvironment: WorkEnvironment) {
        Thread {
            val accountFilesDir = Common.getAccountFilesDir(workEnvironment)
            removeAccountFilesDir(accountFilesDir, listOf())
        }.start()
    }

    /**
     * Synchronized on the object so that the several background threads calling this never delete
     * directories and adjust the cache size at the same time.
     */
    @Synchronized
    private fun removeAccountFilesDir(accountFilesDir: File, exceptChildren: List<String> = listOf()) {
        val messagesRootDir = Common.getMessagesRootDir(accountFilesDir)
        // The size is measured before deletion, because it cannot be read afterwards. Only the
        // messages directory is counted: if it holds 5 MB, the cache manager is decreased by 5 MB,
        // however large the rest of the account folder is.
        val dirSize = FileUtilities.dirSize(messagesRootDir)

        FileUtilities.removeDirRecursively(accountFilesDir, exceptChildren)

        StatusManager.getCacheManagerInstance()
                .decreaseSize(dirSize)
    }

    private fun removeNotification(targetRecordHash: Int) {
        // Cancels per type, so each package's own skip rules in the overload apply separately.
        for (notificationType in NotificationType.values()) {
            removeNotification(targetRecordHash, notificationType)
        }
    }

    private fun removeNotification(targetRecordHash: Int, notificationType: NotificationType) {
        val packageName = notificationType.packageName
        // When PushRecordHelper reports that this package matches the same account, its
        // notifications are left in place.
        if (PushRecordHelper.isTargetPackageWithSameAccount(targetRecordHash, packageName)) {
            return
        }

        // No cancellation is possible without a DS account id recorded for this hash and package.
        val dsAccountId = PushRecordHelper.getDsAccountId(targetRecordHash, packageName)
                ?: return

        StatusManager.getNotificationDisplayManagerInstance(notificationType)
                .cancelNotifications(dsAccountId)
    }

    private fun removeCookie(workEnvironment: WorkEnvironment) {
        val cookieManager = CookieManager.getInstance(workEnvironment.context)
        // Nothing is removed when the environment lacks an address or an account.
        val historyRecord = getHistoryRecord(workEnvironment) ?: return
        cookieManager.removeCookieData(historyRecord)
    }

    @JvmStatic
    fun isCurrent(workEnvironment: WorkEnvironment): Boolean {
        val currentWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        // Compares with ==, so the result depends on MailWorkEnvironment's equals rather than on
        // the account fields.
        return workEnvironment == currentWorkEnvironment
    }

    fun isCurrentLoginData(historyRecord: HistoryRecord): Boolean {
        val workEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        // Only address, account and scheme are compared, and the password is ignored. The same
        // address and account over HTTP against a current HTTPS login gives false.
        return historyRecord.userInputAddress == workEnvironment.address
                && historyRecord.account == workEnvironment.account
                && historyRecord.isHttps == workEnvironment.useHttps()
    }

    @JvmStatic
    fun getCurrentLoginData(workEnvironment: WorkEnvironment): LoginData? {
        // A logged-out environment yields null even if it still stores an address and an account.
        if (!workEnvironment.isLogin) {
            return null
        }

        return getLoginData(workEnvironment)
    }

    private fun getLoginData(workEnvironment: WorkEnvironment): LoginData? {
        val userInputAddress = workEnvironment.address ?: return null
        // Called before the url is read, so the url can be filled in first. toHttpUrlOrNull then
        // gives null for a missing or malformed url, and LoginData carries that null.
        workEnvironment.connectionManager.makeSureURL(workEnvironment)

        val url = workEnvironment.url?.toHttpUrlOrNull()
        return LoginData(
                userInputAddress,
                workEnvironment.account,
                workEnvironment.useHttps(),
                false,
                workEnvironment.password,
                url,
                null,
                null,
        )
    }

    private fun getCurrentHistoryRecord(): HistoryRecord? {
        val workEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        return getHistoryRecord(workEnvironment)
    }

    fun getHistoryRecord(workEnvironment: WorkEnvironment): HistoryRecord? {
        // Both address and account are required, but the password may be null.
        val userInputAddress = workEnvironment.address ?: return null
        val account = workEnvironment.account ?: return null
        return HistoryRecord(
                userInputAddress,
                account,
                workEnvironment.password,
                workEnvironment.useHttps(),
                LoginCommon.SynoService.MAIL,
                null,
        )
    }

    private fun getMailWorkEnvironment(historyRecord: HistoryRecord, context: Context): MailWorkEnvironment {
        // A new environment each call, so the unpair never changes the app's current session.
        val workEnvironment = MailWorkEnvironment(context)
        val connectData = ConnectData(historyRecord.userInputAddress, historyRecord.isHttps)
        workEnvironment.setConnection(connectData)
        workEnvironment.updateLoginData(historyRecord.toLoginData())

        val apiManager = workEnvironment.apiManager
        // When no cached API map is found for the record, the API manager keeps whatever APIs it
        // starts with.
        ApiUtil.queryApiMap(context, historyRecord)
                ?.let {
                    apiManager.setKnownAPIs(it)
                }

        return workEnvironment
    }

}
