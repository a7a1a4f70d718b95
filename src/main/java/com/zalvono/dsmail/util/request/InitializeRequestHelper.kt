/*
 * Starts initialization-related work tasks against the mail work environment read from
 * StatusManager on each call. The desktop timeout check and the general initialization are started
 * with execute() and no handler, so nothing reports back to the caller. The login initialization
 * runs on LoginManager's login/logout executor with an optional handler, and its task is returned
 * to the caller.
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.InitializationWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.loginlogout.MailPlusLoginInitializationWork
import com.zalvono.sylib.syapi.webapi.work.DesktopTimeoutCheckWork
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkTask
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import kotlin.Unit

object InitializeRequestHelper {
    /**
     * Public as a plain static field for other classes, since no method here submits work to it.
     */
    @JvmField
    val INITIALIZATION_EXECUTOR: Executor = Executors.newSingleThreadExecutor()

    private val workEnvironment: MailWorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    @JvmStatic
    fun requestDesktopTimeoutCheck() {
        val desktopTimeoutCheckWork = DesktopTimeoutCheckWork(workEnvironment)
        val workTask = CoroutineWorkExecutorFactory.generateWorkTask(desktopTimeoutCheckWork)

        workTask.execute()
    }

    @JvmStatic
    fun requestToDoInitializationWork(isFromLogin: Boolean) {
        // isFromLogin is passed straight to InitializationWork, which decides how it is used.
        InitializationWork(workEnvironment, isFromLogin).let {
            CoroutineWorkExecutorFactory.generateWorkTask(it).execute()
        }
    }

    fun requestDoLoginInitializationWork(
        isNewLogin: Boolean,
        workStatusHandler: WorkStatusHandler<Unit>?
    ): CoroutineWorkTask<*> {
        val initializationWork = MailPlusLoginInitializationWork(workEnvironment, isNewLogin)
        val workTask = CoroutineWorkExecutorFactory.generateWorkTask(initializationWork, workStatusHandler)

        workTask.executeOnExecutor(LoginManager.LOGIN_LOGOUT_EXECUTOR)

        return workTask
    }
}
