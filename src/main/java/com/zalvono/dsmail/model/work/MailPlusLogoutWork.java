/*
 * Binds the library LogoutWork to the MailPlus package name from Common and adds no behaviour of
 * its own.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.Common;
import com.zalvono.sylib.syapi.webapi.work.LogoutWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * This is the logout work for MailPlus.
 */

public class MailPlusLogoutWork extends LogoutWork {
    public MailPlusLogoutWork(WorkEnvironment workEnv) {
        super(workEnv, Common.getMailPlusPackageName());
    }
}
