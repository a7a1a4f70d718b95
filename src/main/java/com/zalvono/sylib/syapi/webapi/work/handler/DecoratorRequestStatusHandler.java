/*
 * Wraps a base handler so a subclass can add behaviour while the base still gets every callback.
 * setResult and setWorkHandler also keep their values here, because the task reads the result
 * through getResult on the handler it was given, this decorator. A null base turns all forwarding
 * off but still keeps the result.
 */
package com.zalvono.sylib.syapi.webapi.work.handler;

import com.zalvono.sylib.syapi.webapi.work.executor.WorkHandler;

/**
 * Passes every callback and the result on to another handler, so that a caller can add to a
 * handler it was given.
 */
public class DecoratorRequestStatusHandler<Result> extends SimpleWorkStatusHandler<Result> {
    private final WorkStatusHandler<Result> mBaseHandler;

    public DecoratorRequestStatusHandler(WorkStatusHandler<Result> baseHandler) {
        mBaseHandler = baseHandler;
    }

    @Override
    public void setResult(Result result) {
        super.setResult(result);
        if (mBaseHandler != null) {
            mBaseHandler.setResult(result);
        }
    }

    @Override
    public void setWorkHandler(WorkHandler workHandler) {
        super.setWorkHandler(workHandler);
        if (mBaseHandler != null) {
            mBaseHandler.setWorkHandler(workHandler);
        }
    }

    @Override
    public void onPre() {
        if (mBaseHandler != null) {
            mBaseHandler.onPre();
        }
    }

    /**
     * Forwarding replaces the default call to onSuccess, and onPostException likewise skips
     * onFailure, so a subclass adds behaviour by overriding the onPost callbacks and calling
     * super.
     */
    @Override
    public void onPostResult(Result result) {
        if (mBaseHandler != null) {
            mBaseHandler.onPostResult(result);
        }
    }

    @Override
    public void onPostException(Exception exception) {
        if (mBaseHandler != null) {
            mBaseHandler.onPostException(exception);
        }
    }

    @Override
    public void onPostFinally() {
        if (mBaseHandler != null) {
            mBaseHandler.onPostFinally();
        }
    }
}
