/*
 * Runs the work named by getBaseWork inside this work's doWork, copies only its failure onto this
 * work, and forwards abort and getResult to that same base work.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Stands for another work, chosen by the subclass: runs it and takes on its outcome.
 */
public abstract class AbstractProxyWork<Result> extends AbstractWork<Result> {

    public AbstractProxyWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    /**
     * Called again by abort and getResult, so it must return the same instance every time for them
     * to reach the work that actually ran.
     */
    protected abstract AbstractWork<?> getBaseWork();

    @Override
    protected void onWork() {
        AbstractWork<?> baseWork = getBaseWork();
        baseWork.doWork();
        if (!baseWork.isSuccess()) {
            setException(baseWork.getException());
            setSuccess(false);
        }
    }

    @Override
    public void abort() {
        super.abort();
        getBaseWork().abort();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Result getResult() {
        return (Result) getBaseWork().getResult();
    }
}
