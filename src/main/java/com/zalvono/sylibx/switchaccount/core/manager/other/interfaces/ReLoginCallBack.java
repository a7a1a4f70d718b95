/*
 * LoginErrorUtil calls onReLogin after the user trusts a rejected certificate, so the login can be
 * tried again.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces;

public interface ReLoginCallBack {
    void onReLogin();

    void onCancel();
}
