/*
 * Removes messages with the given ids from cached thread previews. updateThreadList runs
 * updateMessageList on every preview, then drops previews whose total count has reached zero. It
 * returns whether any message was removed.
 */
package com.zalvono.dsmail.model.datachanged;

import com.zalvono.dsmail.model.data.CacheDataSetActionEvent;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.MessageBase;
import com.zalvono.dsmail.model.data.MessageThreadPreview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageDeletedEvent extends CacheDataSetActionEvent {
    /**
     * Ids are kept in a list, so each lookup in updateMessageList is a linear scan, and duplicate
     * ids are harmless.
     */
    private List<Long> mMessageIdList = new ArrayList<>();

    public MessageDeletedEvent(long messageId) {
        mMessageIdList.add(messageId);
    }

    public MessageDeletedEvent(List<Long> messageIdList) {
        mMessageIdList.addAll(messageIdList);
    }

    public Collection<Long> getMessageIds() {
        // Returns the live internal list, not a copy.
        return mMessageIdList;
    }

    @Override
    protected boolean updateThreadList(List<MessageThreadPreview> previewList, DataSourceInfo dataSourceInfo) {
        boolean isContentChanged = false;
        // Empty threads are gathered first and removed after the loop, because removing from
        // previewList while iterating it would break the for-each.
        List<MessageThreadPreview> toRemove = new ArrayList<>();
        for (MessageThreadPreview thread : previewList) {
            // The |= keeps any earlier true, and every thread is still processed, whatever its
            // result.
            isContentChanged |= updateMessageList(thread, dataSourceInfo);
            // Read after updateMessageList, which has already called update() on this thread.
            if (thread.getTotalCount() == 0) {
                toRemove.add(thread);
            }
        }
        // removeAll matches by equals, so any preview equal to a collected one is also removed.
        previewList.removeAll(toRemove);
        return isContentChanged;
    }

    public boolean updateMessageList(MessageThreadPreview messageThread, DataSourceInfo dataSourceInfo) {
        boolean isContentChanged = false;

        List<MessageBase> messageList = messageThread.getTotalMessageList();
        List<MessageBase> toRemove = new ArrayList<>();
        for (MessageBase message : messageList) {
            // getId() is boxed to Long here, so contains compares by value.
            if (mMessageIdList.contains(message.getId())) {
                toRemove.add(message);
                isContentChanged = true;
            }
        }
        messageList.removeAll(toRemove);
        // update() runs even when no message matched, so the thread is refreshed on every call.
        messageThread.update();
        return isContentChanged;
    }
}
