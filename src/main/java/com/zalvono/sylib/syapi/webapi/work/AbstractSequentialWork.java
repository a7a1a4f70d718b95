package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * Runs works one after another: getWorkCount steps, each prepared from the work done before it.
 * By default a failed step stops the sequence and its exception becomes the exception of this
 * work.
 */
public abstract class AbstractSequentialWork<Result> extends AbstractWork<Result> {

    public AbstractSequentialWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    protected abstract int getWorkCount();

    /**
     * The work of step index; prevWork is the work of the step before, null for the first. A null
     * work skips the step.
     */
    protected abstract AbstractWork<?> onPrepareRequestWork(int index, AbstractWork<?> prevWork);

    /**
     * Runs before the steps are counted.
     */
    protected void onPrePrepare() {
    }

    /**
     * Called after each step; returns whether to go on. By default a failed step records its
     * exception and stops.
     */
    protected boolean onDoneRequestWork(int index, AbstractWork<?> currentWork) {
        if (!currentWork.isSuccess()) {
            appendException(currentWork.getException());
            setSuccess(false);
            return false;
        }
        return true;
    }

    @Override
    protected void onWork() {
        onPrePrepare();
        AbstractWork<?> prevWork = null;
        int count = getWorkCount();
        for (int i = 0; i < count; i++) {
            if (isAborted()) {
                return;
            }
            AbstractWork<?> work = onPrepareRequestWork(i, prevWork);
            if (work == null) {
                continue;
            }
            work.doWork();
            if (!onDoneRequestWork(i, work)) {
                return;
            }
            prevWork = work;
        }
    }
}
