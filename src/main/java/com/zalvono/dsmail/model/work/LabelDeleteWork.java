/*
 * Sends one delete request covering all the given label ids. onHandleResponse is not overridden,
 * so this work reads nothing from the response.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiLabel;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LabelDeleteWork extends AbstractApiRequestWork<Object, BasicResponseVo> {
    // input parameters
    private List<Integer> mLabelIdList;

    public LabelDeleteWork(WorkEnvironment workEnvironment, List<Integer> labelIdList) {
        super(workEnvironment);
        // Copies the ids at construction, so the request uses the list as it was when the work was
        // created.
        this.mLabelIdList = new ArrayList<>(labelIdList);
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiLabel().setAsDelete(mLabelIdList);
    }
}
