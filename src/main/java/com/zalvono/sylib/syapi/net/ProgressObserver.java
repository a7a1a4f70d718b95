package com.zalvono.sylib.syapi.net;

/**
 * Told how far a transfer has come.
 */
public interface ProgressObserver {
    /**
     * @param bytes bytes transferred so far
     * @param total bytes in all, or -1 when unknown
     */
    void onProgress(long bytes, long total);
}
