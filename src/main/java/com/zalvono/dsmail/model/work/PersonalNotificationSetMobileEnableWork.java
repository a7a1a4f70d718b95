/*
 * Sends an update of the personal notification settings for the "MailClient" package with the
 * mobile switch set to the given value.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationSetting;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**Set mobile enabled or not*/
public class PersonalNotificationSetMobileEnableWork extends AbstractApiRequestWork {

    private static final String PACKAGE_NAME = "MailClient";
    private PersonalNotificationSettings mSettings;
    private boolean mEnableMobile;


    public PersonalNotificationSetMobileEnableWork(final WorkEnvironment environment,
                                                   final PersonalNotificationSettings settings,
                                                   final boolean enable) {
        super(environment);
        // The whole settings object fetched earlier is passed to the request together with the
        // flag, so the update is built from those settings rather than from separate fields.
        mSettings = settings;
        mEnableMobile = enable;
    }

    @Override
    protected ApiRequestCall onPrepareRequestCall() {
        return new ApiPersonalNotificationSetting().setAsSetMobileEnable( PACKAGE_NAME, mSettings, mEnableMobile);
    }
}
