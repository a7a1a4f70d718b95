/*
 * Holds the app's current MailWorkEnvironment and swaps in a new one on load, login and reset.
 * Each swap goes through setWorkEnvironment, which drops the previous login-status subscription
 * and subscribes to the new environment's connection manager. That subscription writes an auth-API
 * login error to private preferences, or clears them for any other status. load rebuilds an
 * environment from the connection file named in preferences and reattaches any stored error as a
 * NotLoginException, so the logged-out state carries over an app restart. Logout work runs on a
 * shared single-thread executor.
 */
package com.zalvono.dsmail.model.login

import android.content.Context
import android.content.SharedPreferences
import com.facebook.drawee.backends.pipeline.Fresco
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.composer.DelaySendUtil
import com.zalvono.dsmail.model.runtime.IfWorkEnvironmentManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.loginlogout.MailPlusLogoutComplexWork
import com.zalvono.dsmail.providers.SignatureUtils
import com.zalvono.dsmail.providers.common.MailPlusDbUtils
import com.zalvono.dsmail.util.FrescoHelper
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.net.exceptions.ConnectionDataNotFoundException
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylib.syapi.webapi.request.WebApiError
import com.zalvono.sylib.syapi.webapi.work.environment.ConnectionFileEncryptHelper
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkTask
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import io.reactivex.disposables.Disposable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LoginManager (private val mContext: Context) : IfWorkEnvironmentManager {

    private var mDisposableLoginStatus: Disposable? = null

    /**
     * Assigned in init through setWorkEnvironment, so it holds a value once construction
     * completes.
     */
    private lateinit var mMailWorkEnvironment: MailWorkEnvironment

    val isLogin: Boolean
        get() = mMailWorkEnvironment.isLogin

    init {
        // Starts with an environment built from the context alone; load replaces it only if saved
        // connection data can be read.
        setWorkEnvironment(MailWorkEnvironment(mContext))
    }

    /**
     * Returns false when loadWorkEnvironment yields null, and in that case keeps the current
     * environment.
     */
    fun load(): Boolean {
        val mailWorkEnvironment = loadWorkEnvironment()
        if (mailWorkEnvironment != null) {
            // The stored error is attached to the connection manager before the environment is
            // installed and subscribed.
            val error = notLoginError
            if (error != null) {
                mailWorkEnvironment.connectionManager.loginException = NotLoginException(error)
            }
            setWorkEnvironment(mailWorkEnvironment)
            return true
        }

        return false
    }

    private fun loadWorkEnvironment(): MailWorkEnvironment? {
        val fileName = PreferenceUtilities.getConnectionFileName()
        // Runs before the MailWorkEnvironment constructor reads the file with this name.
        ConnectionFileEncryptHelper(mContext).initVersion(fileName)

        try {
            val dsUserManager = MailWorkEnvironment(mContext, fileName)

            return dsUserManager
        } catch (e: ConnectionDataNotFoundException) {
            LogUtil.e(LOG_TAG, "load failed", e)
        }

        return null
    }

    fun login() {
        mMailWorkEnvironment.setLoginSuccess(true)

        // Storing the object file name lets a later load find the same connection data.
        val fileName = mMailWorkEnvironment.connectionDataStore.objectFileName
        PreferenceUtilities.setConnectionFileName(fileName)

        SignatureUtils.loginInit()
        App.getInstance().setAsLogin()
        // Passing true tells the cache manager that this initialization follows a login.
        setupInitializationWork(true)
    }

    fun logout() {
        // Does only the local reset; the logout work itself is started separately through
        // executeLogoutWork.
        reset()
    }

    fun reset() {
        MailPlusDbUtils.logout(mContext)
        App.getInstance().releaseUserComponent()

        clearNotLoginError()
        DelaySendUtil.clearDelaySendInfoList()

        // Installing a fresh environment also replaces the login-status subscription.
        setWorkEnvironment(MailWorkEnvironment(mContext))
    }

    /**
     * Returns the same object as getMailWorkEnvironment, typed as the base WorkEnvironment.
     */
    override fun getWorkEnvironment(): WorkEnvironment = mailWorkEnvironment

    override fun getMailWorkEnvironment() = mMailWorkEnvironment

    private fun setWorkEnvironment(mailWorkEnvironment: MailWorkEnvironment) {
        mMailWorkEnvironment = mailWorkEnvironment

        val connectionManager = mailWorkEnvironment.connectionManager

        // Disposing first stops the old environment's status changes from writing to the shared
        // preferences.
        mDisposableLoginStatus?.dispose()
        // Persist an auth-API login error so it survives restarts; clear it otherwise
        mDisposableLoginStatus = connectionManager.observableLoginStatusChanged.subscribe {
            val loginException = connectionManager.loginException
            val error = loginException?.webApiError
            // Errors that are not from the auth API clear the stored error, so only auth failures
            // are kept across restarts.
            if (error != null && error.isFromAuthApi) {
                setNotLoginError(error)
            } else {
                clearNotLoginError()
            }
        }
    }

    private val notLoginErrorPreferences: SharedPreferences
        get() = mContext.getSharedPreferences(PREFERENCE_NAME__NOT_LOGIN_ERROR, Context.MODE_PRIVATE)


    private val notLoginError: WebApiError?
        get() {
            val pref = notLoginErrorPreferences
            // The error-code key decides presence; the string fields read back as null if they
            // were stored as null.
            if (!pref.contains(PREF_ERROR_CODE)) {
                return null
            }

            val apiName = pref.getString(PREF_API_NAME, null)
            val methodName = pref.getString(PREF_METHOD_NAME, null)
            val errorCode = pref.getInt(PREF_ERROR_CODE, 0)
            val message = pref.getString(PREF_MESSAGE, null)
            return WebApiError(apiName, methodName, errorCode, message)
        }

    internal fun setNotLoginError(error: WebApiError) {
        val pref = notLoginErrorPreferences
        val editor = pref.edit()
        editor.putString(PREF_API_NAME, error.apiName)
            .putString(PREF_METHOD_NAME, error.methodName)
            .putInt(PREF_ERROR_CODE, error.errorCode)
            .putString(PREF_MESSAGE, error.message).commit()
    }

    internal fun clearNotLoginError() {
        val pref = notLoginErrorPreferences
        // clear removes every key in this preference file, not just the error fields.
        pref.edit().clear().commit()
    }

    fun executeLogoutWork(logoutWorkStatusHandler: WorkStatusHandler<Unit>?): CoroutineWorkTask.Handler {
        val logoutWork = MailPlusLogoutComplexWork(mailWorkEnvironment)
        val workTask = CoroutineWorkExecutorFactory.generateWorkTask(logoutWork, logoutWorkStatusHandler)
        // Because the executor lives in the companion object, logout tasks from every LoginManager
        // run one at a time, in submission order.
        workTask.executeOnExecutor(LOGIN_LOGOUT_EXECUTOR)
        return workTask.workTaskHandler
    }

    fun setupInitializationWork(isFromLogin: Boolean) {
        StatusManager.getCacheManagerInstance().setupInitializationWork(isFromLogin)
        initializeFresco()
    }

    private fun initializeFresco() {
        // Shutting Fresco down first lets FrescoHelper initialize it again for the current
        // environment.
        Fresco.shutDown()
        FrescoHelper.init(mContext, mMailWorkEnvironment)
    }

    companion object {

        private const val LOG_TAG = "LoginManager"
        val LOGIN_LOGOUT_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

        private const val PREFERENCE_NAME__NOT_LOGIN_ERROR = "not_login_error"
        private const val PREF_API_NAME = "api_name"
        private const val PREF_METHOD_NAME = "method_name"
        private const val PREF_ERROR_CODE = "error_code"
        private const val PREF_MESSAGE = "message"
    }
}
