package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A work that does nothing and succeeds, for a step that has nothing to do.
 */
public class DummyWork<Result> extends AbstractWork<Result> {
    public DummyWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected void onWork() {
    }
}
