package com.zalvono.dsmail.model.editor;

import android.webkit.WebViewClient;

/**
 * A WebViewClient that remembers whether the current page has had its message applied.
 * WebViewController sets the flag once the message is applied and resets it for every new load.
 */
public class SynoWebViewClient extends WebViewClient {

    private boolean mIsLoaded = false;

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setLoaded(boolean loaded) {
        mIsLoaded = loaded;
    }

    public void resetLoaded() {
        mIsLoaded = false;
    }
}
