package com.zalvono.sylib.switchaccount.login.data;

/**
 * Outcome of a background task: either its result or the exception that ended it.
 */
public class AsyncTaskResult<T> {
    private T mResult;
    private Exception mException;

    public AsyncTaskResult(T result) {
        mResult = result;
    }

    public AsyncTaskResult(Exception exception) {
        mException = exception;
    }

    public T getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
