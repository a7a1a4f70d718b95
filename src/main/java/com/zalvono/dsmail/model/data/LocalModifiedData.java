/*
 * Wraps a value with the time it was created and reports whether that creation time falls within
 * the last 30 seconds.
 */
package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.util.time.TimeUtil;

import java.util.concurrent.TimeUnit;

public class LocalModifiedData<T> {
    private static final int VALID_LOCAL_MODIFIED_SEC = 30;
    private static final Long VALID_LOCAL_MODIFIED_MILLIS = TimeUnit.SECONDS.toMillis(VALID_LOCAL_MODIFIED_SEC);

    // region private field

    private T mValue;
    private Long mModifiedTime;

    // endregion

    public LocalModifiedData(T oneModifiedData) {
        this.mValue = oneModifiedData;
        this.mModifiedTime = TimeUtil.getCurrentTimeMillis();
    }

    public T getValue() {
        return mValue;
    }

    public boolean isWithValidTime() {
        // Valid while the stamp is newer than now minus 30000 ms, so a value made at 1000 ms stays
        // valid until the clock reaches 31000.
        return mModifiedTime > (TimeUtil.getCurrentTimeMillis() - VALID_LOCAL_MODIFIED_MILLIS);
    }
}
