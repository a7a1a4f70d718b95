/*
 * Base class for draft-save requests: whatever response type a subclass uses, the work's result is
 * the DraftSaveWorkResult from getDraftSaveWorkResult.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

internal abstract class BaseSaveDraftWork<ResponseType : BasicResponseVo?>(
    workEnvironment: WorkEnvironment
) : BaseMailClientApiRequestWork<DraftSaveWorkResult, ResponseType>(workEnvironment), IfDraftSaveWork {
    public override fun onSetResult(workStatusHandler: WorkStatusHandler<DraftSaveWorkResult>?) {
        // Base result handling runs first; after that the save result is set on the handler, if
        // one was given.
        super.onSetResult(workStatusHandler)
        workStatusHandler?.setResult(getDraftSaveWorkResult())
    }
}
