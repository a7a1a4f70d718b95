/*
 * Insertion-ordered map of timestamped values that drops entries older than 30 seconds, either on
 * lookup through getDataValue or, for the eldest entry, after an insertion.
 */
package com.zalvono.dsmail.model.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalModifiedDataMap<K, T> extends LinkedHashMap<K, LocalModifiedData<T>> {

    public T getDataValue(Object key) {
        LocalModifiedData<T> localModifiedMessage = super.get(key);
        if (localModifiedMessage == null) {
            return null;
        }

        if (localModifiedMessage.isWithValidTime()) {
            return localModifiedMessage.getValue();
        } else {
            // remove the expired data in map
            remove(key);
            return null;
        }
    }

    // region protected method

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, LocalModifiedData<T>> eldest) {
        // LinkedHashMap calls this after each put, and only the single eldest entry is dropped,
        // only when expired.
        return !eldest.getValue().isWithValidTime();
    }

    // endregion
}
