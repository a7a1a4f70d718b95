package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A request work with no request: it sends nothing and succeeds, also inside a compound.
 */
public class DummyApiRequestWork<Result> extends AbstractApiRequestWork<Result, BasicResponseVo> {
    public DummyApiRequestWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return null;
    }
}
