/*
 * Builds a compound API work whose request list holds a single SettingGeneralGetWork that reuses
 * this work's environment.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class SettingGetComplexWork extends AbstractApiCompoundWork {

    public SettingGetComplexWork(WorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        WorkEnvironment environment = getWorkEnvironment();

        // A new list is built on each call, so every preparation yields a fresh request work.
        final List<AbstractApiRequestWork> workList = new ArrayList<>();

        workList.add(new SettingGeneralGetWork(environment));

        return workList;
    }
}
