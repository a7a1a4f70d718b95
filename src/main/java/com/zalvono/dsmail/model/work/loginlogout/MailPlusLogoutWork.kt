/*
 * Logout request for the "MailClient" API, with all behaviour taken from the library's LogoutWork.
 */
package com.zalvono.dsmail.model.work.loginlogout

import com.zalvono.sylib.syapi.webapi.work.LogoutWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MailPlusLogoutWork(workEnvironment: WorkEnvironment) : LogoutWork<Unit>(workEnvironment, "MailClient")
