/*
 * Models a message being composed as a draft, deriving its draft id, composition type, draft type
 * and referTo link from an original message and tracking temporary uploads, data-URL images,
 * stickers and copy-to-mailbox targets beside the inherited attachment list. In the
 * original-message constructor the order matters: the draft id comes first, then the composition
 * type, which setupReferTo and setupDraftType both read. Helpers check recipient validity, upload
 * completion and the sending account's size limit. isChanged compares two composing messages field
 * by field to detect edits.
 */
package com.zalvono.dsmail.model.data.message;

import android.text.TextUtils;

import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.attachment.data.Attachment;
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo;
import com.zalvono.dsmail.model.attachment.data.AttachmentInfo;
import com.zalvono.dsmail.model.attachment.data.TempAttachment;
import com.zalvono.dsmail.model.attachment.data.UsageLimit;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.DraftType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.runtime.StatusManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import kotlin.Pair;

public class ComposingMessage extends Message {

    // region private field

    private final List<TempAttachment> mTempAttachmentList = new ArrayList<>();
    private final List<Long> mTempAttachmentIdList = new ArrayList<>();
    private final List<Integer> mCopyToMailboxIdList = new ArrayList<>();

    private final List<DataURLImage> mDataUrlImages = new ArrayList<>();
    private final List<StickerInfo> mStickers = new ArrayList<>();
    /**
     * Set from outside through setAllInlineImageUploaded; isAllFilesUploaded needs it true as well
     * as every temp attachment having uploaded.
     */
    private boolean mIsAllInlineImageUploaded = false;
    /**
     * Null after the no-argument constructor, in which case getLocalAttachmentFolderName falls
     * back to the superclass.
     */
    private Message mOriginalMessage;
    /**
     * Body for the API, separate from getBody; setBodyForApi stores a new MessageBody built from
     * its argument rather than the argument itself.
     */
    private MessageBody mBodyForApi;
    /**
     * Zero means no draft id; setupDraftId fills it from the original's id or its referTo.
     */
    private long mDraftId;

    // endregion

    public ComposingMessage() {
        // Blank message: draft type, Create composition, NEW draft type, no original message and
        // draft id 0.
        mBodyForApi = new MessageBody();
        setTypeAsDraft();
        setCompositionType(CompositionType.Create);
        setDraftType(DraftType.NEW);
    }

    public ComposingMessage(CompositionType compositionType, Message originalMessage, boolean initAsNewDraft) {
        mBodyForApi = new MessageBody();
        // originalMessage must be non-null here, because setupDraftId and the local-draft check
        // dereference it.
        mOriginalMessage = originalMessage;
        setTypeAsDraft();
        // True only when reopening as Draft a message that is itself stored as a local draft.
        boolean openFromLocalDraft = compositionType.isDraft() && originalMessage.isLocalDraft();

        // The draft id depends only on the original message, so it can be set before the
        // composition type.
        setupDraftId();

        setupCompositionType(compositionType, openFromLocalDraft);

        // referTo is copied when the message does not start as a new draft, or whenever it resumes
        // a local draft even if initAsNewDraft is set.
        if (!initAsNewDraft || openFromLocalDraft) {
            setupReferTo(openFromLocalDraft);
        }

        // Must follow setupCompositionType because the draft type is derived from
        // getCompositionType().
        setupDraftType(initAsNewDraft);
    }

    public ComposingMessage(CompositionType compositionType, DisplayMessageInfo displayMessageInfo) {
        // Never starts as a new draft, and the subject and recipient source from the display info
        // then replace whatever the original supplied.
        this(compositionType, displayMessageInfo.getOriginalMessage(), false);
        setRecipientSource(displayMessageInfo.getRecipientSource());
        setSubject(displayMessageInfo.getSubject());
    }

    // region setter

    private void setupCompositionType(CompositionType compositionType, boolean isOpenFromLocalDraft) {
        // A resumed local draft keeps the composition it was first created with, such as Reply,
        // instead of the requested Draft.
        if (isOpenFromLocalDraft) {
            compositionType = mOriginalMessage.getCompositionType();
        }
        setCompositionType(compositionType);
    }

    private void setupDraftType(boolean initFromNewDraft) {
        DraftType draftType;
        // Precedence: a new draft is NEW; otherwise a non-Draft composition maps through
        // fromCompositionType, and a Draft composition keeps the original's draft type.
        if (initFromNewDraft) {
            draftType = DraftType.NEW;
        } else if (getCompositionType() != CompositionType.Draft) {
            draftType = DraftType.fromCompositionType(getCompositionType());
        } else {
            draftType = mOriginalMessage.getDraftType();
        }

        setDraftType(draftType);
    }

    private void setupDraftId() {
        // A non-draft original leaves mDraftId at 0. A remote draft gives its own id; a local
        // draft gives its referTo only when that points at a remote draft, otherwise the id stays
        // 0.
        if (!mOriginalMessage.isDraft()) {
            return;
        }

        if (mOriginalMessage.isLocalDraft()) {
            // create new msg from local draft
            if (mOriginalMessage.isReferToDraft()) {
                // create new msg from local draft which refer to a remote draft
                //noinspection WrongConstant
                mDraftId = mOriginalMessage.getReferTo();
            }
        } else {
            // create new msg from remote draft
            //noinspection WrongConstant
            mDraftId = mOriginalMessage.getId();
        }
    }

    public boolean isWithDraftId() {
        return mDraftId != 0L;
    }

    public long getDraftId() {
        return mDraftId;
    }

    private void setupReferTo(boolean isOpenFromLocalDraft) {
        // From a local draft, referTo and its draft flag are copied as stored. Otherwise referTo
        // becomes the original's id, and only a Draft composition also marks the link as pointing
        // to a draft.
        if (isOpenFromLocalDraft) {
            setReferTo(mOriginalMessage.getReferTo());
            setIsReferToDraft(mOriginalMessage.isReferToDraft());
        } else {
            long originalMessageId = mOriginalMessage.getId();
            switch (getCompositionType()) {
                case Reply:
                case ReplyAll:
                case Forward:
                case Create:
                    setReferTo(originalMessageId);
                    break;
                case Draft:
                    setReferTo(originalMessageId);
                    setIsReferToDraft(true);
                    break;
            }
        }
    }

    // endregion

    // region public method

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isWithInvalidRecipient() {
        // Stops at the first invalid address across To, Cc and Bcc.
        for (EmailAddress address : getAllRecipients()) {
            if (!address.isValid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isWithAttachment() {
        // Pending temp uploads count as attachments even when the inherited list is empty.
        return !mTempAttachmentList.isEmpty() || super.isWithAttachment();
    }

    public boolean isAllFilesUploaded() {
        // Both inline images and every temp attachment must be uploaded; an empty temp list passes
        // the attachment half.
        return mIsAllInlineImageUploaded && isAllAttachmentsUploaded();
    }

    private boolean isAllAttachmentsUploaded() {
        for (TempAttachment tempAttachment : mTempAttachmentList) {
            if (!tempAttachment.isUploadSuccess()) {
                return false;
            }
        }
        return true;
    }

    public boolean isMailExceedSize() {
        // The limit of the sending account is the budget, and each attachment size is subtracted
        // from it; with a limit of 10 and sizes 6 and 5, the remainder goes 4 then -1 and the mail
        // counts as too large.
        int maxMailSize = StatusManager.getAccountManagerInstance().getMaxMailSize(getFrom().getAddress());
        // -1 means no size limit
        if (maxMailSize == UsageLimit.SIZE_UNLIMITED) {
            return false;
        }

        // Saved attachments are charged before temp uploads, and a total exactly equal to the
        // limit still passes because only a negative remainder counts.
        for (Attachment attachment : getAttachmentList()) {
            maxMailSize -= attachment.getSize();
            if (maxMailSize < 0) {
                return true;
            }
        }

        for (TempAttachment attachment : mTempAttachmentList) {
            maxMailSize -= attachment.getSize();
            if (maxMailSize < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isWithInvalidRecipient but collects every invalid address, in To, Cc, Bcc
     * order.
     */
    public List<EmailAddress> getAllInvalidRecipient() {
        List<EmailAddress> invalidRecipientList = new ArrayList<>();
        for (EmailAddress address : getAllRecipients()) {
            if (!address.isValid()) {
                invalidRecipientList.add(address);
            }
        }
        return invalidRecipientList;
    }

    private List<EmailAddress> getAllRecipients() {
        // Builds a fresh list on each call in To, Cc, Bcc order; an address appearing in two
        // fields appears twice.
        List<EmailAddress> allRecipients = new ArrayList<>();
        allRecipients.addAll(getTo());
        allRecipients.addAll(getCc());
        allRecipients.addAll(getBcc());
        return allRecipients;
    }

    public boolean isOpenFromDraft() {
        return getCompositionType().isDraft();
    }

    public boolean isOpenByReplyOrForward() {
        return getCompositionType().isReplyOrReplyAll() || getCompositionType().isForward();
    }

    public void setAttachmentInfo(AttachmentInfo attachmentInfo) {
        // Replaces rather than merges the temp id list, the temp attachment list and the
        // attachment list with those from the given info.
        setTempAttachmentIdList(attachmentInfo.getTempAttachmentIdList());
        setTempAttachmentList(attachmentInfo.getTempAttachmentList());
        setAttachmentList(attachmentInfo.getAttachmentList());
    }

    private void setTempAttachmentIdList(List<Long> tempAttachmentIdList) {
        mTempAttachmentIdList.clear();
        mTempAttachmentIdList.addAll(tempAttachmentIdList);
    }

    private void setTempAttachmentList(List<TempAttachment> tempAttachmentList) {
        mTempAttachmentList.clear();
        mTempAttachmentList.addAll(tempAttachmentList);
    }

    public List<Long> getTempAttachmentIdList() {
        // Returns the internal list itself, so a caller's edits change this message.
        return mTempAttachmentIdList;
    }

    @Override
    public List<TempAttachment> getTempAttachmentList() {
        return mTempAttachmentList;
    }

    public List<AttachmentIdentifyInfo> getAttachmentIdentifyList() {
        // Reduces attachments to their identify info so isChanged can compare attachment lists
        // with equals.
        List<AttachmentIdentifyInfo> list = new ArrayList<>();
        for (Attachment attachment : getAttachmentList()) {
            list.add(attachment.getIdentifyInfo());
        }
        return list;
    }

    public void setDataUrlImages(List<DataURLImage> dataUrlImages) {
        // A null list just clears the images.
        mDataUrlImages.clear();
        if (dataUrlImages != null) {
            mDataUrlImages.addAll(dataUrlImages);
        }
    }

    public List<DataURLImage> getDataUrlImages() {
        return mDataUrlImages;
    }

    public void setStickers(List<StickerInfo> stickerInfoList) {
        // Replaces the stickers with only those whose tempId is non-empty; a null list leaves
        // none.
        mStickers.clear();
        if (stickerInfoList == null) {
            return;
        }
        for (StickerInfo stickerInfo : stickerInfoList) {
            if (!TextUtils.isEmpty(stickerInfo.tempId)) {
                mStickers.add(stickerInfo);
            }
        }
    }

    public List<StickerInfo> getStickers() {
        return mStickers;
    }

    public void setAllInlineImageUploaded(boolean allInlineImageUploaded) {
        mIsAllInlineImageUploaded = allInlineImageUploaded;
    }

    public Message getOriginalMessage() {
        return mOriginalMessage;
    }

    public void setBodyForApi(MessageBody bodyForApi) {
        mBodyForApi = new MessageBody(bodyForApi);
    }

    public MessageBody getBodyForApi() {
        return mBodyForApi;
    }

    /**
     * Only setup one to one copy relationship for now
     */
    public void setCopyToMailboxId(boolean isCopyToMailbox, int mailboxId) {
        // At most one mailbox id is kept, and passing false clears any earlier one.
        mCopyToMailboxIdList.clear();
        if (isCopyToMailbox) {
            mCopyToMailboxIdList.add(mailboxId);
        }
    }

    public List<Integer> getCopyToMailboxIdList() {
        // The stored id applies only when the draft type says to copy to a shared mailbox;
        // otherwise an immutable empty list is returned.
        if (getDraftType().shouldCopyMsgToShareMailbox()) {
            return mCopyToMailboxIdList;
        }
        return Collections.emptyList();
    }

    // endregion

    // region override method

    @Override
    public String getLocalAttachmentFolderName() {
        // A message composed from another reuses that message's local attachment folder.
        if (mOriginalMessage == null) {
            return super.getLocalAttachmentFolderName();
        }
        return mOriginalMessage.getLocalAttachmentFolderName();
    }

    public boolean isWithNewReceiver(ComposingMessage newMessage) {
        // Answers whether this message has a recipient address that the argument lacks: the
        // argument's addresses are removed from the collection returned by this message's
        // getRecipientAddressList, and anything left over is new.
        Collection<String> oldMessageAddressList = newMessage.getRecipientAddressList();
        Collection<String> newMessageAddressList = getRecipientAddressList();
        newMessageAddressList.removeAll(oldMessageAddressList);
        return !newMessageAddressList.isEmpty();
    }

    /**
     * compare each fields of the message (ComposingMessage)
    */
    public boolean isChanged(ComposingMessage newMessage) {
        // All ten comparisons are computed before being combined, so the log line can show every
        // result.
        boolean isFromTheSame = getFrom().equals(newMessage.getFrom());
        boolean isToTheSame = getTo().equals(newMessage.getTo());
        boolean isCcTheSame = getCc().equals(newMessage.getCc());
        boolean isBccTheSame = getBcc().equals(newMessage.getBcc());
        boolean isSubjectTheSame = getSubject().equals(newMessage.getSubject());
        // referTo and composition type compare with ==, attachments by their identify info list
        // and temp attachments by their upload id list, both in order.
        boolean isReferToTheSame = getReferTo() == newMessage.getReferTo();
        boolean isDraftTypeTheSame = getCompositionType() == newMessage.getCompositionType();
        boolean isAttachmentTheSame = getAttachmentIdentifyList().equals(newMessage.getAttachmentIdentifyList());
        boolean isTempAttachmentTheSame = getTempAttachmentIdList().equals(newMessage.getTempAttachmentIdList());
        // Only the HTML bodies are compared, through isHtmlBodyEqualTo.
        boolean isHtmlBodyTheSame = getBody().isHtmlBodyEqualTo(newMessage.getBody());

        boolean isAllTheSame = isFromTheSame &&
                isToTheSame &&
                isCcTheSame &&
                isBccTheSame &&
                isSubjectTheSame &&
                isReferToTheSame &&
                isDraftTypeTheSame &&
                isAttachmentTheSame &&
                isTempAttachmentTheSame &&
                isHtmlBodyTheSame;

        SynoLog.i(LOG_TAG, "isAllTheSame: " + isAllTheSame + ", isFromTheSame: " + isFromTheSame + ", " +
                "isToTheSame: " + isToTheSame + ", isCcTheSame: " + isCcTheSame + ", isBccTheSame: "
                + isBccTheSame + ", isSubjectTheSame: " + isSubjectTheSame + ", isReferToTheSame: "
                + isReferToTheSame + ", isDraftTypeTheSame: " + isDraftTypeTheSame + ", " +
                "isAttachmentTheSame: " + isAttachmentTheSame + ", isTempAttachmentTheSame: " +
                "" + isTempAttachmentTheSame + ", isHtmlBodyTheSame: " + isHtmlBodyTheSame + ", ");

        // Any single differing field makes the message count as changed.
        return !isAllTheSame;
    }

    // endregion

    public static class DataURLImage {
        public String id;
        public String name;
        public String base64DataString;
    }

    public static class StickerInfo {
        /**
         * Only stickers with a non-empty tempId survive setStickers.
         */
        public String tempId;
        public String path;

        @Nullable
        public Pair<String, String> getCategoryNamePair() {
            // The category is the next-to-last path segment and the type is the file name after
            // its first dot, so a/cat/smile.png gives (cat, png) and cat/x.tar.gz gives (cat,
            // tar.gz).
            String[] pathArray = this.path.split("/");
            int length = pathArray.length;
            // A path with no slash, such as a bare file name, gives null.
            if (length < 2) {
                return null;
            }

            String category = pathArray[length - 2];
            String file = pathArray[length - 1];
            int typeStartIndex = file.indexOf(".") + 1;

            // A file name ending in its only dot gives null, while a name with no dot gives a
            // start of 0, so the whole file name becomes the type.
            if (typeStartIndex >= file.length()) {
                return null;
            }
            String type = file.substring(typeStartIndex);
            return new Pair<>(category, type);
        }
    }

    /**
     * Tag for the comparison log written by isChanged.
     */
    private static final String LOG_TAG = ComposingMessage.class.getSimpleName();
}
