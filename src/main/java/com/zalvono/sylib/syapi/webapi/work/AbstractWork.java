package com.zalvono.sylib.syapi.webapi.work;

import android.util.Log;

import com.zalvono.sylib.syapi.webapi.net.exceptions.WorkException;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.ArrayList;

/**
 * A unit of background work run against a server. doWork runs it on the calling thread; the
 * executors run it on a worker thread and report to a WorkStatusHandler.
 */
public abstract class AbstractWork<Result> {
    private static final String LOG_TAG = AbstractWork.class.getSimpleName();

    private final WorkEnvironment mWorkEnvironment;
    private volatile boolean mIsSuccess = true;
    private volatile Exception mException;
    private volatile boolean mIsAborted = false;

    public AbstractWork(WorkEnvironment workEnvironment) {
        mWorkEnvironment = workEnvironment;
    }

    public WorkEnvironment getWorkEnvironment() {
        return mWorkEnvironment;
    }

    /**
     * Runs the work. An exception it throws becomes its exception; a work that is aborted before
     * it starts does nothing.
     */
    public void doWork() {
        if (mIsAborted) {
            return;
        }
        try {
            if (onPreValidate()) {
                onWork();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "doWork: " + getClass().getSimpleName(), e);
            setException(e);
        }
    }

    /**
     * Checked before the work runs; returning false skips it.
     */
    protected boolean onPreValidate() {
        return true;
    }

    protected abstract void onWork();

    public boolean isSuccess() {
        return mIsSuccess && mException == null;
    }

    public void setSuccess(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * Records why the work failed; null clears it.
     */
    public void setException(Exception exception) {
        mException = exception;
        mIsSuccess = exception == null;
    }

    /**
     * Adds an exception to the one already recorded; two or more are gathered in a WorkException.
     */
    protected void appendException(Exception exception) {
        if (exception == null) {
            return;
        }
        Exception current = getException();
        if (current == null) {
            setException(exception);
        } else if (current instanceof WorkException && !((WorkException) current).isStoppedByError()) {
            ArrayList<Exception> list = new ArrayList<>(((WorkException) current).getExceptionList());
            list.add(exception);
            setException(new WorkException(list, false));
        } else {
            ArrayList<Exception> list = new ArrayList<>();
            list.add(current);
            list.add(exception);
            setException(new WorkException(list, false));
        }
    }

    /**
     * The result handed to the status handler; null unless a work overrides it.
     */
    public Result getResult() {
        return null;
    }

    protected void onSetResult(WorkStatusHandler<Result> workStatusHandler) {
        workStatusHandler.setResult(getResult());
    }

    protected void onSetException(WorkStatusHandler<Result> workStatusHandler) {
    }

    /**
     * Hands the outcome of the work to the handler: its result when it succeeded. Returns whether
     * it succeeded.
     */
    public final boolean deliverOutcome(WorkStatusHandler<Result> workStatusHandler) {
        boolean isSuccess = isSuccess();
        if (workStatusHandler != null) {
            if (isSuccess) {
                onSetResult(workStatusHandler);
            } else {
                onSetException(workStatusHandler);
            }
        }
        return isSuccess;
    }

    /**
     * Stops the work: one not started will not run, a running request is cancelled.
     */
    public void abort() {
        mIsAborted = true;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public boolean isCanceled() {
        return mIsAborted;
    }
}
