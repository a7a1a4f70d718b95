package com.zalvono.dsmail.model.datachanged;

import com.zalvono.dsmail.model.data.CacheDataSetActionEvent;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.MessageThreadPreview;
import com.zalvono.dsmail.model.data.UiCacheDataSet;

import java.util.ArrayList;
import java.util.List;

public class CompoundCacheDataSetActionEvent extends CacheDataSetActionEvent {

    private List<CacheDataSetActionEvent> mEventList;

    public CompoundCacheDataSetActionEvent(List<CacheDataSetActionEvent> eventList) {
        // Copies the list, so later changes to the caller's list do not change which events this
        // compound replays.
        mEventList = new ArrayList<>(eventList);
    }

    @Override
    public void updateCacheDataSet(UiCacheDataSet uiCacheDataSet) {
        // In list order, each inner event is posted on the bus before it updates the cache.
        for (IfDataChangedEvent dataChangedEvent : mEventList) {
            uiCacheDataSet.getEventBus().post(dataChangedEvent);
            dataChangedEvent.updateCacheDataSet(uiCacheDataSet);
        }
    }

    @Override
    public boolean updateThreadList(List<MessageThreadPreview> previewList, DataSourceInfo dataSourceInfo) {
        // This compound edits no thread list itself, so it reports no content change.
        return false;
    }
}
