/*
 * Builds an auth logout call for the session name given at construction. dependsOnLogin returns
 * false here, as it does for the API table fetch and the encryption key query.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.ApiAuth;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Logs the application session out of the server (SYNO.API.Auth logout).
 */
public class LogoutWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    /**
     * A session name, not a session id: RealWorkEnvironment passes its package name, the same name
     * SecureLoginWork logs in with.
     */
    private final String mSession;

    public LogoutWork(WorkEnvironment workEnvironment, String session) {
        super(workEnvironment);
        mSession = session;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiAuth().setAsLogout(mSession);
    }

    @Override
    protected boolean dependsOnLogin() {
        return false;
    }
}
