/*
 * Three loading stages, Init, Local and Remote, with a check for the first and the last.
 */
package com.zalvono.dsmail.model.data;

public enum DataLoadingType {
    Init,
    Local,
    Remote;

    // region public method

    public boolean isInit() {
        return this == Init;
    }

    public boolean isRemoteLoaded() {
        return this == Remote;
    }

    // endregion
}
