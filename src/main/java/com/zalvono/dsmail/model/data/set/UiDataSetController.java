/*
 * Controller whose insert, replace, update and remove all ignore their arguments. It keeps only
 * the data source info handling and the null queryDataSet result inherited from the base class.
 */
package com.zalvono.dsmail.model.data.set;

import com.zalvono.dsmail.model.data.thread.MessageThread;

import java.util.List;

public class UiDataSetController extends AbsDataSetController {

    @Override
    public void insert(List<MessageThread> threadList, int totalCount) {
        // Do nothing
    }

    @Override
    public void replace(List<MessageThread> threadList, int totalCount, boolean isClearNextPageTime) {
        // Do nothing
    }

    @Override
    public void update(List<MessageThread> threadList) {
        // Do nothing
    }

    @Override
    public void remove(List<Long> threadIdList) {
        // Do nothing
    }
}
