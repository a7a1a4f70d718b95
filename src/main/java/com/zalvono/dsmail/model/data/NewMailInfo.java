/*
 * Carries the fields of one new mail: sender, ids, subject, preview text, thread labels and why it
 * matched. It can be built from a message preview with its thread snapshot, from a push event
 * payload, or from a Bundle. The Bundle form holds only ids, labels and criteria, so an instance
 * rebuilt from it has no sender, subject or preview until the setters are called.
 */
package com.zalvono.dsmail.model.data;

import android.os.Bundle;

import com.zalvono.dsmail.model.push.vos.EventContentVo;

import java.util.ArrayList;
import java.util.List;

public class NewMailInfo {
    private static final String BUNDLE_KEY__MESSAGE_ID = "message_id";
    private static final String BUNDLE_KEY__THREAD_ID = "thread_id";
    private static final String BUNDLE_KEY__MAILBOX_ID = "mailbox_Id";
    private static final String BUNDLE_KEY__LABEL_ID_LIST = "label_id_list";
    private static final String BUNDLE_KEY__MATCHED_CRITERIA = "matched_criteria";

    private EmailAddress mFrom;
    private long mMessageId;
    private long mThreadId;
    private int mMailboxId;
    private List<Integer> mLabelIdList;
    private String mSubject;
    private String mBodyPreview;
    private MatchedCriteria mMatchedCriteria;

    /**
     * Sender, subject and body preview are not in the Bundle and stay null here. Missing numeric
     * keys read as 0.
     */
    public static NewMailInfo fromBundle(Bundle bundle) {
        long messageId = bundle.getLong(BUNDLE_KEY__MESSAGE_ID);
        long threadId = bundle.getLong(BUNDLE_KEY__THREAD_ID);
        int mailboxId = bundle.getInt(BUNDLE_KEY__MAILBOX_ID);
        ArrayList<Integer> labelIdList = bundle.getIntegerArrayList(BUNDLE_KEY__LABEL_ID_LIST);
        MatchedCriteria matchedCriteria = MatchedCriteria.fromBundle(bundle.getBundle(BUNDLE_KEY__MATCHED_CRITERIA));

        NewMailInfo newMailInfo = new NewMailInfo();
        newMailInfo.mMessageId = messageId;
        newMailInfo.mThreadId = threadId;
        newMailInfo.mMailboxId = mailboxId;
        newMailInfo.mLabelIdList = labelIdList;
        newMailInfo.mMatchedCriteria = matchedCriteria;

        return newMailInfo;
    }

    /**
     * Used only by fromBundle(), which fills the fields directly.
     */
    private NewMailInfo() {
    }

    public NewMailInfo(MessageBase messageBase, MessageThreadInfo messageThreadInfo, MatchedCriteria matchedCriteria) {
        mFrom = messageBase.getFrom();
        mMessageId = messageBase.getId();
        mThreadId = messageBase.getThreadId();
        mMailboxId = messageBase.getMailboxId();
        mSubject = messageBase.getSubject();
        mBodyPreview = messageBase.getBodyPreview();

        // Copies the thread's label ids so the thread snapshot and this object do not share a
        // list.
        mLabelIdList = new ArrayList<>(messageThreadInfo.getLabelIdList());

        mMatchedCriteria = matchedCriteria;
    }

    /**
     * The sender comes as one description string and is parsed through
     * EmailAddress.fromAllDescription.
     */
    public NewMailInfo(EventContentVo eventContentVo) {
        mFrom = EmailAddress.fromAllDescription(eventContentVo.getSender());
        mMessageId = eventContentVo.getMessageId();
        mThreadId = eventContentVo.getThreadId();
        mMailboxId = eventContentVo.getMailboxId();
        mSubject = eventContentVo.getSubject();
        mBodyPreview = eventContentVo.getPreview();
        mLabelIdList = new ArrayList<>(eventContentVo.getLabelIdList());
        mMatchedCriteria = new MatchedCriteria(eventContentVo.getMatchedCriteria());
    }

    /**
     * Writes the same keys that fromBundle() reads; the matched criteria are nested as their own
     * Bundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY__MESSAGE_ID, mMessageId);
        bundle.putLong(BUNDLE_KEY__THREAD_ID, mThreadId);
        bundle.putInt(BUNDLE_KEY__MAILBOX_ID, mMailboxId);
        bundle.putIntegerArrayList(BUNDLE_KEY__LABEL_ID_LIST, new ArrayList<>(mLabelIdList));
        bundle.putBundle(BUNDLE_KEY__MATCHED_CRITERIA, mMatchedCriteria.toBundle());

        return bundle;
    }

    public EmailAddress getFrom() {
        return mFrom;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public int getMailboxId() {
        return mMailboxId;
    }

    /**
     * Returns a copy, so callers cannot change the stored label ids.
     */
    public List<Integer> getLabelIdList() {
        return new ArrayList<>(mLabelIdList);
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBodyPreview() {
        return mBodyPreview;
    }

    public MatchedCriteria getMatchedCriteria() {
        return mMatchedCriteria;
    }

    /**
     * Parses the description string in the same way as the push-event constructor.
     */
    public void setSender(String sender) {
        mFrom = EmailAddress.fromAllDescription(sender);
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setBodyPreview(String bodyPreview) {
        mBodyPreview = bodyPreview;
    }
}
