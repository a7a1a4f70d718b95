/*
 * Fetches the full label list from the server and replaces the labels held by the current user's
 * LabelManager. Both constructors look up the LabelManager from the application's user component
 * when the work is created. The request asks for unread counts unless the two-argument constructor
 * turns them off. onHandleResponse turns each LabelVo into a Label and passes the new list to
 * updateLabelList.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.data.Label;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.net.request.ApiLabel;
import com.zalvono.dsmail.net.vos.LabelVo;
import com.zalvono.dsmail.net.vos.response.LabelListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LabelFetchAndUpdateWork extends AbstractApiRequestWork<Object, LabelListResponseVo> {

	private LabelManager mLabelManager;
	/**
	 * Defaults to true, so the one-argument constructor always asks for unread counts.
	 */
	private boolean mIsWithUnreadCount = true;

	public LabelFetchAndUpdateWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
		setupLabelManager();
	}

	public LabelFetchAndUpdateWork(WorkEnvironment workEnvironment, boolean isWithUnreadCount) {
		super(workEnvironment);
		this.mIsWithUnreadCount = isWithUnreadCount;
		setupLabelManager();
	}

	private void setupLabelManager() {
		UserComponent component = App.getInstance().getUserComponent();
		// With no user component, mLabelManager stays null and any response is then dropped.
		if (null != component) {
            this.mLabelManager = component.labelManager();
        }
	}

	@Override
	protected ApiRequestCall<LabelListResponseVo> onPrepareRequestCall() {
		return new ApiLabel().setAsList(mIsWithUnreadCount);
	}

	@Override
	protected void onHandleResponse(LabelListResponseVo responseVo) {
		// A failed response leaves the current labels untouched.
		if (responseVo.isSuccess()) {

			if (null != mLabelManager) {
                List<LabelVo> labelVoList = responseVo.getLabelList();
                List<Label> labelList = new ArrayList<>();
                for (LabelVo vo : labelVoList) {
                    labelList.add(new Label(vo));
                }
                // Passes the complete list in a single call, built fresh from this response.
                mLabelManager.updateLabelList(labelList);
			}
        }
	}
}
