/*
 * Sends SYNO.API.Info with method "query" and query=all at version 1, without depending on a
 * login. It stores the data of the answer in the environment's ApiManager.
 * RealWorkEnvironment.getConnectionConfig reads the SYNO.API.Auth version from that same manager
 * to decide trust-device support.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiManager;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.SimpleVersionComputer;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Fetches the API table of the server (SYNO.API.Info query all) into the API manager.
 */
public class WebApiFetchWork<Result> extends AbstractApiRequestWork<Result, ApiResponseVo> {

    public WebApiFetchWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected ApiRequestCall<ApiResponseVo> onPrepareRequestCall() {
        return new ApiInfo().setAsQueryAll();
    }

    @Override
    protected boolean dependsOnLogin() {
        return false;
    }

    @Override
    protected void onHandleResponse(ApiResponseVo responseVo) {
        // Writes to the environment's shared ApiManager, so every work of this environment reads
        // the table stored here; the data is passed on as is.
        getWorkEnvironment().getApiManager().setKnownApiVos(responseVo.getData());
    }

    private static class ApiInfo extends ApiRequest {
        private static final String PARAM_KEY__QUERY = "query";
        private static final String PARAM_VALUE__ALL = "all";

        ApiInfo() {
            // A fixed version 1, so building this request does not depend on the API table it is
            // about to load.
            super(ApiManager.API_INFO, new SimpleVersionComputer(1));
        }

        ApiRequestCall<ApiResponseVo> setAsQueryAll() {
            setApiMethod(Method.QUERY);
            // query=all asks for every API in one answer.
            putParam(PARAM_KEY__QUERY, PARAM_VALUE__ALL);
            return generateCall(ApiResponseVo.class);
        }

        private enum Method implements AbstractApiRequest.Method {
            QUERY;

            @Override
            public String toString() {
                return "query";
            }
        }
    }
}
