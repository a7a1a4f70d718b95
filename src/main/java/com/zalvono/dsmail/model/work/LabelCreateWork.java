/*
 * Creates a label with the given name and colour through the label API and keeps the id the server
 * assigns to it. onHandleResponse stores the response id, and getResultLabelId returns it.
 * Compound works such as LabelCreateAndUpdateWork read that id once the request has finished.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.LabelColor;
import com.zalvono.dsmail.net.request.ApiLabel;
import com.zalvono.dsmail.net.vos.response.LabelCreateVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class LabelCreateWork extends AbstractApiRequestWork<Object, LabelCreateVo> {

	// input parameters
	private String mLabelName;
	private LabelColor mLabelColor;
	
	// instances
	private int mResultLabelId = 0;

	public LabelCreateWork(WorkEnvironment workEnvironment, String labelName, LabelColor labelColor) {
		super(workEnvironment);
		this.mLabelName = labelName;
		this.mLabelColor = labelColor;
	}

	@Override
	protected ApiRequestCall<LabelCreateVo> onPrepareRequestCall() {
		return new ApiLabel().setAsCreate(mLabelName, mLabelColor);
	}

	@Override
	protected void onHandleResponse(LabelCreateVo responseVo) {
		mResultLabelId = responseVo.getId();
	}

	/**
	 * Returns 0 until a response has been handled.
	 */
	public int getResultLabelId() {
		return mResultLabelId;
	}
}
