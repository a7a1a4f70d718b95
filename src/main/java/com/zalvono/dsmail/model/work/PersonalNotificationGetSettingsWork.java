/*
 * Fetches the personal notification settings for the "MailClient" package with a GET-style API
 * call and wraps the response in a PersonalNotificationSettings object that callers read through
 * getSettings once the work has finished.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationSetting;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Get personal notification settings
 */
public class PersonalNotificationGetSettingsWork<Result>
        extends AbstractApiRequestWork<Result, PersonalNotificationSettingsVo> {

    private static final String PACKAGE_NAME = "MailClient";
    private PersonalNotificationSettings mPersonalNotificationSettings;

    public PersonalNotificationGetSettingsWork(final WorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected ApiRequestCall<PersonalNotificationSettingsVo> onPrepareRequestCall() {
        return new ApiPersonalNotificationSetting().setAsGet(PACKAGE_NAME);
    }

    @Override
    protected void onHandleResponse(PersonalNotificationSettingsVo vo) {
        super.onHandleResponse(vo);
        // Wrapping happens only after the base response handling, so getSettings returns null
        // until a response has been handled.
        mPersonalNotificationSettings = new PersonalNotificationSettings(vo);
    }

    public PersonalNotificationSettings getSettings() {
        return mPersonalNotificationSettings;
    }
}
