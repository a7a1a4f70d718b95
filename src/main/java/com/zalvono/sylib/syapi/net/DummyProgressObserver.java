package com.zalvono.sylib.syapi.net;

/**
 * A progress observer for callers that do not follow the progress.
 */
public class DummyProgressObserver implements ProgressObserver {
    @Override
    public void onProgress(long bytes, long total) {
    }
}
