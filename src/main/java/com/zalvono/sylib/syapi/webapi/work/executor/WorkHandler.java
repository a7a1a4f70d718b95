package com.zalvono.sylib.syapi.webapi.work.executor;

/**
 * The handle of a running work: whether it is done, and a way to stop it.
 */
public interface WorkHandler {
    boolean isComplete();

    void abort();
}
