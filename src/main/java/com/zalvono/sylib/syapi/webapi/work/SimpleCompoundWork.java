/*
 * Hands a fixed list of request works to the compound base through onPrepareRequestWorkList.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound of a given list of request works.
 */
public class SimpleCompoundWork<Result> extends AbstractApiCompoundWork<Result> {
    private final List<AbstractApiRequestWork<?, ?>> mRequestWorkList;

    public SimpleCompoundWork(WorkEnvironment workEnvironment, List<? extends AbstractApiRequestWork<?, ?>> requestWorkList) {
        super(workEnvironment);
        // The list is copied at construction, so later changes to the caller's list don't reach
        // this work; the works in it are the caller's own instances.
        mRequestWorkList = new ArrayList<>(requestWorkList);
    }

    @Override
    protected List<AbstractApiRequestWork<?, ?>> onPrepareRequestWorkList() {
        return mRequestWorkList;
    }
}
