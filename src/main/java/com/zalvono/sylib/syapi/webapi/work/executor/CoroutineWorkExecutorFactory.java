package com.zalvono.sylib.syapi.webapi.work.executor;

import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

/**
 * Makes the tasks that run works in the background.
 */
public final class CoroutineWorkExecutorFactory {
    private CoroutineWorkExecutorFactory() {
    }

    public static <Result> CoroutineWorkTask<Result> generateWorkTask(AbstractWork<Result> work, WorkStatusHandler<Result> statusHandler) {
        return new CoroutineWorkTask<>(work, statusHandler);
    }

    /**
     * A task whose outcome nobody follows.
     */
    public static <Result> CoroutineWorkTask<Result> generateWorkTask(AbstractWork<Result> work) {
        return new CoroutineWorkTask<>(work, null);
    }
}
