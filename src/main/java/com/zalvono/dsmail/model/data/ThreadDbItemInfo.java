/*
 * Holds a thread id with its last-modified time, both set once in the constructor and only read
 * afterwards.
 */
package com.zalvono.dsmail.model.data;

public class ThreadDbItemInfo {
    private long mId;
    private long mLastModifiedTime;

    public ThreadDbItemInfo(long Id, long time) {
        super();
        mId = Id;
        mLastModifiedTime = time;
    }

    public long getThreadId() {
        return mId;
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }
}
