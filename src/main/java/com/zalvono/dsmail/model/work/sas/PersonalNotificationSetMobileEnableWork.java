/*
 * Sends a set request that changes the mobile flag of the personal notification settings, under a
 * fixed package name. The full settings object from an earlier read goes into the request together
 * with the new flag value. The work holds both values from construction until onPrepareRequestCall
 * builds the call.
 */
package com.zalvono.dsmail.model.work.sas;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationSetting;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A work that set personal notification setting "enableMobile".
 */
public class PersonalNotificationSetMobileEnableWork extends AbstractApiRequestWork {
    private static final String PACKAGE_NAME = "MailClient";

    /**
     * Expected to hold settings read beforehand, as the complex work supplies them from
     * PersonalNotificationGetSettingsWork.
     */
    private PersonalNotificationSettings mSettings;
    private boolean mEnableMobile;

    public PersonalNotificationSetMobileEnableWork(WorkEnvironment workEnvironment, PersonalNotificationSettings settings, boolean enableMobile) {
        super(workEnvironment);

        this.mSettings = settings;
        this.mEnableMobile = enableMobile;
    }

    @Override
    protected ApiRequestCall onPrepareRequestCall() {
        return new ApiPersonalNotificationSetting().setAsSetMobileEnable(PACKAGE_NAME, mSettings, mEnableMobile);
    }
}
