/*
 * Declares what a cached message-thread data set offers: querying its current result, checking
 * whether it belongs to a given data source, and replacing, inserting, updating or removing
 * threads by list or by local message id.
 */
package com.zalvono.dsmail.model.data.set;

import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.MessageThread;
import com.zalvono.dsmail.model.data.UiCacheDataSet;

import java.util.List;

public interface DataSetController {
    UiCacheDataSet.QueryDataSetResult queryDataSet();

    boolean isTheSameDataSourceInfo(final DataSourceInfo dataSourceInfo);

    void replace(final List<MessageThread> messageThreadList, final int updateCount);

    void replace(final List<MessageThread> messageThreadList, final int updateCount, boolean maySkipNotify);

    void insert(final List<MessageThread> messageThreadList, final int insertCount);

    void update(final List<MessageThread> messageThreadList);

    void remove(final List<Long> localMessageIdList);
}
