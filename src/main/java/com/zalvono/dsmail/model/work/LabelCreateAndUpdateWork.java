/*
 * Creates a label on the server, reloads the label list into the local LabelManager and reports
 * the new label's id. onPrepareRequestWorkList builds a LabelCreateWork followed by a
 * LabelFetchAndUpdateWork. The create work is kept in a field so that onSetResult can read its id
 * after the works have run.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.LabelColor;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.ArrayList;
import java.util.List;

public class LabelCreateAndUpdateWork extends AbstractApiCompoundWork<Integer> {

	// input parameters
	private String mLabelName;
	private LabelColor mLabelColor;
	
	// instances
	private LabelCreateWork mHoldLabelCreateWork;

	public LabelCreateAndUpdateWork(WorkEnvironment workEnvironment, String labelName, LabelColor labelColor) {
		super(workEnvironment);
		this.mLabelName = labelName;
		this.mLabelColor = labelColor;
	}

	@Override
	protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
		List<AbstractApiRequestWork> workList = new ArrayList<>();
		
		WorkEnvironment workEnvironment = getWorkEnvironment();
		
		mHoldLabelCreateWork = new LabelCreateWork(workEnvironment, mLabelName, mLabelColor);
		LabelFetchAndUpdateWork fetchWork = new LabelFetchAndUpdateWork(workEnvironment);

		// Create is listed before fetch so that the reloaded list can include the new label.
		workList.add(mHoldLabelCreateWork);
		workList.add(fetchWork);
		
		return workList;
	}

	/**
	 * Returns 0 while the work list has not been prepared, because the create work exists only
	 * after onPrepareRequestWorkList has run.
	 */
	private int getResultLabelId() {
		if (null != mHoldLabelCreateWork) {
			return mHoldLabelCreateWork.getResultLabelId();
		} else {
			return 0;
		}
	}

	/*
	 * override
	 */
	@Override
	protected void onSetResult(WorkStatusHandler<Integer> handler) {
		super.onSetResult(handler);

		if (null != handler) {
			int labelId = getResultLabelId();
			handler.setResult(labelId);
		}
	}
}
