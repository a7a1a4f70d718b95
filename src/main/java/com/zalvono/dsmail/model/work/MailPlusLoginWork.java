/*
 * Binds the library's SecureLoginWork to the MailPlus package name from Common; the login data is
 * passed to the base class as given.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.Common;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.work.SecureLoginWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * This is the login work for MailPlus.
 */

public class MailPlusLoginWork extends SecureLoginWork {
    public MailPlusLoginWork(WorkEnvironment workEnv, LoginData loginData) {
        super(workEnv, Common.getMailPlusPackageName(), loginData);
    }
}
