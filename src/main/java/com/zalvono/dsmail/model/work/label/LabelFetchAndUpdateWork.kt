/*
 * Fetches the label list, with unread counts if asked, and on reply replaces the label manager's
 * labels and refreshes unread counts. The conversation-mode setting used for the request is
 * captured once and checked again when the reply arrives, and a reply fetched under a setting that
 * has since changed is dropped whole.
 */
package com.zalvono.dsmail.model.work.label

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiLabel
import com.zalvono.dsmail.net.vos.response.LabelListResponseVo
import com.zalvono.dsmail.providers.UnreadCountUtils
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class LabelFetchAndUpdateWork
(
        workEnvironment: WorkEnvironment,
        private val mIsWithUnreadCount: Boolean
) : BaseMailClientApiRequestWork<Unit, LabelListResponseVo>(workEnvironment) {

    constructor(workEnvironment: WorkEnvironment) : this(workEnvironment, true)

    // Null when the app has no user component, in which case the label update is skipped but
    // unread counts still refresh.
    private var mLabelManager: LabelManager? = App.getInstance().userComponent?.labelManager()

    // Read lazily on first use, normally when the request is prepared, and then fixed for this
    // work.
    private val mUseConversationMode: Boolean by lazy { PreferenceUtilities.getUseConversationMode(workEnvironment) }

    override fun onPrepareRequestCall(): ApiRequestCall<LabelListResponseVo> {
        return ApiLabel().setAsList(mIsWithUnreadCount, mUseConversationMode)
    }

    override fun onHandleResponse(responseVo: LabelListResponseVo) {
        // Example: the request is built with conversation mode on and the user turns it off before
        // the reply, so neither labels nor unread counts update.
        if (isConversationModeChanged) {
            return
        }
        mLabelManager?.updateLabelList(responseVo.labelList.map { Label.fromVo(it) })
        UnreadCountUtils.updateUnreadCount(workEnvironment)
    }

    private val isConversationModeChanged: Boolean
        get() {
            return mUseConversationMode != PreferenceUtilities.getUseConversationMode(workEnvironment)
        }
}
