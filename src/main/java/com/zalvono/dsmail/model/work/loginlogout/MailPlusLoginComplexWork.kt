/*
 * Runs a three-step login sequence: a MailPlusFetchWebApiWork, then the environment's login work,
 * then, only if login succeeded, a MailPlusLoginInitializationWork. onPrepareRequestWork builds
 * the work for each index, and onDoneRequestWork inspects each finished step. The login outcome is
 * carried from step 1 to step 2 in mIsLoginSuccess. If the mail client API is missing after step
 * 0, a NoMailPlusException is recorded and that step returns false.
 */
package com.zalvono.dsmail.model.work.loginlogout

import com.zalvono.dsmail.model.work.MailPlusFetchWebApiWork
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.net.NoMailPlusException
import com.zalvono.dsmail.net.request.ApiMailClientInfo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.LoginWork
import com.zalvono.sylib.syapi.webapi.work.WebApiFetchWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailPlusLoginComplexWork(workEnvironment: WorkEnvironment, private val mLoginData: LoginData) : AbstractSequentialWork<Any>(workEnvironment) {
    /**
     * Written when step 1 finishes and read when step 2 is built, so step 2 depends on step 1's
     * result.
     */
    private var mIsLoginSuccess = false

    override fun getWorkCount(): Int {
        return 3
    }

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        val workEnvironment = workEnvironment
        when (index) {
            0 -> return MailPlusFetchWebApiWork(workEnvironment)
            1 -> return workEnvironment.generateLoginWork(mLoginData)
            2 -> if (mIsLoginSuccess) {
                // Requires the environment to be a MailWorkEnvironment; the cast throws otherwise.
                return MailPlusLoginInitializationWork(workEnvironment as MailWorkEnvironment, true)
            }
            else -> {
            }
        }
        // Index 2 after a failed login, and any other index, fall through to a DummyWork
        // placeholder.
        return DummyWork<Any>(workEnvironment)
    }

    protected override fun onDoneRequestWork(index: Int, currentWork: AbstractWork<*>): Boolean {
        super.onDoneRequestWork(index, currentWork)
        val workEnvironment = workEnvironment
        when (index) {
            0 -> {
                assert(currentWork is WebApiFetchWork<*>)
                try {
                    // NoApiException here is recorded as a NoMailPlusException, and the step
                    // returns false.
                    workEnvironment.apiManager.fetchAPI(ApiMailClientInfo().apiName)
                } catch (e: NoApiException) {
                    appendException(NoMailPlusException())
                    return false
                }
            }
            1 -> {
                assert(currentWork is LoginWork<*>)
                mIsLoginSuccess = currentWork.isSuccess()
            }
        }
        return true
    }
}
