/*
 * Records why a new mail matched the new-mail source settings: whether it was starred, plus
 * matched mailbox and label ids. It can be built from a push value object, from explicit values,
 * or from a Bundle. toBundle() and fromBundle() use the same three keys, and getDataSourceInfo()
 * reduces the criteria to a single data source.
 */
package com.zalvono.dsmail.model.data;

import android.os.Bundle;

import com.zalvono.dsmail.model.push.vos.MatchedCriteriaVo;

import java.util.ArrayList;
import java.util.List;

public class MatchedCriteria {
    private static final String BUNDLE_KEY__STARRED = "starred";
    private static final String BUNDLE_KEY__MAILBOX_ID_LIST = "mailbox_id_list";
    private static final String BUNDLE_KEY__LABEL_ID_LIST = "label_id_list";

    private boolean mStarred;
    private List<Integer> mMailboxIdList = new ArrayList<>();
    private List<Integer> mLabelIdList = new ArrayList<>();

    /**
     * Missing star defaults to false. The lists are passed straight to the setters, which copy
     * them.
     */
    public static MatchedCriteria fromBundle(Bundle bundle) {
        boolean isWithStar = bundle.getBoolean(BUNDLE_KEY__STARRED, false);
        ArrayList<Integer> mailboxIdList = bundle.getIntegerArrayList(BUNDLE_KEY__MAILBOX_ID_LIST);
        ArrayList<Integer> labelIdList = bundle.getIntegerArrayList(BUNDLE_KEY__LABEL_ID_LIST);

        return new MatchedCriteria(isWithStar, mailboxIdList, labelIdList);
    }

    /**
     * Builds the criteria from a push payload object.
     */
    public MatchedCriteria(MatchedCriteriaVo matchedCriteriaVo) {
        setWithStarred(matchedCriteriaVo.isWithStarred());
        setMailboxiIdList(matchedCriteriaVo.getMailboxIdList());
        setLabelIdList(matchedCriteriaVo.getLabelIdList());
    }

    public MatchedCriteria(boolean isWithStar, List<Integer> mailboxIdList, List<Integer> labelIdList) {
        setWithStarred(isWithStar);
        setMailboxiIdList(mailboxIdList);
        setLabelIdList(labelIdList);
    }

    /**
     * The lists are copied into new ArrayLists for putIntegerArrayList, so later changes to this
     * object do not affect the Bundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY__STARRED, mStarred);
        bundle.putIntegerArrayList(BUNDLE_KEY__MAILBOX_ID_LIST, new ArrayList<>(mMailboxIdList));
        bundle.putIntegerArrayList(BUNDLE_KEY__LABEL_ID_LIST, new ArrayList<>(mLabelIdList));

        return bundle;
    }

    /**
     * Precedence is star, then the first mailbox, then the first label. Example: starred false,
     * mailboxes [3, 5], labels [7] gives generateByMailbox(3). Nothing set gives generateByNone().
     */
    public DataSourceInfo getDataSourceInfo() {
        DataSourceInfo dataSourceInfo;

        if (mStarred) {
            dataSourceInfo = DataSourceInfo.generateByStar();
        } else if (!mMailboxIdList.isEmpty()) {
            dataSourceInfo = DataSourceInfo.generateByMailbox(mMailboxIdList.get(0));
        } else if (!mLabelIdList.isEmpty()) {
            dataSourceInfo = DataSourceInfo.generateByLabel(mLabelIdList.get(0));
        } else {
            dataSourceInfo = DataSourceInfo.generateByNone();
        }

        return dataSourceInfo;
    }

    private void setWithStarred(boolean isWithStar) {
        mStarred = isWithStar;
    }

    /**
     * Clears the list, then copies the caller's values, so the caller's list is not kept and can
     * be reused or cleared afterwards.
     */
    private void setMailboxiIdList(List<Integer> mailboxIdList) {
        synchronized (mMailboxIdList) {
            mMailboxIdList.clear();
            mMailboxIdList.addAll(mailboxIdList);
        }
    }

    /**
     * Same copy-in approach as the mailbox list, locked on the field list.
     */
    private void setLabelIdList(List<Integer> labelIdList) {
        synchronized (mLabelIdList) {
            mLabelIdList.clear();
            mLabelIdList.addAll(labelIdList);
        }
    }
}
