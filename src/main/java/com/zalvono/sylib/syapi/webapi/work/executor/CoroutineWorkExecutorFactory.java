package com.zalvono.sylib.syapi.webapi.work.executor;

import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

/**
 * Makes the tasks that run works in the background.
 */
public final class CoroutineWorkExecutorFactory {
    private CoroutineWorkExecutorFactory() {
    }

    /**
     * Any work with any handler: callers pair a work with a handler of a wider or narrower result
     * type (a List result with a MutableList handler), so the types are left raw here.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static CoroutineWorkTask generateWorkTask(AbstractWork work, WorkStatusHandler statusHandler) {
        return new CoroutineWorkTask<>(work, statusHandler);
    }

    /**
     * A task whose outcome nobody follows.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static CoroutineWorkTask generateWorkTask(AbstractWork work) {
        return new CoroutineWorkTask<>(work, null);
    }
}
