/*
 * Logs in to the MailPlus package through SecureLoginWork, but first checks the stored login data
 * and swaps the real request for a FailWork when that data is not valid. onDoneRequestWork then
 * marks the login as failed and stops at that step. onWork saves cookie data only after a
 * successful run.
 */
package com.zalvono.dsmail.model.work.loginlogout

import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.work.FailWork
import com.zalvono.dsmail.util.HistoryUtils
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.SecureLoginWork
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment

class MailPlusLoginWork(val workEnvironment: RealWorkEnvironment, data: LoginData) :
        SecureLoginWork<Unit>(
                workEnvironment,
                Common.getMailPlusPackageName(),
                data
        ) {

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        // This check runs on every request step, so any step can be replaced by a FailWork.
        return if (HistoryUtils.isLoginDataValid(workEnvironment, false))
            super.onPrepareRequestWork(index, prevWork)
        else
            FailWork(workEnvironment)
    }

    override fun onDoneRequestWork(index: Int, currentWork: AbstractWork<*>?): Boolean {
        if (currentWork is FailWork) {
            // Setting isSuccess here makes onWork skip saving cookies.
            isSuccess = false
            return false
        }
        return super.onDoneRequestWork(index, currentWork)
    }

    override fun onWork() {
        // Cookies are stored only after super.onWork returns, when isSuccess reflects the whole
        // login.
        super.onWork()

        // store cookie data if work succeeds
        if (isSuccess)
            HistoryUtils.setCookieData(workEnvironment)
    }
}
