/*
 * Fetches the personal notification settings stored under a fixed package name and keeps them for
 * the caller. onPrepareRequestCall builds the get request. After a response arrives,
 * onHandleResponse wraps it in a PersonalNotificationSettings object, which getSettings then
 * returns.
 */
package com.zalvono.dsmail.model.work.sas;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiPersonalNotificationSetting;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A work that get personal notification settings.
 */
public class PersonalNotificationGetSettingsWork<Result> extends AbstractApiRequestWork<Result, PersonalNotificationSettingsVo> {
    private static final String PACKAGE_NAME = "MailClient";
    /**
     * Stays null until onHandleResponse has run, so callers must check for null; the complex work
     * in this package does so before it builds its set request.
     */
    private PersonalNotificationSettings mPersonalNotificationSettings;

    public PersonalNotificationGetSettingsWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected ApiRequestCall<PersonalNotificationSettingsVo> onPrepareRequestCall() {
        return new ApiPersonalNotificationSetting().setAsGet(PACKAGE_NAME);
    }

    @Override
    protected void onHandleResponse(PersonalNotificationSettingsVo response) {
        super.onHandleResponse(response);

        mPersonalNotificationSettings = new PersonalNotificationSettings(response);
    }

    public PersonalNotificationSettings getSettings() {
        return mPersonalNotificationSettings;
    }
}
