/*
 * Immutable pairing of a data source with the data-set controller that serves it; both values are
 * stored as given and returned unchanged.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.model.data.set.IfDataSetController;

public class DataSetInfo {
    private final DataSourceInfo mDataSourceInfo;
    private final IfDataSetController mDataSetController;

    public DataSetInfo(DataSourceInfo dataSourceInfo, IfDataSetController dataSetController) {
        mDataSourceInfo = dataSourceInfo;
        mDataSetController = dataSetController;
    }

    public DataSourceInfo getDataSourceInfo() {
        return mDataSourceInfo;
    }

    public IfDataSetController getDataSetController() {
        return mDataSetController;
    }

}
