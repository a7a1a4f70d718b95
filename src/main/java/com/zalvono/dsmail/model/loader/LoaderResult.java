/*
 * Wraps a loader's outcome as either a result or an exception.
 */
package com.zalvono.dsmail.model.loader;

/**
 * A class to wrap the raw result return from the loaders.
 */
public class LoaderResult<T> {

    private Exception mException;
    private T mResult;

    public LoaderResult(T result) {
        mResult = result;
    }

    public LoaderResult(Exception exception) {
        mException = exception;
    }

    public T getResult() {
        return mResult;
    }

    public boolean isSuccess() {
        // Success depends only on a non-null result, so new LoaderResult(null) is neither a
        // success nor an exception.
        return mResult != null;
    }

    public boolean hasException() {
        return mException != null;
    }

    public Exception getException() {
        return mException;
    }
}
