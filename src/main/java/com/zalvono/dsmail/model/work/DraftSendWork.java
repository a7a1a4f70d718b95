/*
 * Sends a draft that already exists on the server, together with the mailbox ids it should be
 * copied to, and keeps the id the server returns. The request is built from mDraftId and
 * mCopyToMailboxIdList. onHandleResponse stores the response id, which getResultMessageId returns.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.request.ApiDraft;
import com.zalvono.dsmail.net.vos.response.DraftSendVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.List;

public class DraftSendWork<Result> extends AbstractApiRequestWork<Result, DraftSendVo> {

	// input parameters
	private long mDraftId = 0;
	private List<Integer> mCopyToMailboxIdList;

	// instances
	private long m_resultDraftId = 0;

	public DraftSendWork(WorkEnvironment workEnvironment, long draftId, List<Integer> copyToMailboxIdList) {
		super(workEnvironment);
		this.mDraftId = draftId;
		this.mCopyToMailboxIdList = copyToMailboxIdList;
	}

	@Override
	protected ApiRequestCall<DraftSendVo> onPrepareRequestCall() {
		return new ApiDraft().setAsSendExistedDraft(mDraftId, mCopyToMailboxIdList);
	}

	@Override
	protected void onHandleResponse(DraftSendVo responseVo) {
        m_resultDraftId = responseVo.getId();
	}

	/**
	 * Returns 0 until a response has been handled.
	 */
	public long getResultMessageId() {
		return m_resultDraftId;
	}
}
