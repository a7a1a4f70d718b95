package com.zalvono.sylib.syapi.sns;

/**
 * This device as the notification service knows it for one package: its target id.
 */
public class SnsPairInstance {
    private final long mTargetId;
    private final String mPackageName;

    public SnsPairInstance(long targetId, String packageName) {
        mTargetId = targetId;
        mPackageName = packageName;
    }

    public long getTargetId() {
        return mTargetId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
