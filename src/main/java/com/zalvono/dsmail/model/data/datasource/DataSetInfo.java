/*
 * Holds a data source description together with the controller for its data set; both references
 * are final and set only by the constructor.
 */
package com.zalvono.dsmail.model.data.datasource;

import com.zalvono.dsmail.model.data.datasource.controller.IfDataSetController;

public class DataSetInfo {

    // region private field

    final private DataSourceInfo mDataSourceInfo;
    final private IfDataSetController mDataSetController;

    // endregion

    public DataSetInfo(DataSourceInfo dataSourceInfo, IfDataSetController dataSetController) {
        this.mDataSourceInfo = dataSourceInfo;
        this.mDataSetController = dataSetController;
    }

    // region public method

    public DataSourceInfo getDataSourceInfo() {
        return mDataSourceInfo;
    }

    public IfDataSetController getDataSetController() {
        return mDataSetController;
    }

    // endregion
}
