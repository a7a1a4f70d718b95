/*
 * Overwrites an existing server draft with the composing message and then sends it, as one
 * compound work. onPrepareRequestWorkList builds a DraftSetWork followed by a DraftSendWork, both
 * aimed at the same draft id. The copy-to mailbox ids come from the message. onSetResult reports
 * the id returned by the send step.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.ComposingMessage;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.ArrayList;
import java.util.List;

public class DraftSetAndSendWork extends AbstractApiCompoundWork<Long> {

	private long mDraftId = 0;
	private ComposingMessage mComposingMessage;
	private DraftSendWork mDraftSendWork;

	public DraftSetAndSendWork(WorkEnvironment workEnvironment, long draftId, ComposingMessage composingMessage) {
		super(workEnvironment);
		this.mDraftId = draftId;
		this.mComposingMessage = composingMessage;
	}

	@Override
	protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
		List<AbstractApiRequestWork> workList = new ArrayList<>();
		
		WorkEnvironment workEnvironment = getWorkEnvironment();
		List<Integer> copyToList = mComposingMessage.getCopyToMailboxIdList();

		DraftSetWork draftSetWork = new DraftSetWork(workEnvironment, mDraftId, mComposingMessage);
		// Kept in a field because onSetResult reads its result, so onSetResult depends on
		// onPrepareRequestWorkList having run first.
		mDraftSendWork = new DraftSendWork(workEnvironment, mDraftId, copyToList);

		// Set is listed before send so that the edited content is on the server before the draft
		// is sent.
		workList.add(draftSetWork);
		workList.add(mDraftSendWork);
		
		return workList;
	}

	/*
	 * override
	 */
	@Override
	protected void onSetResult(WorkStatusHandler<Long> handler) {
		super.onSetResult(handler);

		if (null != handler) {
			long draftId = mDraftSendWork.getResultMessageId();
			handler.setResult(draftId);
		}
	}
}
