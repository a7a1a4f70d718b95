/*
 * Bundles several cache data set action events so they apply as one. For each contained event, in
 * list order, the event is first posted on the controller's event bus and then applied to that
 * same controller.
 */
package com.zalvono.dsmail.model.datachanged;

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent;

import java.util.ArrayList;
import java.util.List;

public class CompoundCacheDataSetActionEvent extends CacheDataSetActionEvent {

    private List<CacheDataSetActionEvent> mEventList;

    public CompoundCacheDataSetActionEvent(List<CacheDataSetActionEvent> eventList) {
        // The ArrayList constructor copies the caller's list, so later changes to that list do not
        // alter which events run.
        mEventList = new ArrayList<>(eventList);
    }

    @Override
    public void updateDataSet(DataSetController dataSetController) {
        for (CacheDataSetActionEvent dataChangedEvent : mEventList) {
            // Posting comes before applying, so bus listeners see each event before its change
            // reaches the data set.
            dataSetController.getEventBus().post(dataChangedEvent);
            dataChangedEvent.updateDataSet(dataSetController);
        }
    }

    @Override
    public boolean updateThreadList(List<MessageThreadPreview> previewList, DataSourceInfo dataSourceInfo) {
        // Leaves previewList untouched and reports no change; the contained events do their work
        // through updateDataSet.
        return false;
    }
}
