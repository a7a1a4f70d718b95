/*
 * Draft message being written: it tracks which message it refers to, upload state of temporary
 * attachments, inline images, stickers, and an optional copy-to mailbox. The constructors decide
 * composition type, refer-to id and draft id from a referred message. Attachment lists are
 * replaced through setAttachmentInfo, and upload state is read through isAllFilesUploaded.
 * isChanged compares two instances field by field to detect edits.
 */
package com.zalvono.dsmail.model.data;

import android.util.Log;

import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.data.attachment.Attachment;
import com.zalvono.dsmail.model.data.attachment.AttachmentManager;
import com.zalvono.dsmail.model.data.attachment.TempAttachment;
import com.zalvono.dsmail.model.runtime.StatusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComposingMessage extends Message {
    private static final String LOG_TAG = "ComposingMessage";

    /**
     * Inner non-static class, so creating one needs an enclosing ComposingMessage instance; its
     * fields are public and unchecked.
     */
    public class StickerInfo {
        public String tempId;
        public String path;
    }

    /**
     * Also an inner non-static class; it holds an image's id, name and base64 text as plain public
     * strings.
     */
    public class DataURLImage {
        public String id;
        public String name;
        public String base64DataString;
    }

    /**
     * The setters clear and refill these lists in place rather than swapping them, so lists
     * obtained earlier from the getters keep seeing the current contents.
     */
    private List<TempAttachment> mTempAttachmentList = new ArrayList<>();
    private List<Long> mTempAttachmentIdList = new ArrayList<>();
    /**
     * Holds zero or one mailbox id, as set by setCopyToMailboxId.
     */
    private List<Integer> mCopyToMailboxIdList = new ArrayList<>();
    private List<DataURLImage> mDataUrlImages = new ArrayList<>();
    private List<StickerInfo> mStickers = new ArrayList<>();
    /**
     * Starts false, so isAllFilesUploaded stays false until setAllInlineImageUploaded(true) is
     * called.
     */
    private boolean mIsAllInlineImageUploaded = false;
    private MessageBody mBodyForApi = new MessageBody();
    private Message mOriginalMessage;
    /**
     * Zero means no draft id; isWithDraftId tests exactly that.
     */
    private long mDraftId;

    /**
     * Starts a fresh composition marked as a draft with type New, with refer-to and draft id left
     * at their defaults.
     */
    public ComposingMessage() {
        setTypeAsDraft();
        setCompositionType(CompositionType.New);
    }

    /**
     * Example: wanted Reply and a referred non-draft message with id 42 gives type Reply, refer-to
     * 42 and draft id 0. Example: wanted Draft and a referred local draft of type Reply whose
     * refer-to is 42 gives type Reply and refer-to 42; the draft id becomes 42 only if that draft
     * is marked isReferToDraft.
     */
    public ComposingMessage(CompositionType targetCompositionTypeWanted, Message referredMessage, boolean drop) {
        setTypeAsDraft();

        CompositionType targetCompositionType = CompositionType.None;
        long targetDraftId = 0L;
        long targetReferTo = 0L;

        // A local draft reopened as a draft carries forward its own composition type and target,
        // instead of pointing at its own id.
        final boolean referredToOneselfLocalDraft = (targetCompositionTypeWanted.isDraft() && referredMessage.isLocalDraft());

        if (referredToOneselfLocalDraft) {
            targetCompositionType = referredMessage.getCompositionType();
            targetDraftId = referredMessage.getReferTo();
            targetReferTo = referredMessage.getReferTo();
        } else {
            targetCompositionType = targetCompositionTypeWanted;
            targetDraftId = referredMessage.getId();
            targetReferTo = referredMessage.getId();
        }

        final boolean isNewComposingForDraft = referredMessage.isReferToDraft();

        // The draft id is set only when the referred message is a draft. A local draft also needs
        // isReferToDraft; a non-local draft always counts. Otherwise the id stays 0.
        if (referredMessage.isDraft()) {
            if (referredMessage.isLocalDraft()) {
                if (isNewComposingForDraft) {
                    mDraftId = targetDraftId;
                }
            } else {
                mDraftId = targetDraftId;
            }
        }

        // Every listed type stores the refer-to id, and only Draft also marks it as referring to a
        // draft. None, or any other type, leaves the refer-to unset.
        switch (targetCompositionType) {
            case New:
                setReferTo(targetReferTo);
                break;

            case Draft:
                setReferTo(targetReferTo);
                setIsReferToDraft(true);
                break;

            case Reply:
                setReferTo(targetReferTo);
                break;

            case ReplyAll:
                setReferTo(targetReferTo);
                break;

            case Forward:
                setReferTo(targetReferTo);
                break;

            default:
                break;
        }

        Log.d(LOG_TAG, "targetCompositionType: " + targetCompositionType + ", targetDraftId: " + targetDraftId + ", targetReferTo: " + targetReferTo);

        // Drop forces type New but keeps the refer-to and draft id already set above.
        if (drop) {
            setCompositionType(CompositionType.New);
        } else {
            setCompositionType(targetCompositionType);
        }

        Log.d(LOG_TAG, "CompositionType: " + getCompositionType() + ", draftId: " + getDraftId() + ", referTo: " + getReferTo());
    }

    public boolean isWithDraftId() {
        return (mDraftId != 0);
    }

    public long getDraftId() {
        return mDraftId;
    }

    /**
     * Checks To, Cc and Bcc and stops at the first invalid address; with no recipients it returns
     * false.
     */
    public boolean isWithInvalidRecipient() {
        boolean isWithInvalidRecipient = false;
        final List<EmailAddress> recipient = getAllRecipients();
        for (EmailAddress emailAddress : recipient) {
            if (!emailAddress.isValid()) {
                isWithInvalidRecipient = true;
                break;
            }
        }
        return isWithInvalidRecipient;
    }

    @Override
    public boolean isWithAttachment() {
        // True if any temporary attachment exists, even one that has not finished uploading, or if
        // the base message reports attachments.
        return (mTempAttachmentList != null && !mTempAttachmentList.isEmpty()) || super.isWithAttachment();
    }

    public boolean isAllFilesUploaded() {
        return mIsAllInlineImageUploaded && isAllAttachmentsUploaded();
    }

    /**
     * An empty temporary list counts as fully uploaded.
     */
    private boolean isAllAttachmentsUploaded() {
        for (TempAttachment tempAttachment : mTempAttachmentList) {
            if (!tempAttachment.isUploadSuccess()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from the account's maximum mail size and subtracts each attachment's size, then each
     * temporary attachment's size. Example: a limit of 100 with sizes 60 and 50 leaves 40, then
     * -10, so it returns true. A total exactly equal to the limit returns false.
     */
    public boolean isAttachmentExceedSize() {
        int remainSize = StatusManager.getAccountManagerInstance().getMaxMailSize();

        for (Attachment attachment : this.getAttachmentList()) {
            remainSize -= attachment.getSize();

            if (remainSize < 0) {
                return true;
            }
        }
        for (TempAttachment tempAttachment : this.mTempAttachmentList) {
            remainSize -= tempAttachment.getSize();

            if (remainSize < 0) {
                return true;
            }
        }

        return false;
    }

    public List<EmailAddress> getAllInvalidRecipient() {
        final List<EmailAddress> invalidRecipient = new ArrayList<>();
        final List<EmailAddress> recipient = getAllRecipients();

        for (EmailAddress emailAddress : recipient) {
            if (!emailAddress.isValid()) {
                invalidRecipient.add(emailAddress);
            }
        }
        return invalidRecipient;
    }

    /**
     * Collects addresses into a new list in To, Cc, Bcc order, keeping duplicates.
     */
    private List<EmailAddress> getAllRecipients() {
        final List<EmailAddress> recipients = new ArrayList<>();
        recipients.addAll(getTo());
        recipients.addAll(getCc());
        recipients.addAll(getBcc());
        return recipients;
    }

    public boolean isCompositionForDraft() {
        return (getCompositionType() == CompositionType.Draft);
    }

    public boolean isCompositionForNew() {
        return (getCompositionType() == CompositionType.New);
    }

    public boolean isCompositionForReply() {
        return (getCompositionType() == CompositionType.Reply);
    }

    public boolean isCompositionForReplyAll() {
        return (getCompositionType() == CompositionType.ReplyAll);
    }

    public boolean isCompositionForForward() {
        return (getCompositionType() == CompositionType.Forward);
    }

    /**
     * All three lists in the info must be non-null, because the private setters pass them straight
     * to addAll.
     */
    public void setAttachmentInfo(AttachmentManager.AttachmentInfo attachmentInfo) {
        this.setTempAttachmentIdList(attachmentInfo.getTempAttachmentIdList());
        this.setTempAttachmentList(attachmentInfo.getTempAttachmentList());
        this.setAttachmentList(attachmentInfo.getAttachmentList());
    }

    private void setTempAttachmentIdList(List<Long> tempAttachmentIdList) {
        mTempAttachmentIdList.clear();
        mTempAttachmentIdList.addAll(tempAttachmentIdList);
    }

    private void setTempAttachmentList(List<TempAttachment> tempAttachmentList) {
        mTempAttachmentList.clear();
        mTempAttachmentList.addAll(tempAttachmentList);
    }

    /**
     * Returns the live internal list, so any change a caller makes here alters this message.
     */
    public List<Long> getTempAttachmentIdList() {
        return mTempAttachmentIdList;
    }

    @Override
    public List<TempAttachment> getTempAttachmentList() {
        return mTempAttachmentList;
    }

    /**
     * Builds a new list of ids in the same order as the attachment list, so isChanged's comparison
     * depends on that order.
     */
    public List<Long> getAttachmentIdList() {
        List<Long> attachmentIdList = new ArrayList<>();
        for (Attachment attachment : getAttachmentList()) {
            attachmentIdList.add(attachment.getId());
        }
        return attachmentIdList;
    }

    /**
     * Passing null clears the images rather than leaving the old ones in place.
     */
    public void setDataUrlImages(List<DataURLImage> dataUrlImages) {
        mDataUrlImages.clear();
        if (dataUrlImages != null) {
            mDataUrlImages.addAll(dataUrlImages);
        }
    }

    public List<DataURLImage> getDataUrlImages() {
        return mDataUrlImages;
    }

    public void setStickers(List<StickerInfo> stickers) {
        mStickers.clear();
        if (stickers != null) {
            mStickers.addAll(stickers);
        }
    }

    public List<StickerInfo> getStickers() {
        return mStickers;
    }

    public void setAllInlineImageUploaded(boolean isUploaded) {
        mIsAllInlineImageUploaded = isUploaded;
    }

    public void setOriginalMessage(Message message) {
        mOriginalMessage = message;
    }

    public Message getOriginalMessage() {
        return mOriginalMessage;
    }

    /**
     * Hands the new body to updateBody on the body already held, so the reference returned by
     * getBodyForApi stays the same object.
     */
    public void setBodyForApi(MessageBody bodyForApi) {
        mBodyForApi.updateBody(bodyForApi);
    }

    public MessageBody getBodyForApi() {
        return mBodyForApi;
    }

    /**
     * Clears first, so passing false removes any earlier mailbox; true stores exactly one id.
     */
    public void setCopyToMailboxId(boolean isCopyTo, int copyToMailboxId) {
        mCopyToMailboxIdList.clear();
        if (isCopyTo) {
            int mailboxId = copyToMailboxId;
            mCopyToMailboxIdList.add(mailboxId);
        }
    }

    /**
     * New and Forward compositions always get an empty, unmodifiable list, even if a mailbox id
     * was stored.
     */
    public List<Integer> getCopyToMailboxIdList() {
        if (isCompositionForForward() || isCompositionForNew()) {
            return Collections.emptyList();
        } else {
            return mCopyToMailboxIdList;
        }
    }

    @Override
    public String getLocalAttachmentFolderName() {
        // With an original message set, attachments are stored in that message's folder rather
        // than this draft's own folder.
        if (mOriginalMessage == null) {
            return super.getLocalAttachmentFolderName();
        }
        return mOriginalMessage.getLocalAttachmentFolderName();
    }

    /**
     * Returns true if any compared field differs. Each field read from this instance must be
     * non-null, since equals is called on it. The attachment lists are compared by their ids, in
     * order.
     */
    public boolean isChanged(ComposingMessage message) {
        boolean isFromTheSame = this.getFrom().equals(message.getFrom());
        boolean isToTheSame = this.getTo().equals(message.getTo());
        boolean isCcTheSame = this.getCc().equals(message.getCc());
        boolean isBccTheSame = this.getBcc().equals(message.getBcc());
        boolean isSubjectTheSame = this.getSubject().equals(message.getSubject());
        boolean isHtmlBodyTheSame = this.getHtmlBody().equals(message.getHtmlBody());

        boolean isReferedToTheSame = this.getReferTo() == message.getReferTo();
        boolean isDraftTypeTheSame = this.getCompositionType() == message.getCompositionType();

        boolean isAttachmentTheSame = this.getAttachmentIdList().equals(message.getAttachmentIdList());
        boolean isTempAttachmentTheSame = this.getTempAttachmentIdList().equals(message.getTempAttachmentIdList());

        boolean isAllTheSame = isFromTheSame && isToTheSame && isCcTheSame && isBccTheSame && isSubjectTheSame && isReferedToTheSame &&
                isDraftTypeTheSame && isAttachmentTheSame && isTempAttachmentTheSame && isHtmlBodyTheSame;

        SynoLog.i(LOG_TAG, "isAllTheSame: " + isAllTheSame
                + ", isFromTheSame: " + isFromTheSame
                + ", isToTheSame: " + isToTheSame
                + ", isCcTheSame: " + isCcTheSame
                + ", isBccTheSame: " + isBccTheSame
                + ", isSubjectTheSame: " + isSubjectTheSame
                + ", isReferedToTheSame: " + isReferedToTheSame
                + ", isDraftTypeTheSame: " + isDraftTypeTheSame
                + ", isAttachmentTheSame: " + isAttachmentTheSame
                + ", isTempAttachmentTheSame: " + isTempAttachmentTheSame
                + ", isHtmlBodyTheSame: " + isHtmlBodyTheSame
                + ", ");
        return !isAllTheSame;
    }
}
