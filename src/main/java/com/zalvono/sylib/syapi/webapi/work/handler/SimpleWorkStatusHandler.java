package com.zalvono.sylib.syapi.webapi.work.handler;

/**
 * A status handler that does nothing unless a callback is overridden.
 */
public class SimpleWorkStatusHandler<Result> extends WorkStatusHandler<Result> {
    @Override
    protected void onSuccess(Result result) {
    }

    @Override
    protected void onFailure(Exception exception) {
    }
}
