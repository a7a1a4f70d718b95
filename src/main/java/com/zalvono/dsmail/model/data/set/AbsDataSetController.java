/*
 * Base for thread data set controllers, holding the data source info that subclasses read and that
 * isTheSameDataSourceInfo compares against. The two-argument replace forwards to the
 * three-argument one with false, and queryDataSet returns null unless a subclass overrides it.
 */
package com.zalvono.dsmail.model.data.set;

import com.zalvono.dsmail.model.data.DataSetController;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.thread.MessageThread;

import java.util.List;

public abstract class AbsDataSetController implements IfDataSetController {

    /**
     * Starts as the value from generateByNone, so equals has an object to run on before any setter
     * call.
     */
    private DataSourceInfo mDataSourceInfo = DataSourceInfo.generateByNone();

    public void setDataSourceInfo(DataSourceInfo info) {
        mDataSourceInfo = info;
    }

    public final  DataSourceInfo getDataSourceInfo() {
        return mDataSourceInfo;
    }

    @Override
    public boolean isTheSameDataSourceInfo(DataSourceInfo info) {
        return mDataSourceInfo.equals(info);
    }

    @Override
    public void replace(List<MessageThread> threadList, int totalCount) {
        replace(threadList, totalCount, false);
    }

    @Override
    public DataSetController.QueryDataSetResult queryDataSet() {
        return null;
    }
}
