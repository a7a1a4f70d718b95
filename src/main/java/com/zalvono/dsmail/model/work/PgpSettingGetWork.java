/*
 * Reads the server's PGP setting and records whether PGP is enabled on the global account manager,
 * so later code can check it without another request.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork;
import com.zalvono.dsmail.net.request.ApiSettingPgp;
import com.zalvono.dsmail.net.vos.response.SettingPgpGetResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class PgpSettingGetWork<Result> extends BaseMailClientApiRequestWork<Result, SettingPgpGetResponseVo> {

	public PgpSettingGetWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
	}

	@Override
	protected ApiRequestCall<SettingPgpGetResponseVo> onPrepareRequestCall() {
		return new ApiSettingPgp().setAsGet();
	}

	@Override
	protected void onHandleResponse(SettingPgpGetResponseVo response) {
		super.onHandleResponse(response);

		// Only the enable flag is copied from the response; no other field is read here.
		StatusManager.getAccountManagerInstance().setServerEnablePgp(response.isEnablePgp());
	}
}
