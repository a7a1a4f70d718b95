package com.zalvono.sylib.switchaccount.login.ui.interfaces;

/**
 * Lets the holder of a pending step either continue it or abandon it.
 */
public interface FlowController {
    void proceed();
    void cancel();
}
