package com.zalvono.sylib.syapi.webapi.work.executor;

import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

/**
 * The work-task factory handed around as an object, for callers that hold one.
 */
public class WorkExecutorFactory {
    public <Result> CoroutineWorkTask<Result> generateWorkTask(AbstractWork<Result> work, WorkStatusHandler<Result> statusHandler) {
        return CoroutineWorkExecutorFactory.generateWorkTask(work, statusHandler);
    }
}
