/*
 * Rebuilds the list of unread new mails from a page of threads. It checks each message preview
 * against the new-mail source settings: configured mailboxes, configured labels on the thread, and
 * starred when star is enabled. Only previews changed since the configured last sync time are
 * considered. Each match becomes a NewMailInfo carrying its MatchedCriteria, and the count and
 * latest modification time are kept for callers.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;
import com.zalvono.dsmail.model.runtime.StatusManager;

import java.util.ArrayList;
import java.util.List;

public class NewMailCacheDataSet extends UiCacheDataSet {
    private List<NewMailInfo> mNewMailInfoList = new ArrayList<>();

    /**
     * Newest getLastModified() seen across replace() calls. It only ever moves forward and is
     * never reset.
     */
    private long mLastSyncTime = 0;

    private int mNewMailCount = 0;

    public NewMailCacheDataSet(Context context) {
        super(context);
    }


    // The new mail list is rebuilt by replace(); insert() is ignored.
    @Override
    public void replace(List<MessageThread> messageThreadList, int totalCount) {
        // Advances mLastSyncTime before filtering, including threads that produce no new mail.
        for (MessageThread messageThread : messageThreadList) {
            long lastModifiedTime = messageThread.getLastModified();

            if (lastModifiedTime > mLastSyncTime) {
                mLastSyncTime = lastModifiedTime;
            }
        }

        List<NewMailInfo> newList = new ArrayList<>();
        mNewMailCount = 0;
        boolean isMatchStarred = false;
        // Holds the label ids (not indexes) of the current thread that are also in the configured
        // label list. It is cleared for each thread.
        List<Integer> existedLabelIndexList = new ArrayList<>();
        boolean isMatchStarAttached;
        boolean isContainedInSpecifiedMailboxList;

        NewMailSourceConfigManager newMailSourceConfigManager = StatusManager.getNewMailManagerInstance().getNewMailSourceConfigManager();
        long lastSyncTime = newMailSourceConfigManager.getLastSyncTime();
        List<Integer> mailboxIdList = newMailSourceConfigManager.getMailboxIdList();
        List<Integer> labelIdList = newMailSourceConfigManager.getLabelIdList();

        boolean isWithStar = newMailSourceConfigManager.isWithStar();

        MessageThreadInfo messageThreadInfo;

        for (MessageThread messageThread : messageThreadList) {
            messageThreadInfo = new MessageThreadInfo(messageThread);
            existedLabelIndexList.clear();
            for (Label label : messageThread.getLabelList()) {
                int labelId = label.getId();
                isContainedInSpecifiedMailboxList = labelIdList.contains(labelId);

                // Checks for duplicates so a thread listing the same label twice yields each id
                // once.
                if (isContainedInSpecifiedMailboxList && !existedLabelIndexList.contains(labelId)) {
                    existedLabelIndexList.add(labelId);
                }
            }
            for (MessagePreview messagePreview : messageThread.getMessagePreviewList()) {
                NewMailInfo newMailInfo;
                int mailboxId = messagePreview.getMailboxId();

                // A configured label on the thread makes every preview in that thread match the
                // label rule.
                boolean isMatchInSpecifiedMailboxLabelList = !existedLabelIndexList.isEmpty();
                isMatchStarAttached = false;
                if (isWithStar) {
                    isMatchStarred = messagePreview.isStarred();
                    if (isMatchStarred) {
                        isMatchStarAttached = true;
                    }
                }

                isContainedInSpecifiedMailboxList = mailboxIdList.contains(mailboxId);

                // Example: last sync time 100. An unread preview modified at 150 passes; one
                // modified at 90, or any preview already read, is skipped.
                boolean isNotSyncedYet = messagePreview.getLastModifiedTime() > lastSyncTime && !messagePreview.isRead();

                if (isNotSyncedYet) {
                    // The three rules are alternatives. Example: mailboxes [1], labels [9], star
                    // off. An unread new preview in mailbox 2 on a thread labelled 9 matches
                    // through the label.
                    if (isMatchInSpecifiedMailboxLabelList || isMatchStarAttached || isContainedInSpecifiedMailboxList) {
                        List<Integer> matchedMailboxIdList = new ArrayList<>();

                        matchedMailboxIdList.add(mailboxId);

                        // MatchedCriteria copies both lists, so clearing existedLabelIndexList for
                        // the next thread does not change earlier results.
                        MatchedCriteria matchedCriteria = new MatchedCriteria(isMatchStarAttached, matchedMailboxIdList, existedLabelIndexList);
                        newMailInfo = new NewMailInfo(messagePreview, messageThreadInfo, matchedCriteria);
                        newList.add(newMailInfo);
                    }
                }

                isMatchStarred = false;
            }
        }

        // The list is replaced in place, so a reference returned earlier by queryNewMailList()
        // shows the new contents.
        mNewMailInfoList.clear();
        mNewMailInfoList.addAll(newList);
        mNewMailCount = mNewMailInfoList.size();

        super.updateTotalCount(totalCount);
    }

    public List<NewMailInfo> queryNewMailList() {
        return mNewMailInfoList;
    }

    public int queryNewMailCount() {
        return mNewMailCount;
    }

    public long queryLastTime() {
        return mLastSyncTime;
    }

    /**
     * Does nothing: new mails are only collected by replace().
     */
    @Override
    public void insert(List<MessageThread> messageThreadList, int totalCount) {
    }
}
