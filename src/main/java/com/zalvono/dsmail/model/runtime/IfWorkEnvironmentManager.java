package com.zalvono.dsmail.model.runtime;

import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Hands out the work environment of the account now logged in (or the unloaded one). Managers
 * keep this instead of an environment, so they follow a change of account.
 */
public interface IfWorkEnvironmentManager {

    WorkEnvironment getWorkEnvironment();

    MailWorkEnvironment getMailWorkEnvironment();
}
