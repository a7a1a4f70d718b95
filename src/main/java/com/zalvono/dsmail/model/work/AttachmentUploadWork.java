/*
 * Uploads a local file as a message attachment, tagged with the temporary id of the message being
 * composed, and produces a TempAttachment marked as uploaded. onPreValidate rejects a file larger
 * than the account's local attachment size limit before any request is built. Otherwise the
 * request comes from generateRequestCall. A successful response is wrapped in onHandleResponse,
 * and onSetResult passes it to the status handler.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.TempAttachment;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.request.ApiAttachment;
import com.zalvono.dsmail.net.vos.response.AttachmentUploadResponseVo;
import com.zalvono.dsmail.util.FileInfo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.UUID;

public class AttachmentUploadWork extends AbstractApiRequestWork<TempAttachment, AttachmentUploadResponseVo> {

    private UUID mTempId;
    private FileInfo mFileInfo;

    /**
     * Null unless a successful response is handled, so the handler receives null after a failed
     * upload or a rejected size.
     */
    private TempAttachment mResultTempAttachment;

    public AttachmentUploadWork(WorkEnvironment environment, UUID msgTempId, FileInfo fileInfo) {
        super(environment);
        mTempId = msgTempId;
        mFileInfo = fileInfo;
    }

    @Override protected boolean onPreValidate() {
        final int maxSizeLimited = StatusManager.getAccountManagerInstance().getLocalMaxAttachmentSize();
        // check size limitation
        if(mFileInfo.getSize() > maxSizeLimited) {
            // onPrepareRequest runs before the error is reported, even though no request call is
            // built. The false return reports the failed validation instead of falling through to
            // the base check.
            onPrepareRequest();
            notifyWebApiError(370003);
            return false;
        }
        return super.onPreValidate();
    }

    private ApiRequestCall<AttachmentUploadResponseVo> generateRequestCall() {
        return (new ApiAttachment().setAsUpload(mFileInfo, false));
    }

    @Override
    protected ApiRequestCall<AttachmentUploadResponseVo> onPrepareRequestCall() {
        return (generateRequestCall());
    }

    @Override
    protected void onHandleResponse(AttachmentUploadResponseVo responseVo) {
        if(responseVo.isSuccess()) {
            mResultTempAttachment = new TempAttachment(responseVo.getId(), mTempId, mFileInfo);
            mResultTempAttachment.setUploadSuccess();
        }
    }

    @Override
    protected void onSetResult(WorkStatusHandler<TempAttachment> handler) {
        super.onSetResult(handler);
        handler.setResult(mResultTempAttachment);
    }
}
