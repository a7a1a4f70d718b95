/*
 * getBaseWork is called anew in each override, so it must return the same work every time.
 * Otherwise the prepared call, the error table and the answer would not belong to one work.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A request work that sends the request of another request work, lets that work handle the answer
 * first, then handles it itself. Like any request work it can travel in a compound.
 */
public abstract class AbstractApiRequestProxyWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {

    public AbstractApiRequestProxyWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    protected abstract AbstractApiRequestWork<?, ?> getBaseWork();

    @Override
    @SuppressWarnings("unchecked")
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        AbstractApiRequestWork<?, ?> baseWork = getBaseWork();
        // This builds the base work's call, which is built only once, and the proxy sends that
        // same call.
        baseWork.onPrepareRequest();
        return (ApiRequestCall<BasicResponseVo>) baseWork.getApiRequestCall();
    }

    @Override
    public ApiRequest getApiRequest() {
        return getBaseWork().getApiRequest();
    }

    @Override
    protected WebApiErrorInterpreter generateWebApiErrorInterpreter() {
        return getBaseWork().generateWebApiErrorInterpreter();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void handleResponse() throws WebApiErrorException {
        AbstractApiRequestWork baseWork = getBaseWork();
        // The base work reads its own stored answer when it handles it, so the answer is set
        // before the call.
        baseWork.setResponseVo(getResponseVo());
        try {
            baseWork.handleResponse();
        } catch (WebApiErrorException e) {
            // The base work records the failure too, so its isSuccess and getException agree. The
            // rethrow then fails the proxy.
            baseWork.setException(e);
            throw e;
        }
        // The base work can fail without throwing, for example a compound that stores a child's
        // error. The proxy then takes that exception.
        if (!baseWork.isSuccess()) {
            setException(baseWork.getException());
            return;
        }
        // This skips a second checkResponse, since the base work has already checked the answer,
        // and runs the proxy's own handling.
        internalEntirelyHandledResponse(getResponseVo());
    }
}
