package com.zalvono.dsmail.model.datachanged;

import com.zalvono.dsmail.model.data.UiCacheDataSet;

/**
 * No-op event for places that need an event but no cache change.
 */
public final class DummyDataChangedEvent implements IfDataChangedEvent {

    @Override
    public final void updateCacheDataSet(UiCacheDataSet uiCacheDataSet) {

    }
}
