package com.zalvono.sylib.syapi.webapi.net.exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The exceptions of the child works of a work, gathered into one.
 */
public class WorkException extends Exception {
    private final List<Exception> mExceptionList;
    private final boolean mIsStoppedByError;

    /**
     * @param isStoppedByError whether the remaining works were skipped because of these errors
     */
    public WorkException(List<Exception> exceptionList, boolean isStoppedByError) {
        super(exceptionList != null && !exceptionList.isEmpty() ? exceptionList.get(0) : null);
        mExceptionList = exceptionList != null ? new ArrayList<>(exceptionList) : new ArrayList<>();
        mIsStoppedByError = isStoppedByError;
    }

    public List<Exception> getExceptionList() {
        return Collections.unmodifiableList(mExceptionList);
    }

    /**
     * The first gathered exception.
     */
    public Exception getException() {
        return mExceptionList.isEmpty() ? null : mExceptionList.get(0);
    }

    /**
     * The first exception, unwrapped through nested WorkExceptions.
     */
    public Exception getFirstNonWorkException() {
        Exception exception = getException();
        while (exception instanceof WorkException) {
            exception = ((WorkException) exception).getException();
        }
        return exception;
    }

    public boolean isStoppedByError() {
        return mIsStoppedByError;
    }
}
