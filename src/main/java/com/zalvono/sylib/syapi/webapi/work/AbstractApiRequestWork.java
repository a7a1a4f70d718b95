package com.zalvono.sylib.syapi.webapi.work;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import okhttp3.Call;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A work that sends one WebAPI request: the subclass builds the call in onPrepareRequestCall and
 * reads the answer in onHandleResponse. An error answer becomes the exception of the work, through
 * the error interpreter of the request. Several of these can also travel together in one
 * AbstractApiCompoundWork.
 */
public abstract class AbstractApiRequestWork<Result, ResponseType extends BasicResponseVo> extends AbstractWork<Result> {
    private static final Gson GSON = new Gson();

    private ApiRequestCall<ResponseType> mApiRequestCall;
    private ResponseType mResponseVo;
    private final BehaviorSubject<Long> mProgressSubject = BehaviorSubject.createDefault(0L);
    private final AtomicReference<Call> mHttpCallHolder = new AtomicReference<>();

    public AbstractApiRequestWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    protected abstract ApiRequestCall<ResponseType> onPrepareRequestCall();

    /**
     * Builds the call of this work, once.
     */
    protected void onPrepareRequest() {
        if (mApiRequestCall == null) {
            mApiRequestCall = onPrepareRequestCall();
        }
    }

    public ApiRequestCall<ResponseType> getApiRequestCall() {
        return mApiRequestCall;
    }

    /**
     * The request the call was built from, when it has an error table.
     */
    public ApiRequest getApiRequest() {
        if (mApiRequestCall == null) {
            return null;
        }
        AbstractApiRequest request = mApiRequestCall.getApiRequest();
        return request instanceof ApiRequest ? (ApiRequest) request : null;
    }

    public ResponseType getResponseVo() {
        return mResponseVo;
    }

    protected void setResponseVo(ResponseType responseVo) {
        mResponseVo = responseVo;
    }

    /**
     * Whether the request needs a logged-in session. While the connection holds a login error,
     * such a request is not sent and fails with that error.
     */
    protected boolean dependsOnLogin() {
        return true;
    }

    /**
     * Bytes received so far by a download.
     */
    public Observable<Long> getObservableProgress() {
        return mProgressSubject;
    }

    /**
     * Also cancels the request in flight.
     */
    @Override
    public void abort() {
        super.abort();
        Call httpCall = mHttpCallHolder.get();
        if (httpCall != null) {
            httpCall.cancel();
        }
    }

    @Override
    protected void onWork() {
        onPrepareRequest();
        ApiRequestCall<ResponseType> call = mApiRequestCall;
        if (call == null) {
            // nothing to send
            return;
        }
        WorkEnvironment environment = getWorkEnvironment();
        ConnectionManager connectionManager = environment.getConnectionManager();
        if (dependsOnLogin() && connectionManager.isWithLoginException()) {
            setException(connectionManager.getLoginException());
            return;
        }
        try {
            ProgressObserver observer = (bytes, total) -> mProgressSubject.onNext(bytes);
            mResponseVo = connectionManager.doRequest(environment, call, observer, mHttpCallHolder);
            if (isCanceled()) {
                return;
            }
            handleResponse();
        } catch (WebApiErrorException e) {
            setException(e);
        } catch (Exception e) {
            setException(e);
        }
    }

    /**
     * Checks the answer, then handles it.
     */
    protected void handleResponse() throws WebApiErrorException {
        checkResponse();
        internalEntirelyHandledResponse(mResponseVo);
    }

    /**
     * Handles a successful answer; returns whether it was handled entirely.
     */
    protected boolean internalEntirelyHandledResponse(ResponseType responseVo) throws WebApiErrorException {
        onHandleResponse(responseVo);
        return true;
    }

    /**
     * Throws the exception an error answer stands for. A lost session is also reported to the
     * connection.
     */
    protected void checkResponse() throws WebApiErrorException {
        ResponseType responseVo = mResponseVo;
        if (responseVo == null) {
            throw generateWebApiErrorInterpreter().interpreteAsWebApiErrorException(Common.WEBAPI_ERROR.UNKNOWN.getCode());
        }
        if (!responseVo.isSuccess()) {
            BasicResponseVo.ErrorCodeVo error = responseVo.getError();
            int errorCode = error != null ? error.getCode() : Common.WEBAPI_ERROR.UNKNOWN.getCode();
            WebApiErrorException exception = generateWebApiErrorInterpreter().interpreteAsWebApiErrorException(errorCode);
            if (exception instanceof NotLoginException) {
                getWorkEnvironment().getConnectionManager().setLoginException((NotLoginException) exception);
            }
            throw exception;
        }
    }

    protected void onHandleResponse(ResponseType responseVo) {
    }

    protected WebApiErrorInterpreter generateWebApiErrorInterpreter() {
        return new WebApiErrorInterpreter(getWorkEnvironment().getContext(), getApiRequest());
    }

    /**
     * Fails the work with the error of that code, as if the server had answered it.
     */
    protected void notifyWebApiError(int errorCode) {
        setException(generateWebApiErrorInterpreter().interpreteAsWebApiErrorException(errorCode));
    }

    /**
     * Reads this work's part of a compound answer.
     */
    void handleChildResponse(JsonElement childResponse) {
        try {
            mResponseVo = childResponse != null
                    ? GSON.fromJson(childResponse, mApiRequestCall.getReturnType())
                    : null;
            handleResponse();
        } catch (WebApiErrorException e) {
            setException(e);
        } catch (Exception e) {
            setException(e);
        }
    }
}
