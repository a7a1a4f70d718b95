package com.zalvono.sylib.syapi.webapi.work;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvono.sylib.syapi.webapi.net.ApiManager;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.SimpleVersionComputer;
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends the requests of several works in one SYNO.Entry.Request call and hands each work its part
 * of the answer, in order. With stop-when-error the server skips the requests after a failed one,
 * and the first failure of a child becomes the failure of the compound work (unless the compound
 * is told to leave child failures to its own handling).
 */
public abstract class AbstractApiCompoundWork<Result> extends AbstractApiRequestWork<Result, CompoundResponseVo> {
    private final boolean mIsToStopWhenError;
    private final boolean mIsToIgnoreChildException;
    private List<AbstractApiRequestWork<?, ?>> mWorkList = Collections.emptyList();
    private final List<AbstractApiRequestWork<?, ?>> mSentWorkList = new ArrayList<>();

    public AbstractApiCompoundWork(WorkEnvironment workEnvironment) {
        this(workEnvironment, true, false);
    }

    public AbstractApiCompoundWork(WorkEnvironment workEnvironment, boolean isToStopWhenError) {
        this(workEnvironment, isToStopWhenError, false);
    }

    /**
     * @param isToIgnoreChildException true when the compound handles the failures of its
     *                                 children itself, so that they never fail it
     */
    public AbstractApiCompoundWork(WorkEnvironment workEnvironment, boolean isToStopWhenError, boolean isToIgnoreChildException) {
        super(workEnvironment);
        mIsToStopWhenError = isToStopWhenError;
        mIsToIgnoreChildException = isToIgnoreChildException;
    }

    protected abstract List<AbstractApiRequestWork<?, ?>> onPrepareRequestWorkList();

    public List<AbstractApiRequestWork<?, ?>> getWorkList() {
        return mWorkList;
    }

    protected boolean isToStopWhenError() {
        return mIsToStopWhenError;
    }

    @Override
    protected ApiRequestCall<CompoundResponseVo> onPrepareRequestCall() {
        List<AbstractApiRequestWork<?, ?>> workList = onPrepareRequestWorkList();
        mWorkList = workList != null ? new ArrayList<>(workList) : new ArrayList<>();
        mSentWorkList.clear();

        ApiManager apiManager = getWorkEnvironment().getApiManager();
        JsonArray compound = new JsonArray();
        for (AbstractApiRequestWork<?, ?> work : mWorkList) {
            work.onPrepareRequest();
            ApiRequestCall<?> call = work.getApiRequestCall();
            if (call == null) {
                continue;
            }
            compound.add(ConnectionManager.toCompoundEntry(call, apiManager));
            mSentWorkList.add(work);
        }
        return new ApiEntryRequest().setAsRequest(compound, isToStopWhenError());
    }

    /**
     * Hands the children their answers, then, unless a child failure fails the compound, handles
     * the answer itself.
     */
    @Override
    protected boolean internalEntirelyHandledResponse(CompoundResponseVo responseVo) throws WebApiErrorException {
        boolean isAllHandled = entirelyHandledResponse(responseVo);
        if (!isAllHandled && isToStopWhenError() && !mIsToIgnoreChildException) {
            for (AbstractApiRequestWork<?, ?> work : mWorkList) {
                if (!work.isSuccess() && work.getException() != null) {
                    setException(work.getException());
                    return false;
                }
            }
        }
        onHandleResponse(responseVo);
        return isAllHandled;
    }

    /**
     * Hands every child its answer. A child whose request was never run (the server stopped at an
     * earlier error) fails with the compound-stop error. Returns whether every child succeeded.
     */
    protected boolean entirelyHandledResponse(CompoundResponseVo responseVo) throws WebApiErrorException {
        List<JsonObject> results = responseVo != null ? responseVo.getResult() : Collections.<JsonObject>emptyList();
        boolean isAllSuccess = true;
        int resultIndex = 0;
        for (int i = 0; i < mWorkList.size(); i++) {
            AbstractApiRequestWork<?, ?> work = mWorkList.get(i);
            onPreHandleChildResponse(i, work);
            if (mSentWorkList.contains(work)) {
                if (resultIndex < results.size()) {
                    work.handleChildResponse(results.get(resultIndex));
                } else {
                    work.notifyWebApiError(Common.WEBAPI_ERROR.COMPOUND_STOP.getCode());
                }
                resultIndex++;
            }
            if (!work.isSuccess()) {
                isAllSuccess = false;
            }
            onPostHandleChildResponse(i, work);
        }
        return isAllSuccess;
    }

    protected void onPreHandleChildResponse(int childIndex, AbstractApiRequestWork<?, ?> work) {
    }

    protected void onPostHandleChildResponse(int childIndex, AbstractApiRequestWork<?, ?> work) {
    }

    /**
     * SYNO.Entry.Request: the batch of requests in "compound", in order.
     */
    private static class ApiEntryRequest extends ApiRequest {
        private static final String API_NAME = "SYNO.Entry.Request";
        private static final String PARAM_KEY__COMPOUND = "compound";
        private static final String PARAM_KEY__STOP_WHEN_ERROR = "stop_when_error";

        ApiEntryRequest() {
            super(API_NAME, new SimpleVersionComputer(1));
        }

        ApiRequestCall<CompoundResponseVo> setAsRequest(JsonArray compound, boolean isToStopWhenError) {
            setApiMethod(Method.REQUEST);
            putParam(PARAM_KEY__COMPOUND, compound);
            putParam(PARAM_KEY__STOP_WHEN_ERROR, isToStopWhenError);
            return generateCall(CompoundResponseVo.class);
        }

        private enum Method implements AbstractApiRequest.Method {
            REQUEST;

            @Override
            public String toString() {
                return "request";
            }
        }
    }
}
