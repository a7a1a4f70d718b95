/*
 * Deletes the given labels on the server and then reloads the label list, as one compound work: a
 * LabelDeleteWork followed by a LabelFetchAndUpdateWork.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LabelDeleteAndUpdateWork extends AbstractApiCompoundWork {

	private List<Integer> mLabelIdList;

	public LabelDeleteAndUpdateWork(WorkEnvironment workEnvironment, List<Integer> labelIdList) {
		super(workEnvironment);
		// The ids are copied so that later changes to the caller's list do not change which labels
		// are deleted; a null list throws NullPointerException here.
		mLabelIdList = new ArrayList<>(labelIdList);
	}

	@Override
	protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
		List<AbstractApiRequestWork> workList = new ArrayList<>();
		
		WorkEnvironment workEnvironment = getWorkEnvironment();
		
		LabelDeleteWork holdLabelDeleteWork = new LabelDeleteWork(workEnvironment, mLabelIdList);
		LabelFetchAndUpdateWork fetchWork = new LabelFetchAndUpdateWork(workEnvironment);

		// Delete is listed before fetch so that the reloaded list no longer holds the removed
		// labels.
		workList.add(holdLabelDeleteWork);
		workList.add(fetchWork);
		
		return workList;
	}
}
