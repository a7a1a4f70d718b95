/*
 * Holds a full mail message: header fields, To/Cc/Bcc and Reply-To addresses, a full and a
 * truncated body, attachments and mail-merge settings. Identity, type, flags and times come from
 * MessageBase. A message is filled either from a MessageVo in one constructor or piece by piece
 * through setters, and the setters refill the address lists in place. tryToGetValidBody returns
 * the full body when its content is loaded and otherwise the truncated one. In mail-merge mode
 * getTo hides the real To list behind one placeholder address built from the merge header list.
 */
package com.zalvono.dsmail.model.data.message;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Rfc822Token;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.attachment.data.Attachment;
import com.zalvono.dsmail.model.attachment.data.TempAttachment;
import com.zalvono.dsmail.model.data.DraftType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.address.RecipientSource;
import com.zalvono.dsmail.model.data.address.VisibleRecipientSource;
import com.zalvono.dsmail.net.vos.member.AttachmentVo;
import com.zalvono.dsmail.net.vos.member.MailMergeVo;
import com.zalvono.dsmail.net.vos.member.MessageBodyVo;
import com.zalvono.dsmail.net.vos.member.MessageVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Message bean （包含完整 header 資訊）
 */
public class Message extends MessageBase implements RecipientSource {

    /**
     * Sets only the identifying fields, so the type stays at the MessageBase default (normal) and
     * every list and body stays empty.
     */
    public Message(long id, String rfcMessageId, int mailboxId, long threadId) {
        setId(id);
        setRfcMessageId(rfcMessageId);
        setThreadId(threadId);
        setMailboxId(mailboxId);
    }

    /**
     * Only the type is chosen here, draft or normal. Every other field keeps its default.
     */
    public Message(boolean isDraft) {
        if (isDraft) {
            setTypeAsDraft();
        } else {
            setTypeAsNormal();
        }
    }

    public Message() {
        this(false);
    }

    /**
     * setId runs before setAttachment because each Attachment is built with getId(), so moving it
     * later would tag attachments with id 0. The thread id depends on enableConversationView
     * through vo.getThreadId.
     */
    public Message(MessageVo vo, boolean enableConversationView) {
        setId(vo.getId());
        setRfcMessageId(vo.getRfcMessageId());
        setThreadId(vo.getThreadId(enableConversationView));
        setMailboxId(vo.getMailboxId());
        setArrivalTime(vo.getArrivalTime());
        setLastModifiedTime(vo.getLastModifiedTime());
        setExpired(vo.isExpired());
        setReplied(vo.isReplied());
        setForwarded(vo.isForwarded());
        setStarred(vo.isStarred());
        setRead(vo.isRead());
        setType(vo.getType());
        setDraftType(DraftType.Companion.fromCode(vo.getDraftType()));
        setReferTo(vo.getReplyTo());

        // A missing sender is parsed from an empty string, so fromAllDescription is never handed
        // null here.
        EmailAddress from = EmailAddress.fromAllDescription(vo.getFrom() == null ? "" : vo.getFrom());
        setFrom(from);

        setToAddrList(vo.getTo());
        setCcAddrList(vo.getCc());
        setBccAddrList(vo.getBcc());
        // setRfcReplyToAddrList iterates its argument directly, so vo.getRfcReplyTo() must not be
        // null at this point.
        setRfcReplyToAddrList(vo.getRfcReplyTo());

        setSubject(vo.getSubject());
        // vo.getBody() is a MessageBodyVo, so this resolves to the private overload, which stores
        // it as either the full or the truncated body by its isTruncated flag.
        setBody(vo.getBody());
        setBodyPreview(vo.getBodyPreview());
        setAttachment(vo.getAttachment());
        // When vo has no merge info, the merge id stays 0 and isMailMerge returns false.
        setMailMerge(vo.getMailMergeInfo());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final List<EmailAddress> mListTo = new ArrayList<>();
    /**
     * The address lists are final and are refilled in place by the setters. Getters return these
     * live lists, not copies, except getTo in mail-merge mode.
     */
    private final List<EmailAddress> mListCc = new ArrayList<>();
    private final List<EmailAddress> mListBcc = new ArrayList<>();

    /**
     * Reply-To addresses from the RFC header are kept apart from the recipients and are not part
     * of getRecipient.
     */
    private final List<EmailAddress> mListRfcReplyTo = new ArrayList<>();

    /**
     * Both bodies start as empty MessageBody objects, so getBody and getTruncatedBody do not
     * return null. The public setters store copies of what they are given.
     */
    private MessageBody mBody = new MessageBody();
    private MessageBody mTruncatedBody = new MessageBody();

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isWithSubject() {
        // TextUtils.isEmpty treats a null subject and "" alike, so either one gives false.
        return !TextUtils.isEmpty(getSubject());
    }

    public boolean isWithTo() {
        // Goes through getTo, so in mail-merge mode this is true even when mListTo is empty.
        return !getTo().isEmpty();
    }

    public boolean isWithCc() {
        return !getCc().isEmpty();
    }

    public boolean isWithBcc() {
        return !getBcc().isEmpty();
    }

    public boolean isWithRecipient() {
        // A mail-merge message always counts as having a recipient, because getTo is never empty
        // then.
        return isWithTo() || isWithCc() || isWithBcc();
    }

    public boolean isContentLoaded() {
        // True if either body has loaded content. A truncated body alone is enough.
        return getBody().isContentLoaded() || getTruncatedBody().isContentLoaded();
    }

    /////////////// mail merge //////////////////

    private int mMailMergeId = 0;
    /**
     * The merge header list may stay null. It is only set from merge info or by
     * setMailMergeHeaderList.
     */
    private List<String> mMailMergeHeaderList = null;
    /**
     * -1 marks "no email column", and getMailMergeEmailSubstitution then returns "".
     */
    private int mMailMergeIdxEmail = -1;

    public boolean isMailMerge() {
        // Any nonzero merge id turns mail-merge mode on, and that changes what getTo returns.
        return mMailMergeId != 0;
    }

    private String getMailMergeEmailSubstitution() {
        // Negative indexes and indexes past the header list give "". For example, headers ["name", "email"]
        // with index 1 give "<<%email%>>".
        if (mMailMergeHeaderList != null && mMailMergeIdxEmail >= 0 && mMailMergeIdxEmail < mMailMergeHeaderList.size()) {
            return "<<%" + mMailMergeHeaderList.get(mMailMergeIdxEmail) + "%>>";
        }
        return "";
    }

    @Override
    public List<EmailAddress> getTo() {
        if (isMailMerge()) {
            // Builds a new immutable one-element list on each call, so callers cannot add to it.
            // mListTo is left untouched, and getRecipient and getToTextList still read it.
            return Collections.singletonList(EmailAddress.fromNameAddress("", getMailMergeEmailSubstitution()));
        } else {
            return mListTo;
        }
    }

    @Override
    public List<EmailAddress> getCc() {
        return mListCc;
    }

    @Override
    public List<EmailAddress> getBcc() {
        return mListBcc;
    }

    public List<EmailAddress> getRfcReplyTo() {
        return mListRfcReplyTo;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public List<EmailAddress> getRecipient() {
        // Builds a new list in To, Cc, Bcc order with duplicates kept. It reads mListTo directly,
        // so the mail-merge placeholder is never included.
        List<EmailAddress> recipients = new ArrayList<>();
        recipients.addAll(mListTo);
        recipients.addAll(mListCc);
        recipients.addAll(mListBcc);
        return recipients;
    }

    public Collection<String> getRecipientAddressList() {
        // Guava's transform returns a lazy view, so each address is read while iterating. The view
        // is backed by the fresh list from getRecipient, not by the message's own lists.
        return Collections2.transform(getRecipient(), EmailAddress::getAddress);
    }

    public List<String> getRecipientNameList(Context mContext) {
        // Copied into an ArrayList so every name is computed once, now, with the given context,
        // rather than on each access.
        return new ArrayList<>(Collections2.transform(getRecipient(), address -> address.getNameOrMe(mContext)));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public List<String> getToTextList() {
        // Uses the non-display form (isForDisplay false), one entry per address in mListTo order.
        return convertEmailAddressListToTextList(mListTo, false);
    }

    public String getToTextListStringForDisplay() {
        // Uses the display form joined with ", ". An empty To list gives "", and two addresses
        // give their two texts separated by a comma.
        List<String> toTexts = convertEmailAddressListToTextList(mListTo, true);
        return TextUtils.join(", ", toTexts);
    }

    public List<String> getCcTextList() {
        return convertEmailAddressListToTextList(mListCc, false);
    }

    public String getCcTextListStringForDisplay() {
        final List<String> ccTexts = convertEmailAddressListToTextList(mListCc, true);
        return TextUtils.join(", ", ccTexts);
    }

    public List<String> getBccTextList() {
        return convertEmailAddressListToTextList(mListBcc, false);
    }

    public List<String> getRfcReplyToTextList() {
        return convertEmailAddressListToTextList(mListRfcReplyTo, false);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final MessageBody getBody() {
        return mBody;
    }

    public final MessageBody getTruncatedBody() {
        return mTruncatedBody;
    }

    public MessageBody tryToGetValidBody() {
        // Prefers the full body. If its content is not loaded, the truncated body is returned even
        // if that one is empty too.
        if (mBody.isContentLoaded()) {
            return mBody;
        } else {
            return mTruncatedBody;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private String mLocalAttachmentFolderName = null;

    public String getLocalAttachmentFolderName() {
        // Null until setLocalAttachmentFolderName is called.
        return mLocalAttachmentFolderName;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isWithBodyPreview() {
        // Only null means "no preview". An empty string still counts as a preview.
        return getBodyPreview() != null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final List<Attachment> mAttachmentList = new ArrayList<>();

    public List<Attachment> getAttachmentList() {
        return mAttachmentList;
    }

    public List<TempAttachment> getTempAttachmentList() {
        // Message 不需要 TempAttachment;
        return Collections.emptyList();
    }

    public int getMailMergeId() {
        return mMailMergeId;
    }

    public List<String> getMailMergeHeaderList() {
        return mMailMergeHeaderList;
    }

    public int getMailMergeIdxEmail() {
        return mMailMergeIdxEmail;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isWithAttachment() {
        // Counts only mAttachmentList. Temp attachments are never part of it.
        return !mAttachmentList.isEmpty();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param from Rfc822Token
     */
    public void setFrom(Rfc822Token from) {
        // Overload for Rfc822Token input: the token is converted to an EmailAddress before it is
        // stored by MessageBase.
        super.setFrom(EmailAddress.fromRfc822Token(from));
    }

    public void setToAddrList(List<String> toList) {
        // The list is cleared before the null check, so a null input leaves the To list empty, not
        // unchanged. Each string is parsed by fromAllDescription.
        mListTo.clear();
        if (toList == null) {
            return;
        }
        for (String address : toList) {
            mListTo.add(EmailAddress.fromAllDescription(address));
        }
    }

    public void setCcAddrList(List<String> ccList) {
        mListCc.clear();
        if (ccList == null) {
            return;
        }
        for (String address : ccList) {
            mListCc.add(EmailAddress.fromAllDescription(address));
        }
    }

    public void setBccAddrList(List<String> bccList) {
        mListBcc.clear();
        if (bccList == null) {
            return;
        }
        for (String address : bccList) {
            mListBcc.add(EmailAddress.fromAllDescription(address));
        }
    }

    public void setRfcReplyToAddrList(List<String> rfcReplyToList) {
        // Cleared first and then filled by parsing each string. The argument is iterated without a
        // null check, so it must be non-null.
        mListRfcReplyTo.clear();
        for (String address : rfcReplyToList) {
            mListRfcReplyTo.add(EmailAddress.fromAllDescription(address));
        }
    }

    public void setVisibleRecipientSource(VisibleRecipientSource visibleRecipientSource) {
        // Replaces To and Cc from the source and leaves Bcc as it was.
        setToList(visibleRecipientSource.getTo());
        setCcList(visibleRecipientSource.getCc());
    }

    public void setRecipientSource(RecipientSource recipientSource) {
        // A RecipientSource is passed where a VisibleRecipientSource is expected, so To and Cc
        // come from there, and Bcc is added here.
        setVisibleRecipientSource(recipientSource);
        setBccList(recipientSource.getBcc());
    }

    public void setToList(List<EmailAddress> toList) {
        // Copies the elements into the existing list. A null argument just clears it.
        mListTo.clear();
        if (toList != null) {
            mListTo.addAll(toList);
        }
    }

    public void setCcList(List<EmailAddress> ccList) {
        mListCc.clear();
        if (ccList != null) {
            mListCc.addAll(ccList);
        }
    }

    public void setBccList(List<EmailAddress> bccList) {
        mListBcc.clear();
        if (bccList != null) {
            mListBcc.addAll(bccList);
        }
    }

    public final void setBody(MessageBody body) {
        // Stores a copy, so later changes to the caller's MessageBody do not reach this message.
        mBody = new MessageBody(body);
    }

    public final void setTruncatedBody(MessageBody truncatedBody) {
        mTruncatedBody = new MessageBody(truncatedBody);
    }

    public void setAttachmentList(Collection<Attachment> attachmentList) {
        // Clears, then adds all. A null collection makes addAll throw after the list has already
        // been emptied.
        mAttachmentList.clear();
        mAttachmentList.addAll(attachmentList);
    }

    public void setLocalAttachmentFolderName(String name) {
        mLocalAttachmentFolderName = name;
    }

    private void setBody(MessageBodyVo body) {
        // A null vo yields a fresh empty body. The body is then routed by its own truncated flag,
        // and the other body field is left as it was.
        MessageBody newBody = body != null ? new MessageBody(body) : new MessageBody();
        if (newBody.isTruncated()) {
            mTruncatedBody = newBody;
        } else {
            mBody = newBody;
        }
    }

    private void setAttachment(List<AttachmentVo> attachmentList) {
        // Appends without clearing, so calling it twice would list each attachment twice. Each
        // Attachment is tagged with the current getId().
        if (attachmentList != null) {
            for (AttachmentVo attachmentVo : attachmentList) {
                Attachment attachment = new Attachment(attachmentVo, getId());
                mAttachmentList.add(attachment);
            }
        }
    }

    private void setMailMerge(MailMergeVo mailMergeVo) {
        // A null vo leaves every merge field at its current value.
        if (mailMergeVo != null) {
            setMailMergeId(mailMergeVo.getId());
            setMailMergeHeaderList(mailMergeVo.getHeader());
            setMailMergeIdxEmail(mailMergeVo.getIdx_email());
        }
    }

    public void setMailMergeId(int mailMergeId) {
        // Setting 0 turns mail-merge mode off.
        mMailMergeId = mailMergeId;
    }

    public void setMailMergeHeaderList(List<String> headerList) {
        mMailMergeHeaderList = headerList;
    }

    public void setMailMergeIdxEmail(int idxEmail) {
        mMailMergeIdxEmail = idxEmail;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////// static //////

    public static String getMessagePlainSafely(Message message) {
        // A null message gives "" rather than throwing.
        if (message == null) {
            return "";
        }
        // Takes the plain text from whichever body tryToGetValidBody picks. A null plain text
        // becomes "".
        final String plain = message.tryToGetValidBody().getPlain();
        return plain != null ? plain : "";
    }

    public static String getMessageRfcIdSafely(Message message) {
        // A null message gives "". Otherwise the stored RFC id is returned, which defaults to ""
        // in MessageBase.
        return message == null ? "" : message.getRfcMessageId();
    }

    public RecipientSource getRecipientSource() {
        // Message itself implements RecipientSource, so it returns itself, and callers see its
        // live To, Cc and Bcc.
        return this;
    }
}
