package com.zalvono.dsmail.model.data.set;

import com.zalvono.dsmail.model.data.DataSetController;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.thread.MessageThread;

import java.util.List;

/**
 * This interface defines the operations to collect data source and manage the set of message threads.
 */
public interface IfDataSetController {

    void insert(List<MessageThread> threadList, int totalCount);

    /**
     * Implementations may ignore isClearNextPageTime.
     */
    void replace(List<MessageThread> threadList, int totalCount, boolean isClearNextPageTime);

    /**
     * AbsDataSetController forwards this to the three-argument form with isClearNextPageTime
     * false.
     */
    void replace(List<MessageThread> threadList, int totalCount);

    void update(List<MessageThread> threadList);

    void remove(List<Long> threadIdList);

    boolean isTheSameDataSourceInfo(DataSourceInfo info);

    /**
     * May return null, as the base implementation does.
     */
    DataSetController.QueryDataSetResult queryDataSet();
}
