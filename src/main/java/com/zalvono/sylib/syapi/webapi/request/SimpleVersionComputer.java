package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.webapi.net.Api;

/**
 * Always sends the same version, whatever the server serves.
 */
public class SimpleVersionComputer implements ApiRequest.VersionComputer {
    private final int mVersion;

    public SimpleVersionComputer(int version) {
        mVersion = version;
    }

    @Override
    public int computeVersion(Api api) {
        return mVersion;
    }
}
