/*
 * Fetches the important-mail setting from the server and stores the admin flag.
 * onPrepareRequestCall supplies a getinfo call, and onHandleResponse copies the admin flag from
 * the parsed response into the account manager.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork;
import com.zalvono.dsmail.net.request.ApiSettingImportantMail;
import com.zalvono.dsmail.net.vos.response.SettingImportantMailResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class SettingImportantMailGetWork<Result>
        extends BaseMailClientApiRequestWork<Result, SettingImportantMailResponseVo> {

    public SettingImportantMailGetWork(WorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected ApiRequestCall<SettingImportantMailResponseVo> onPrepareRequestCall() {
        return new ApiSettingImportantMail().setAsGetInfo();
    }

    @Override
    protected void onHandleResponse(SettingImportantMailResponseVo responseVo) {
        // Only a successful response updates the flag; on failure the value already held by the
        // account manager stays as it was.
        if (responseVo.isSuccess()) {
            StatusManager.getAccountManagerInstance()
                    .setAdminEnableImportantMail(responseVo.isAdminEnableImportantMail());
        }
    }
}
