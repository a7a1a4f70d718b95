package com.zalvono.sylib.switchaccount.history.model;

/**
 * Connection info shared by history records and login data
 */
public interface ConnectionInfoProvider {
    /**
     * Address, account and scheme together identify an entry. HistoryRecord equality uses exactly
     * these three.
     */
    String getUserInputAddress();
    String getAccount();
    boolean isHttps();
}
