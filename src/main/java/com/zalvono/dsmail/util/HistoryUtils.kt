/*
 * Keeps per-account login history for the mail app: it copies the logged-in account into history
 * storage, checks and validates login data, and removes either a history record or the current
 * account's data. Login data and history records are built from a WorkEnvironment's address,
 * account, password and HTTPS flag, and the environment held by StatusManager is treated as the
 * current account. Removing a history record first clears notifications and push-record state.
 * Paired records are unpaired from push notifications, recovering the connection first when
 * needed, and their stored history, cookies, preferences and files are deleted on a background
 * thread only after the unpair request succeeds.
 */
package com.zalvono.dsmail.util

import android.app.Activity
import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.activities.HistoryLoginActivity
import com.zalvono.dsmail.activities.LoginActivity
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.preference.PushPreferenceUtils
import com.zalvono.dsmail.model.push.PushRecordHelper
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.PersonalNotificationMobileUnPairWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.data.ConnectData
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.WorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.helper.HistoryMigrateHelper
import com.zalvono.sylibx.switchaccount.core.history.helper.InvisibleHistoryDataHelper
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.RecoverConnectionManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import java.io.File
import java.net.CookieHandler
import okhttp3.HttpUrl
import okhttp3.JavaNetCookieJar

object HistoryUtils {
    private val LOG_TAG = HistoryUtils::class.java.simpleName

    /**
     * Returns early when the user is not logged in, when HistoryMigrateHelper reports the
     * migration as done, or when no login data can be built. Otherwise it saves the login data,
     * cookies, the API map and, when a share key exists, a migrate push record.
     */
    @JvmStatic
    fun migrateLoginDataToHistory(context: Context, loginManager: LoginManager) {
        if (!loginManager.isLogin) {
            return
        }
        if (HistoryMigrateHelper.isMigrated(context)) {
            return
        }
        val mailWorkEnvironment = loginManager.mailWorkEnvironment
        val environment: WorkEnvironment = mailWorkEnvironment
        val currentLoginData = getCurrentLoginData(environment)
        if (currentLoginData == null) {
            return
        }
        // save login info
        HistoryMigrateHelper.saveLoginDataToHistory(currentLoginData, context)
        // migrate cookie
        setCookieData(mailWorkEnvironment)
        // save apiMap to storage
        val apiMapFile = Common.getApiMapFile(context)
        // The API map is written only when its file is absent, so an existing saved map is never
        // overwritten.
        if (!apiMapFile.exists()) {
            val apiManager = mailWorkEnvironment.apiManager
            val knownAPIs = apiManager.knownAPIs
            ApiUtil.saveApiMap(context, knownAPIs)
        }
        // A migrate record is added only for a key that is neither null nor empty.
        val sasShareKeyForMigrate = PushPreferenceUtils.getSasShareKeyForMigrate(context)
        if (!sasShareKeyForMigrate.isNullOrEmpty()) {
            PushRecordHelper.addMigrateRecord(environment, sasShareKeyForMigrate)
        }
    }

    /**
     * Does nothing when the environment is not logged in, because getCurrentLoginData then returns
     * null. Otherwise the login data and both activity classes go to LoginDataHelper, and the
     * trailing lambda that logs out through LogoutUtils is passed as its callback.
     */
    @JvmStatic
    fun checkCurrentLoginData(activity: Activity, loginManager: LoginManager) {
        val currentLoginData = getCurrentLoginData(loginManager.workEnvironment)
        currentLoginData?.apply {
            LoginDataHelper.checkCurrentLoginData(
                this,
                activity,
                HistoryLoginActivity::class.java,
                LoginActivity::class.java
            ) {
                LogoutUtils.logoutWhenCurrentLoginDataNotFound(
                    loginManager
                )
            }
        }
    }

    /**
     * Unlike getCurrentLoginData, this does not require a logged-in environment. It is true only
     * when an address exists and CookieManager returns non-null cookie data for the built login
     * data.
     */
    @JvmStatic
    fun isLoginDataWithCookie(workEnvironment: WorkEnvironment): Boolean {
        val loginData = getLoginData(workEnvironment)
        return loginData?.let {
            CookieManager.getInstance(workEnvironment.context).getCookieData(it)
        } != null
    }

    /**
     * With requireLogin false, a logged-out environment can still count as valid. A null address
     * gives null from let, and null == true is false.
     */
    @JvmStatic
    fun isLoginDataValid(workEnvironment: WorkEnvironment, requireLogin: Boolean): Boolean {
        if (requireLogin && !workEnvironment.isLogin) {
            return false
        }
        return getLoginData(workEnvironment)?.let {
            LoginDataHelper.isConnectionInfoValid(it, workEnvironment.context)
        } == true
    }

    /**
     * The record's hashCode is the key for every push-record lookup below. A migrate record has
     * its migrate state cleared and unpairing is always attempted. Any other record is marked as
     * removed first, then unpaired if paired or deleted directly.
     */
    fun removeHistory(historyRecord: HistoryRecord, context: Context) {
        val recordHash = historyRecord.hashCode()
        removeNotification(recordHash)
        PushRecordHelper.checkRemoveRecordNotSupportNotificationWithAccountInfo(recordHash)
        if (PushRecordHelper.isMigrateRecord(recordHash)) {
            PushRecordHelper.clearMigrateRecord()
            tryToUnPair(historyRecord, context)
        } else {
            PushRecordHelper.setAsRemoved(recordHash)
            checkToUnPairOrRemove(historyRecord, context)
        }
    }

    /**
     * Finds the record by hash in InvisibleHistoryManager and does nothing when none is found. It
     * repeats only the pair check of removeHistory, skipping notification removal and the removed
     * mark.
     */
    fun retryRemoveHistory(recordHash: Int, context: Context) {
        val history = InvisibleHistoryManager.getInstance(context).getHistory(recordHash)
        history?.let {
            checkToUnPairOrRemove(it, context)
        }
    }

    /**
     * A paired record keeps its data until the unpair request succeeds, while an unpaired one is
     * deleted at once.
     */
    private fun checkToUnPairOrRemove(historyRecord: HistoryRecord, context: Context) {
        if (PushRecordHelper.isPaired(historyRecord.hashCode())) {
            tryToUnPair(historyRecord, context)
        } else {
            removeHistoryData(historyRecord, context)
        }
    }

    /**
     * Works on a freshly built environment for the record rather than the current one, so a
     * non-current account can be unpaired.
     */
    private fun tryToUnPair(historyRecord: HistoryRecord, context: Context) {
        val mailWorkEnvironment = getMailWorkEnvironment(historyRecord, context)
        if (PushRecordHelper.needRecoverConnectionWhenUnPair(historyRecord.hashCode())) {
            tryToUnPairWithRecoverConnection(mailWorkEnvironment, historyRecord)
        } else {
            requestToUnPair(mailWorkEnvironment, historyRecord)
        }
    }

    /**
     * Unpairing waits for the connection to recover: onAuthSuccess lets the flow proceed and then
     * sends the unpair request with this same environment, whose HTTP client supplies the cookie
     * handler.
     */
    private fun tryToUnPairWithRecoverConnection(workEnvironment: MailWorkEnvironment, historyRecord: HistoryRecord) {
        val context = workEnvironment.context
        val recoverConnectionManager = RecoverConnectionManager(object : RecoverConnectionManager.CallBack {
            override fun getActivityCallBack(): ActivityCallBack {
                return ActivityCallbackHelper.getInstance()
            }

            override fun getCookieHandler(): CookieHandler? {
                return workEnvironment.httpClient.cookieHandler
            }

            override fun getClearableCookieJar(): ClearableCookieJar? {
                return null
            }

            override fun onCancel() {}
            override fun onQueryAllSuccess(allAPIs: Map<String, ApiVo>, controller: FlowController) {
                controller.proceed()
            }

            override fun onAuthSuccess(sidVo: LoginResponseVo.SidVo, loginData: LoginData, controller: FlowController) {
                controller.proceed()
                requestToUnPair(workEnvironment, historyRecord)
            }

            override fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean) {}
        }, context.applicationContext)
        recoverConnectionManager.recoverConnection(historyRecord)
    }

    /**
     * History data is removed only when the work reports true. A false result or an exception
     * leaves the data in place, so retryRemoveHistory can try again later; exceptions are logged.
     */
    internal fun requestToUnPair(workEnvironment: MailWorkEnvironment, historyRecord: HistoryRecord) {
        val work = PersonalNotificationMobileUnPairWork(workEnvironment)
        WorkExecutorFactory.generateWorkTask(work, object : SimpleWorkStatusHandler<Boolean>() {
            override fun onPostResult(success: Boolean) {
                if (success) {
                    val context = workEnvironment.context
                    removeHistoryData(historyRecord, context!!)
                }
            }

            override fun onPostException(e: Exception) {
                LogUtil.e(LOG_TAG, "requestToUnPair() failed: ", e)
            }
        }).executeOnExecutor(CacheManager.LOGIN_LOGOUT_EXECUTOR)
    }

    /**
     * Deletion runs on a new thread, keeping storage and file work off the caller's thread. Order:
     * history and cookie, then the record's preferences, then the account files directory.
     */
    internal fun removeHistoryData(historyRecord: HistoryRecord, context: Context) {
        Thread(Runnable {
            InvisibleHistoryDataHelper.removeHistoryAndCookie(historyRecord, context)
            AccountPreferenceHelper(context).clear(historyRecord)
            val accountFilesDir = Common.getAccountFilesDir(context, historyRecord)
            removeAccountFilesDir(accountFilesDir)
        }).start()
    }

    /**
     * Current login data is read before the thread starts. When logged out it is null, so no
     * shared history is saved, but the cookie, push record, preferences and files are still
     * removed.
     */
    fun removeCurrentAccountData(context: Context) {
        val mailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        val currentLoginData = getCurrentLoginData(mailWorkEnvironment)
        Thread(Runnable {
            currentLoginData?.let {
                // The third argument, which getHistoryRecord fills with the password, is null
                // here, so the shared record carries no password.
                ShareHistoryManager.getInstance(context).saveHistory(
                    HistoryRecord(
                        it.userInputAddress,
                        it.account,
                        null,
                        it.isHttps,
                        LoginCommon.getSynoService(context.packageName)
                    )
                )
            }
            removeCookie(mailWorkEnvironment)
            PushRecordHelper.deleteRecord(mailWorkEnvironment)
            AccountPreferenceHelper(context).clear(mailWorkEnvironment)
            val accountFilesDir = Common.getAccountFilesDir(context, mailWorkEnvironment!!)
            removeAccountFilesDir(accountFilesDir)
        }).start()
    }

    /**
     * The messages subdirectory is measured before the whole account directory is deleted, because
     * its size can't be read afterwards. The cache size drops only by the messages size, e.g. 5 MB
     * of messages in a 7 MB account directory lowers it by 5 MB.
     */
    internal fun removeAccountFilesDir(accountFilesDir: File) {
        val messagesFilesDir = Common.getMessagesFilesDir(accountFilesDir)
        val dirSize = FileUtilities.dirSize(messagesFilesDir)
        FileUtilities.removeDirRecursively(accountFilesDir)
        StatusManager.getCacheManagerInstance().decreaseSize(dirSize)
    }

    /**
     * Returns without touching notifications when isWithSameAccount is true for the hash.
     * Otherwise it removes notifications for the record's DS account id, if one exists.
     */
    private fun removeNotification(recordHash: Int) {
        if (PushRecordHelper.isWithSameAccount(recordHash)) {
            return
        }
        PushRecordHelper.getDsAccountId(recordHash)?.let {
            StatusManager.getNotificationDisplayManagerInstance().removeNotifications(it)
        }

    }

    /**
     * Does nothing when the environment is not logged in. The environment's java.net CookieHandler
     * is wrapped as an OkHttp cookie jar and stored together with a SidVo built from the device
     * token.
     */
    @JvmStatic
    fun setCookieData(workEnvironment: RealWorkEnvironment) {
        val context = workEnvironment.context
        val cookieManager = CookieManager.getInstance(context)
        getCurrentLoginData(workEnvironment)?.let {
            val cookieJar = JavaNetCookieJar(workEnvironment.httpClient.cookieHandler)
            val sidVo = LoginResponseVo.generateSidVoWithDid(workEnvironment.deviceToken)
            cookieManager.setCookieData(it, cookieJar, sidVo)
        }
    }

    /**
     * The cookie is keyed by a HistoryRecord built from the environment, so nothing is removed
     * when the address or account is null.
     */
    internal fun removeCookie(workEnvironment: WorkEnvironment) {
        val context = workEnvironment.context
        val cookieManager = CookieManager.getInstance(context)
        getHistoryRecord(workEnvironment)?.let {
            cookieManager.removeCookieData(it)
        }
    }

    /**
     * Kotlin == calls equals, comparing against the environment StatusManager holds as current.
     */
    @JvmStatic
    fun isCurrent(workEnvironment: WorkEnvironment): Boolean {
        return workEnvironment == StatusManager.getMailWorkEnvironmentInstance()
    }

    /**
     * Matches on address, account and HTTPS flag only; the password and service are not compared.
     */
    fun isCurrentLoginData(historyRecord: HistoryRecord): Boolean {
        val mailWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        return historyRecord.userInputAddress == mailWorkEnvironment.address
                && historyRecord.account == mailWorkEnvironment.account
                && historyRecord.isHttps == mailWorkEnvironment.useHttps()
    }

    /**
     * Null when not logged in or when the environment has no address.
     */
    @JvmStatic
    fun getCurrentLoginData(workEnvironment: WorkEnvironment): LoginData? {
        if (!workEnvironment.isLogin) {
            return null
        }
        return getLoginData(workEnvironment)
    }

    /**
     * makeSureURL runs before url is read so the base URL reflects the connection manager. A null
     * url gives a null baseUrl, and OkHttp's HttpUrl.get throws on a malformed string.
     */
    private fun getLoginData(workEnvironment: WorkEnvironment): LoginData? {
        workEnvironment.address ?: return null
        workEnvironment.connectionManager.makeSureURL(workEnvironment)
        val httpUrl = workEnvironment.url?.let { HttpUrl.get(it) }
        return LoginData.Companion.Builder()
            .userInputAddress(workEnvironment.address)
            .account(workEnvironment.account)
            .password(workEnvironment.password)
            .isHttps(workEnvironment.useHttps())
            .baseUrl(httpUrl)
            .build()
    }

    /**
     * Unlike getLoginData, this also requires a non-null account, skips makeSureURL and leaves the
     * service argument null.
     */
    fun getHistoryRecord(workEnvironment: WorkEnvironment): HistoryRecord? {
        return workEnvironment.address?.run {
            workEnvironment.account?.let {
                HistoryRecord(
                    workEnvironment.address,
                    it,
                    workEnvironment.password,
                    workEnvironment.useHttps(),
                    null
                )
            }
        }
    }

    /**
     * Builds a separate environment from the stored record: connection, credentials, and the saved
     * API map when ApiUtil finds one; otherwise the API manager is left as constructed.
     */
    private fun getMailWorkEnvironment(historyRecord: HistoryRecord, context: Context): MailWorkEnvironment {
        val workEnvironment = MailWorkEnvironment(context)
        workEnvironment.setConnection(ConnectData(historyRecord.userInputAddress, historyRecord.isHttps))
        workEnvironment.updateLoginData(
            com.zalvono.sylib.syapi.webapi.data.LoginData(historyRecord.account, historyRecord.password)
        )
        val apiManager = workEnvironment.apiManager
        ApiUtil.queryApiMap(context, historyRecord)?.let {
            apiManager.setKnownAPIs(it)
        }
        return workEnvironment
    }
}
