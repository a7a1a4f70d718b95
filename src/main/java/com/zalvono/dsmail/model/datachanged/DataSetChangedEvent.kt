package com.zalvono.dsmail.model.datachanged

/**
 * Notify UI to update with current data set.
 */
class DataSetChangedEvent
