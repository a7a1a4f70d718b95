/*
 * Base state shared by messages: ids, mailbox, a type code, reply/forward/star/read flags, times,
 * subject, preview, sender, a recipient list and related messages. The type is one int from four
 * private codes, and predicates such as isDraft, isToUseRecipients and isNotDelivered read it.
 * setArrivalTime also recomputes a cached Date, so the two stay in step only through that setter.
 * A package-level helper turns address lists into text for Message.
 */
package com.zalvono.dsmail.model.data.message;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.DraftType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.util.time.DateUtilities;
import com.zalvono.dsmail.util.time.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 基礎 Message，不含任何遠端取出的資訊，建構後由 setter 加入 Mailbox 會用到的資訊
 */
public abstract class MessageBase implements IfMessage {

    /**
     * These are the only type codes the predicates test. setType accepts any int, so a value
     * outside 0 to 3 makes isNormal, isDraft, isSent and isScheduleSend all false.
     */
    private static final int MESSAGE_TYPE_NORMAL = 0;
    private static final int MESSAGE_TYPE_DRAFT = 1;
    private static final int MESSAGE_TYPE_SENT = 2;
    private static final int MESSAGE_TYPE_SCHEDULE_SEND = 3;

    /**
     * A negative id marks a local draft, as isLocalDraft checks.
     */
    private long mId;
    private long mThreadId;
    private int mMailboxId;

    private String mSubject;
    private String mBodyPreview;
    private EmailAddress mFrom;
    /**
     * The reference never changes. setRecipients refills this same list.
     */
    private List<EmailAddress> mRecipients = new ArrayList<>();
    /**
     * Defaults to "" rather than null, but setRfcMessageId can still store null.
     */
    private String mRfcMessageId = "";

    private int mType = MESSAGE_TYPE_NORMAL;

    private boolean mIsReplied = false;
    private boolean mIsForwarded = false;
    private DraftType mDraftType = DraftType.UNDEFINED;

    private CompositionType mCompositionType = CompositionType.None;
    private boolean mIsReferToDraft = false;

    /**
     * Set in Message from vo.getReplyTo().
     */
    private long mReferTo;

    private boolean mIsStarred;
    private boolean mIsRead;

    private long mArrivalTime;
    /**
     * Cached Date for mArrivalTime, derived only in setArrivalTime.
     */
    private Date mArrivalDate;
    private long mLastModifiedTime;

    private boolean mIsExpired;

    /**
     * Related messages. getAllMessageList puts this message ahead of them.
     */
    private List<IfMessage> mRelativeMessageList = new ArrayList<>();

    //////////////////////////////////

    @Override
    public final void setId(long id) {
        mId = id;
    }

    @Override
    public final long getId() {
        return mId;
    }

    @Override
    public final boolean isLocalDraft() {
        // Only negative ids count. For example, -3 is a local draft, and 0 or 42 is not.
        return mId < 0;
    }

    @Override
    public final void setThreadId(long threadId) {
        mThreadId = threadId;
    }

    @Override
    public final long getThreadId() {
        return mThreadId;
    }

    @Override
    public final void setMailboxId(int mailboxId) {
        mMailboxId = mailboxId;
    }

    @Override
    public final int getMailboxId() {
        return mMailboxId;
    }

    // -6: mailbox id of deleted messages
    @Override
    public final boolean isDeleted() {
        return getMailboxId() == MailboxInfo.TRASH_ID;
    }

    // -5: mailbox id of junk messages
    @Override
    public final boolean isJunk() {
        return getMailboxId() == MailboxInfo.JUNK_ID;
    }

    @Override
    public final void setRfcMessageId(String rfcMessageId) {
        mRfcMessageId = rfcMessageId;
    }

    @Override
    public final String getRfcMessageId() {
        return mRfcMessageId;
    }

    @Override
    public void setType(int type) {
        // No range check is done, see the type codes above.
        mType = type;
    }

    protected final void setTypeAsDraft() {
        mType = MESSAGE_TYPE_DRAFT;
    }

    protected final void setTypeAsNormal() {
        mType = MESSAGE_TYPE_NORMAL;
    }

    public final void convertScheduleToDraft() {
        setTypeAsDraft();
        // Arrival time is stored in seconds. TimeUnit.convert truncates, so 1,700,000,000,999 ms
        // becomes 1,700,000,000 s.
        setArrivalTime(TimeUnit.SECONDS.convert(TimeUtil.getCurrentTimeMillis(), TimeUnit.MILLISECONDS));
    }

    @Override
    public final int getType() {
        return mType;
    }

    public final boolean isNormal() {
        return mType == MESSAGE_TYPE_NORMAL;
    }

    @Override
    public final boolean isDraft() {
        return mType == MESSAGE_TYPE_DRAFT;
    }

    public final boolean isSent() {
        return mType == MESSAGE_TYPE_SENT;
    }

    public final boolean isScheduleSend() {
        return mType == MESSAGE_TYPE_SCHEDULE_SEND;
    }

    public final boolean isToUseRecipients() {
        // True for sent and scheduled messages only. Drafts and normal messages are excluded.
        return isSent() || isScheduleSend();
    }

    public final boolean isNotDelivered() {
        // True for drafts and scheduled messages, which have not gone out yet.
        return isDraft() || isScheduleSend();
    }

    //////////////////////////////////////

    @Override
    public final void setCompositionType(CompositionType compositionType) {
        mCompositionType = compositionType;
    }

    @Override
    public final CompositionType getCompositionType() {
        return mCompositionType;
    }

    @Override
    public void setDraftType(DraftType draftType) {
        mDraftType = draftType;
    }

    @Override
    public final DraftType getDraftType() {
        return mDraftType;
    }

    @Override
    public final void setReferTo(long referTo) {
        mReferTo = referTo;
    }

    @Override
    public final long getReferTo() {
        return mReferTo;
    }

    public final void setIsReferToDraft(boolean isReferToDraft) {
        mIsReferToDraft = isReferToDraft;
    }

    public final boolean isReferToDraft() {
        return mIsReferToDraft;
    }

    public final void setReplied(boolean isReplied) {
        mIsReplied = isReplied;
    }

    public final boolean isReplied() {
        return mIsReplied;
    }

    public final void setForwarded(boolean isForwarded) {
        mIsForwarded = isForwarded;
    }

    public final boolean isForwarded() {
        return mIsForwarded;
    }

    public final int getRepliedStatusIconRes() {
        // The conversation-mode preference is checked first and overrides both flags. The result 0
        // means no icon, and it is also returned when neither flag is set.
        if (PreferenceUtilities.getUseConversationMode(StatusManager.getMailWorkEnvironmentInstance())) {
            // 對話模式不顯示回信和轉寄的符號
            return 0;
        } else if (mIsReplied && mIsForwarded) {
            return R.drawable.bt_reply_forward;
        } else if (mIsReplied) {
            return R.drawable.bt_reply;
        } else if (mIsForwarded) {
            return R.drawable.bt_forward;
        }
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void setStarred(boolean isStarred) {
        mIsStarred = isStarred;
    }

    @Override
    public final boolean isStarred() {
        return mIsStarred;
    }

    @Override
    public final void setRead(boolean isRead) {
        mIsRead = isRead;
    }

    @Override
    public final boolean isRead() {
        return mIsRead;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void setArrivalTime(long arrivalTime) {
        // Keeps mArrivalDate in step with the timestamp. Assigning mArrivalTime any other way
        // would leave a stale Date.
        mArrivalTime = arrivalTime;
        mArrivalDate = DateUtilities.convertTimestampToDate(mArrivalTime);
    }

    @Override
    public final long getArrivalTime() {
        return mArrivalTime;
    }

    @Override
    public final Date getArrivalDate() {
        return mArrivalDate;
    }

    @Override
    public final void setLastModifiedTime(long lastModifiedTime) {
        mLastModifiedTime = lastModifiedTime;
    }

    @Override
    public final long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public final boolean isExpired() {
        return mIsExpired;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public String getBodyPreview() {
        return mBodyPreview;
    }

    @Override
    public void setBodyPreview(String bodyPreview) {
        mBodyPreview = bodyPreview;
    }

    @Override
    public EmailAddress getFrom() {
        return mFrom;
    }

    public String getFromTextForDisplay() {
        // mFrom starts null, so a sender must be set before this is called.
        return convertEmailAddressToTextList(mFrom, true);
    }

    @Override
    public void setFrom(EmailAddress from) {
        mFrom = from;
    }

    @Override
    public List<EmailAddress> getRecipients() {
        return mRecipients;
    }

    public List<String> getRecipientTextList() {
        return convertEmailAddressListToTextList(mRecipients, false);
    }

    @Override
    public void setRecipients(List<EmailAddress> recipients) {
        // Copies the elements into the existing list. A null argument makes addAll throw after the
        // list is already cleared.
        mRecipients.clear();
        mRecipients.addAll(recipients);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public final void setExpired(boolean isExpired) {
        mIsExpired = isExpired;
    }

    public void setRelativeMessageList(List<? extends IfMessage> relativeMessageList) {
        mRelativeMessageList.clear();
        // A null argument clears the related list.
        if (relativeMessageList != null) {
            mRelativeMessageList.addAll(relativeMessageList);
        }
    }

    public final List<IfMessage> getAllMessageList() {
        // Returns a new list on each call, with this message first and then the related ones in
        // stored order. Two related messages give a list of size 3.
        List<IfMessage> preferredMessageFirstList = new ArrayList<>();
        preferredMessageFirstList.add(this);
        preferredMessageFirstList.addAll(mRelativeMessageList);
        return preferredMessageFirstList;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    private static String convertEmailAddressToTextList(EmailAddress address, boolean isForDisplay) {
        // Delegates to EmailAddress.getAllDescription, where isForDisplay picks the form of the
        // text.
        return address.getAllDescription(isForDisplay);
    }

    /**
     * Package-private so Message can reuse it. Order is kept, one text per address, and an empty
     * input gives an empty list.
     */
    static List<String> convertEmailAddressListToTextList(List<EmailAddress> addressList, boolean isForDisplay) {
        List<String> tempList = new ArrayList<>();
        for (EmailAddress email : addressList) {
            tempList.add(convertEmailAddressToTextList(email, isForDisplay));
        }
        return tempList;
    }
}
