/*
 * Sends one label update that carries the label id, the new name and the new colour.
 * onHandleResponse is not overridden, so this work reads nothing from the response, and
 * LabelSetAndUpdateWork pairs it with a list reload.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.LabelColor;
import com.zalvono.dsmail.net.request.ApiLabel;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class LabelSetWork extends AbstractApiRequestWork<Object, BasicResponseVo> {
    // input parameters
    private int mLabelId;
    private String mName;
    private LabelColor mLabelColor;

    public LabelSetWork(WorkEnvironment workEnvironment, int id, String name, LabelColor labelColor) {
        super(workEnvironment);
        this.mLabelId = id;
        this.mName = name;
        this.mLabelColor = labelColor;
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        return new ApiLabel().setAsSet(mLabelId, mName, mLabelColor);
    }
}
