/*
 * Snapshot of a thread's id and the ids of its labels, taken when the object is built.
 */
package com.zalvono.dsmail.model.data;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.collections.CommonFunctions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageThreadInfo {
    private long mThreadId;
    private List<Integer> mLabelIdList;

    public MessageThreadInfo(MessageThread messageThread) {
        mThreadId = messageThread.getId();
        Collection<Label> labels = messageThread.getLabelList();
        // The transform is a lazy view. Copying it into an ArrayList freezes the ids as they are
        // at construction.
        mLabelIdList = new ArrayList<>(Collections2.transform(labels, CommonFunctions.LabelToLabelIdFunction));
    }

    public long getThreadId() {
        return mThreadId;
    }

    public List<Integer> getLabelIdList() {
        return mLabelIdList;
    }
}
