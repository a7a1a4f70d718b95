/*
 * Declares what SnsFlowHelper needs from its host app: the push registration details and the two
 * transports.
 */
package com.zalvono.sylib.syapi.sns;

import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.io.IOException;

/**
 * What pairing needs from the application: this device's push registration, and the transports
 * to the server (WebAPI) and to the notification service.
 */
public abstract class SnsClient {

    @ServiceProvider
    protected abstract int getServiceProvider();

    /**
     * SnsFlowHelper refuses to register when this is null or empty.
     */
    protected abstract String getRegistrationId();

    protected abstract String getAppVersion();

    /**
     * Used as the highest version of the Mobile WebAPI in pair and unpair calls.
     */
    protected abstract int getApiPersonalNotificationMobileMaxVersion();

    /**
     * SnsFlowHelper wraps both declared exceptions in SnsException.
     */
    public abstract <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(ApiRequestCall<ResultVo> apiRequestCall) throws NoApiException, IOException;

    /**
     * SnsFlowHelper treats a null return as a failed request.
     */
    public abstract <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo>
    ResponseType doSnsRequest(String baseUrl, SnsRequestCall<RequestParamsType, ResponseType> snsRequestCall);
}
