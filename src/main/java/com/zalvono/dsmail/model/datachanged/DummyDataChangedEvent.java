package com.zalvono.dsmail.model.datachanged;

import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;

/**
 * Implements the data changed event with an updateDataSet that leaves the controller untouched.
 */
public final class DummyDataChangedEvent implements IfDataChangedEvent {

    @Override
    public final void updateDataSet(DataSetController dataSetController) {

    }
}
