/*
 * Carries a login attempt from its start to opening the main screen. startLogin opens a completion
 * subject for the attempt and keeps the chosen history record. A query-all result is checked for
 * notification support and MailPlus, then held until onAuthComplete writes the session, base URL
 * and API map into the shared work environment and starts the initialization work. The user is
 * logged in at once when the account manager already has data for that environment, or else after
 * that work succeeds. Every failure goes through handleException, which completes the attempt's
 * subject and shows a dialog.
 */
package com.zalvono.dsmail.model.login

import android.content.Context
import android.content.Intent

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.CertificateManageActivity
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.activities.SettingsActivity
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.injection.component.ActivityComponent
import com.zalvono.dsmail.injection.component.DaggerActivityComponent
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.net.exception.NoMailPlusException
import com.zalvono.dsmail.net.interpreters.MailPlusLoginExceptionInterpreter
import com.zalvono.dsmail.util.ApiUtil
import com.zalvono.dsmail.util.CountingIdlingResourceUtil
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.request.InitializeRequestHelper
import com.zalvono.dsmail.widget.ErrMsg
import com.zalvono.sylib.syapi.webapi.data.ConnectData
import com.zalvono.sylib.syapi.webapi.data.LoginResponseData
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject

import java.net.CookieHandler

import javax.inject.Inject

@Suppress("LeakingThis")
open class BaseLoginHelper @Inject constructor() {

    /**
     * Thrown when the notification check in onHandleQueryAllSuccess fails; handleException turns
     * it into the old SAS warning from handleMultiOldSasError.
     */
    class MultiOldSasException : Exception()
    companion object {
        private val LOG_TAG:String = BaseLoginHelper::class.java.simpleName

        /**
         * Builds a Dagger component from the given activity and the application's top manager
         * component.
         */
        fun getActivityComponent(activity: FragmentActivity): ActivityComponent =
                DaggerActivityComponent.builder()
                        .activity(activity)
                        .topManagerComponent(App.getInstance().topManagerComponent)
                        .build()
    }

    @Inject
    lateinit var mLoginManager: LoginManager
    @Inject
    lateinit var mAccountManager: AccountManager
    @Inject
    lateinit var mContext: Context
    @Inject
    lateinit var mActivity: FragmentActivity

    /**
     * Lazy, so it reads mContext only after injection, when the first error is interpreted.
     */
    private val mMailPlusLoginExceptionInterpreter: MailPlusLoginExceptionInterpreter by lazy {
        MailPlusLoginExceptionInterpreter.generateInstanceForLogin(mContext)
    }

    //LoginInfo Part
    private var mLoginRecord: HistoryRecord? = null

    //Subscriber Part
    protected var mLoginFinishCompletable: CompletableSubject? = null
    /**
     * Links the current attempt's completion to aborting its initialization task; each
     * onAuthComplete disposes the old link before making a new one.
     */
    private var mLoginInitialWorkDisposable: Disposable? = null
    //ApiQuery Part

    private var mSwitchedApis: ApiUtil.ApiMapObject? = null

    /**
     * Subclasses return true to replace the transition into MainActivity with no animation.
     */
    protected open fun disableNavigateAnimation() : Boolean = false

    /**
     * Completing the subject fires the abort link, so an unfinished initialization task is
     * stopped.
     */
    open fun onLoginFailed() {
        mLoginFinishCompletable?.onComplete()
    }

    /**
     * Call this before onAuthComplete: without a subject there is no completion signal and no
     * abort link, and the notification check reads mLoginRecord.
     */
    open fun startLogin(record: HistoryRecord) {
        mLoginFinishCompletable = CompletableSubject.create()
        mLoginRecord = record
    }

    /**
     * Points the shared work environment at the address and scheme the user typed.
     */
    fun setupConnectData(record: HistoryRecord) {
        val connectData = ConnectData(record.userInputAddress, record.isHttps)
        mLoginManager.workEnvironment.setConnection(connectData)
    }

    /**
     * Throws MultiOldSasException when the notification check fails, and NoMailPlusException from
     * onQueryAllComplete when MailPlus is absent.
     */
    @Throws(MultiOldSasException::class)
    fun onHandleQueryAllSuccess(allApis: Map<String, ApiVo>) {
        if(!checkSupportNotificationWithAccountInfo(allApis)) {
            throw MultiOldSasException()
        }

        val apiMapObject = ApiUtil.ApiMapObject(allApis)
        onQueryAllComplete(apiMapObject)
    }

    /**
     * Takes the API map stored for loginData instead of a server reply, and skips the notification
     * check.
     */
    fun onQueryAllWithConnection(loginData: LoginData) {
        val allApis = ApiUtil.queryApiMap(mContext, loginData)
        val apiMapObject = ApiUtil.ApiMapObject(null, allApis)
        onQueryAllComplete(apiMapObject)
    }

    /**
     * True if the record's connection info is valid, or the mobile notification API has a max
     * version of at least 2 (a missing API counts as 0), or no old SAS hash is stored. For
     * example, version 1 with a stored hash and no valid record gives false.
     */
    private fun checkSupportNotificationWithAccountInfo(apiMap: Map<String, ApiVo>) : Boolean {
        val record = mLoginRecord
        return when {
            record != null && LoginDataHelper.isConnectionInfoValid(record, mContext) -> true
            apiMap["SYNO.Personal.Notification.Mobile"]?.maxVersion ?: 0 >= 2 -> true
            else -> PushRecordHelper.getOldSasRecordHash() == null
        }
    }

    /**
     * A map without MailPlus throws here and leaves any earlier mSwitchedApis in place.
     */
    private fun onQueryAllComplete(apiMapObject: ApiUtil.ApiMapObject) {
        if(!apiMapObject.isWithMailPlus()) {
            throw NoMailPlusException()
        }

        mSwitchedApis = apiMapObject
    }

    /**
     * Null means no query succeeded, so the API manager keeps what it had; otherwise the map is
     * written in, its known APIs are saved, and the server info manager is set up from it.
     */
    private fun setupApiMap(apiMapObject: ApiUtil.ApiMapObject?) {
        if(apiMapObject == null) {
            return
        }

        val apiManager = mLoginManager.workEnvironment.apiManager.also { apiMapObject.setToApiManager(it) }
        val validMap = apiManager.knownAPIs.also { ApiUtil.saveApiMap(mContext, it) }

        MailPlusServerInfoManager.setup(apiManager)
    }

    /**
     * Form of the older login screens: the flow goes on only when the API map is usable, otherwise
     * it is cancelled and the error shown.
     */
    fun onHandleQueryAllSuccess(allApis: Map<String, ApiVo>, flowController: FlowController) {
        // Any exception, not only the two typed ones, cancels the flow and is shown through
        // handleException.
        try {
            onHandleQueryAllSuccess(allApis)
        } catch (e: Exception) {
            flowController.cancel()
            handleException(e)
            return
        }
        flowController.proceed()
    }

    fun onQueryAllWithConnection(loginData: com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData, flowController: FlowController) {
        try {
            onQueryAllWithConnection(toLoginData(loginData))
        } catch (e: Exception) {
            flowController.cancel()
            handleException(e)
            return
        }
        flowController.proceed()
    }

    /**
     * Form of the older login screens: proceeding lets the connection manager keep the history and
     * cookies of the new session before the app login completes.
     */
    fun onAuthComplete(intent: Intent?, sidVo: LoginResponseVo.SidVo, data: com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData, flowController: FlowController, isNewLogin: Boolean = true) {
        // Proceeds before the app-side completion, so the flow goes on even if that completion
        // then fails.
        flowController.proceed()
        onAuthComplete(intent, sidVo, toLoginData(data), isNewLogin)
    }

    /**
     * Copies each field across to the login model used by this helper.
     */
    private fun toLoginData(data: com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData): LoginData {
        return LoginData(data.userInputAddress, data.account, data.isHttps, data.isTrustDevice,
                data.password, data.baseUrl, data.otpCode)
    }

    /**
     * When baseUrl is null, the login data has already been updated, but the callback and
     * handleException run before the URL, the session or the API map are set.
     */
    fun onAuthComplete(intent: Intent?, sidVo: LoginResponseVo.SidVo, data: LoginData, isNewLogin: Boolean = true, exceptionCallBack: (() -> Unit)? = null) {
        val env = mLoginManager.workEnvironment

        env.updateLoginData(data)
        val baseUrl = data.baseUrl
        if (baseUrl == null) {
            exceptionCallBack?.invoke()
            handleException(IllegalStateException("baseUrl is null"))
            return
        }

        env.connectionManager.connectData.url = baseUrl.toUrl()
        env.updateLoginResponseData(LoginResponseData(sidVo))

        setupApiMap(mSwitchedApis)

        // Example: if the account manager already has data, the user is sent to MainActivity and
        // calendar alarms are scheduled now, and the initialization work runs in the background;
        // if not, navigation waits for onPostResult.
        val needToWaitResponse = !mAccountManager.isWithData(env)
        if (!needToWaitResponse) {
            setAsLogin(intent)

            val appContext = App.getContext()
            CalendarAlarmHelper.scheduleAlarms(appContext)
        }

        val loginWorkHandler = object : SimpleWorkStatusHandler<Unit>() {

            // Errors are shown only when the user is still waiting; in the immediate case the user
            // has already left the login screen.
            override fun onPostException(workException: Exception) {
                if (needToWaitResponse) {
                    exceptionCallBack?.invoke()
                    handleException(workException)

                    // Only this failure path lowers the idling count here; on success
                    // navigateToMainActivity lowers it.
                    CountingIdlingResourceUtil.decreaseIdlingResource()
                }
            }

            override fun onPostResult(result: Unit) {
                if (needToWaitResponse) {
                    setAsLogin(intent)
                }
            }

            // Completes the subject at the end of every run, which fires the abort link; by then
            // the task is complete, so it is not aborted.
            override fun onPostFinally() {
                mLoginFinishCompletable?.onComplete()
                super.onPostFinally()
            }
        }

        val task = InitializeRequestHelper.requestDoLoginInitializationWork(isNewLogin, loginWorkHandler)
        val taskHandler = task.workTaskHandler
        // If the subject has already completed, the new subscriber runs at once and aborts the
        // task if it is unfinished.
        mLoginInitialWorkDisposable?.dispose()
        mLoginInitialWorkDisposable = mLoginFinishCompletable?.subscribe {
            if (!taskHandler.isComplete) taskHandler.abort()
        }
    }

    /**
     * Marks the login manager as logged in and the push record as active, then replaces the task
     * with MainActivity.
     */
    fun setAsLogin(intent: Intent?) {
        mLoginManager.login()
        PushRecordHelper.tryToSetAsActive(mLoginManager.workEnvironment)
        navigateToMainActivity(intent)
    }

    /**
     * Only these two exception types are handled; any other exception is ignored.
     */
    fun handleMultiOldSasOrNoMailPlusException(exception: Exception) {
        when (exception) {
            is NoMailPlusException -> handleException(exception)
            is BaseLoginHelper.MultiOldSasException -> handleException(exception)
        }
    }

    /**
     * onLoginFailed runs first, so a running initialization task is aborted before the dialog, and
     * a WorkException is unwrapped to its first non-work cause.
     */
    fun handleException(exception: Exception) {
        onLoginFailed()

        var handled = false

        val pureException = when(exception) {
            is WorkException -> exception.firstNonWorkException
            else -> exception
        }
        // handleNotLoginError always returns true and the else branch sets handled, so only
        // handleMultiOldSasError can lead to the fallback dialog.
        when (pureException) {
            is NotLoginException -> handled = handleNotLoginError(pureException)
            is BaseLoginHelper.MultiOldSasException -> handled = handleMultiOldSasError()
            else -> {
                val error = mMailPlusLoginExceptionInterpreter.interpreteException(pureException!!)
                handled = true
                showLoginErrorDialog(error)
            }
        }

        // Anything not handled by the cases above falls back to a generic error dialog.
        if (!handled) {
            LogUtil.e(LOG_TAG, "exception not handled", exception)
            showLoginErrorDialog(mContext.getString(R.string.error_try_again_later))
        }
    }

    private fun handleNotLoginError(notLoginException: NotLoginException?) : Boolean {
        // A certificate mismatch opens the certificate flow with CertificateManageActivity; any
        // other not-logged-in error shows its long message.
        if (notLoginException!!.isCertificateDiffer) {
            val cause = notLoginException.certificateException
            CertificateUtil.handleCertificateError(cause!!, mActivity, null, CertificateManageActivity::class.java)
        } else {
            val errString = mMailPlusLoginExceptionInterpreter.interpreteNotLoginExceptionForLong(notLoginException)
            showLoginErrorDialog(errString!!)
        }
        return true
    }

    private fun handleMultiOldSasError(): Boolean {
        // Returns false when there is no stored old SAS hash or no matching history entry, which
        // leads to the generic dialog.
        val oldSasRecordHash = PushRecordHelper.getOldSasRecordHash() ?: return false
        val record = ShareHistoryManager.getInstance(mContext).getHistory(oldSasRecordHash)
        if (record == null) {
            LogUtil.e(LOG_TAG, "Can't find oldSasRecord")
            return false
        }

        val userInputAddr = record.userInputAddress
        val account = record.account

        // The warning is filled with the address and account of the stored old SAS record.
        val warning = mContext.getReplacedString(R.string.sas_update_warning, *arrayOf(userInputAddr, account))
        showLoginErrorDialog(warning)

        return true
    }

    /**
     * Shows a titled dialog whose OK button only dismisses it.
     */
    private fun showLoginErrorDialog(errString: String?) {
        ErrMsg(mContext)
                .setTitle(R.string.login_title)
                .setMessage(errString)
                .setPositiveButton(R.string.str_ok, null)
                .show()
    }

    private fun navigateToMainActivity(intent: Intent?) {
        // Cloning the caller's intent keeps its extras and action while retargeting it to
        // MainActivity; a null intent gives a plain one.
        val mainIntent = intent?.clone() as? Intent?

        (mainIntent?.apply {
            setClass(mActivity, MainActivity::class.java)
        } ?: let {
            Intent(mActivity, MainActivity::class.java)
        }).also {
            // Clearing the task and finishing the activity's affinity remove the login screens
            // from the back stack.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

            ActivityCompat.finishAffinity(mActivity)
            mActivity.startActivity(it)

            if (disableNavigateAnimation()) mActivity.overridePendingTransition(0, 0)

            CountingIdlingResourceUtil.decreaseIdlingResource()
        }
    }

    open val workEnvironment: WorkEnvironment
        get() = mLoginManager.workEnvironment

    /**
     * Throws IllegalStateException when the HTTP client has no cookie handler.
     */
    val cookieHandler: CookieHandler
        get() = workEnvironment.httpClient.cookieHandler?: error("Required value was null.")

    fun showSettings() {
        val intent = Intent(mActivity, SettingsActivity::class.java)
        intent.putExtra("is_login", false)
        mActivity.startActivity(intent)
    }
}
