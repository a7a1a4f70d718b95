package com.zalvono.sylib.switchaccount.login.ui.interfaces;

/**
 * Single hook for triggering a fresh login.
 */
public interface ReLoginCallBack {
    void onReLogin();
}
