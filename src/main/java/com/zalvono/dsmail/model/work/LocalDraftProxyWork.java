package com.zalvono.dsmail.model.work;

import android.content.Context;
import android.util.Pair;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.model.data.ComposingMessage;
import com.zalvono.dsmail.model.data.MailboxInfo;
import com.zalvono.dsmail.model.data.Message;
import com.zalvono.dsmail.model.data.MessageThreadPreview;
import com.zalvono.dsmail.net.AttachmentNotUploadedException;
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest;
import com.zalvono.dsmail.providers.util.MessageUtils;
import com.zalvono.dsmail.providers.util.ThreadUtils;
import com.zalvono.dsmail.util.FileUtilities;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.work.AbstractProxyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * There are 2 situations in which we should use this work
 *   1. Press button 'New mail'.
 *   2. Has local draft.
 */
public abstract class LocalDraftProxyWork extends AbstractProxyWork<LocalDraftProxyWork.Result> {
    private boolean mIsAttachmentUploaded;
    private Result mResult;
    private ComposingMessage mComposingMessage;

    /**
     * Outcome handed to callers through onSetResult. isLocalDraftExist becomes true once the local
     * draft is inserted and false again if its thread is deleted.
     */
    public static class Result {
        private boolean isLocalDraftExist;
        /**
         * Flag: if a new local draft is created by this work.
         */
        private boolean isLocalDrafCreated;

        private Exception mException;

        /**
         * The local draft thread id, same as thread preview id.
         */
        private long localDraftThreadId;

        /**
         * The latest local draft message id.
         */
        private long localDraftMessageId;

        /**
         * The related remote message id which is online.
         */
        private long remoteDraftMessageId;

        /**
         * This will be available only if the update failed and the failure is not a save-a-draft error.
         */
        private MessageThreadPreview localDraftThread;

        public boolean isLocalDraftExist() {
            return isLocalDraftExist;
        }

        public boolean isLocalDrafCreated() {
            return isLocalDrafCreated;
        }

        public boolean isWithException() {
            return (mException != null);
        }

        public long getLocalDraftThreadId() {
            return localDraftThreadId;
        }

        public long getRemoteDraftMessageId() {
            return remoteDraftMessageId;
        }

        public MessageThreadPreview getLocalDraftThread() {
            return localDraftThread;
        }

        public Exception getException() {
            return mException;
        }
    }

    /**
     * onWork changes this composing message in place: it sets the ids, the Drafts mailbox, the
     * times and the read flag.
     */
    public LocalDraftProxyWork(WorkEnvironment workEnvironment, ComposingMessage composingMessage) {
        super(workEnvironment);
        this.mResult = new Result();
        this.mComposingMessage = composingMessage;
    }

    /**
     * In this method
     * 1.  append a thread preview with local draft info
     * 2.  if attachment is uploaded, do other work.
     * 3. (a) Update success: remove local thread preview
     * (b) Update failed
     * (b-1) Send mail failed: keep thread preview, but update thread preview info to display
     * (b-2) Save a draft failed: remove thread preview
     */
    @Override
    protected void onWork() {
        // The original message decides the path. An existing local draft keeps its ids, and any
        // other message gets a new unique id pair.
        Message localMessage = mComposingMessage.getOriginalMessage();
        Context context = getWorkEnvironment().getContext();
        long localDraftThreadId;
        long localDraftMessageId;

        // Insert into database
        if (localMessage.isLocalDraft()) { // Situation: has local draft.
            localDraftMessageId = localMessage.getId();
            localDraftThreadId = localMessage.getThreadId();
            mResult.isLocalDrafCreated = false;
        } else { // Situation : first time compose, assign this message as local draft
            // In this pair, first is the message id and second is the thread id.
            Pair<Long, Long> result = MessageUtils.queryUniqueLocalDraftMessageId(context);
            localDraftMessageId = result.first;
            localDraftThreadId = result.second;
            mResult.isLocalDrafCreated = true;
        }

        int mailboxIdDraft = MailboxInfo.DRAFTS.getId();
        // Times are in seconds, so 1700000000123 ms becomes 1700000000.
        long time = System.currentTimeMillis() / 1000;

        mComposingMessage.setId(localDraftMessageId);
        mComposingMessage.setThreadId(localDraftThreadId);
        mComposingMessage.setMailboxId(mailboxIdDraft);
        mComposingMessage.setRfcMessageId("");
        mComposingMessage.setLastModifiedTime(time);
        mComposingMessage.setArrivalTime(time);
        mComposingMessage.setRead(true);

        // The row is inserted before any server work, so a local copy exists whatever the outcome.
        // The thread preview query below reads this row.
        MessageUtils.insertLocalDraft(context, mComposingMessage);

        mResult.isLocalDraftExist = true;

        // Run the base work only when all attachments are uploaded
        boolean isAttachmentsUploaded = mComposingMessage.isAllAttachmentsUploaded();
        mIsAttachmentUploaded = isAttachmentsUploaded;
        // The base work runs only when every attachment is uploaded. Otherwise this work fails
        // with AttachmentNotUploadedException.
        if (isAttachmentsUploaded) {
            super.onWork();
        }

        mResult.localDraftMessageId = localDraftMessageId;
        mResult.localDraftThreadId = localDraftThreadId;
        // 0 means there is no remote draft id. getRemoteDraftId is called only after the base work
        // has run.
        mResult.remoteDraftMessageId = (isAttachmentsUploaded ? getRemoteDraftId() : 0);

        // Success needs uploaded attachments and a successful base work. Local database steps do
        // not affect it.
        boolean isSuccess = (isAttachmentsUploaded && getBaseWork().isSuccess());

        // If result is not success as well as is a 'send mail' action, display the local draft.
        if (!isSuccess && !doesSaveSaveADraft()) {
            // Situation: send mail failed, not save a draft or other reason
            mResult.localDraftThread = ThreadUtils.queryMessageThreadPreviewByThreadId(context, localDraftThreadId);
        } else {
            // Update Successfully (save draft or send mail) or failed save a draft on server
            deleteLocalAttachmentFolder();
            // Removes only this one local draft thread. isLocalDraftExist is reset to match.
            List<Long> threadIdList = new ArrayList<>();
            threadIdList.add(localDraftThreadId);
            ThreadUtils.deleteThread(context, threadIdList);
            mResult.isLocalDraftExist = false;
        }

        if (isAttachmentsUploaded) {
            // May be null when the base work succeeded.
            mResult.mException = getBaseWork().getException();
        } else {
            // With attachments not uploaded, isWithException() is always true for the result.
            mResult.mException = new AttachmentNotUploadedException();
        }

        setSuccess(isSuccess);
    }

    @Override
    protected void onSetResult(WorkStatusHandler<Result> resultWorkStatusHandler) {
        // Hands over the same Result instance that onWork filled.
        resultWorkStatusHandler.setResult(mResult);
    }

    @Override
    protected void onSetException(WorkStatusHandler<Result> workStatusHandler) {
    }

    /**
     * True only when the base work's exception is a WebApiErrorException whose code is a
     * save-a-draft error. A missing or different exception gives false.
     */
    private boolean doesSaveSaveADraft() {
        Exception exception = getBaseWork().getException();
        if (exception != null && (exception instanceof WebApiErrorException)) {
            return ApiBaseMailClientRequest.isErrorWithSaveADraft(((WebApiErrorException) exception).getWebApiError()
                    .getErrorCode());
        }
        return false;
    }

    /**
     * A null folder name means there is nothing to remove. Otherwise the whole folder under the
     * local attachment files dir is deleted recursively.
     */
    private void deleteLocalAttachmentFolder() {
        String localAttachmentFolderName = mComposingMessage.getLocalAttachmentFolderName();
        if (localAttachmentFolderName != null) {
            Context context = getWorkEnvironment().getContext();
            FileUtilities.removeDirRecursively(new File(Common.getLocalAttachmentFilesDir(context), localAttachmentFolderName));
        }
    }

    /**
     * Implementor should return the remote draft message id. Only called when all attachments are uploaded.
     */
    protected abstract long getRemoteDraftId();
}
