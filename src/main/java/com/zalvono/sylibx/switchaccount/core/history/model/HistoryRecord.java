/*
 * Holds one saved login: the user-typed address, account, password, scheme flag and service.
 * Identity is address, account and scheme, with address and account compared case-insensitively,
 * so password and service can change without making a different record. hashCode follows the same
 * lowercased fields, so records work as set and map keys. It converts to and from LoginData and
 * serves as a ConnectionInfoProvider for cookie and history lookups.
 */
package com.zalvono.sylibx.switchaccount.core.history.model;

import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HistoryRecord implements Cloneable, ConnectionInfoProvider {

    private String mUserInputAddress;
    private String mAccount;
    private boolean mIsHttps;
    private String mPassword;

    private LoginCommon.SynoService mService;

    public HistoryRecord(String userInputAddress, String account, String password, boolean isHttps, LoginCommon.SynoService service) {
        // Going through the setters applies setAccount's null-to-empty rule to constructed records
        // too.
        setUserInputAddress(userInputAddress);
        setAccount(account);
        setPassword(password);
        setHttps(isHttps);
        setService(service);
    }

    /**
     * The extra argument is not kept.
     */
    public HistoryRecord(String userInputAddress, String account, String password, boolean isHttps, LoginCommon.SynoService service, Object extra) {
        this(userInputAddress, account, password, isHttps, service);
    }

    public HistoryRecord(LoginData loginData, LoginCommon.SynoService service) {
        this(loginData.getUserInputAddress(), loginData.getAccount(), loginData.getPassword(), loginData.isHttps(), service);
    }

    /**
     * A record carries no base URL, OTP code or trust choice, so these start empty.
     */
    public LoginData toLoginData() {
        LoginData loginData = new LoginData();
        loginData.setUserInputAddress(mUserInputAddress);
        loginData.setAccount(mAccount);
        loginData.setPassword(mPassword);
        loginData.setHttps(mIsHttps);
        return loginData;
    }

    @Override
    public String getUserInputAddress() {
        return mUserInputAddress;
    }
    public void setUserInputAddress(String userInputAddress) { this.mUserInputAddress = userInputAddress; }

    @Override
    public String getAccount() { return mAccount; }
    /**
     * A null account is stored as "", and this setter is the only place mAccount is assigned, so
     * equality never sees a null account.
     */
    public void setAccount(String account) { mAccount = account == null ? "" : account; }

    @Override
    public boolean isHttps() {
        return mIsHttps;
    }

    public void setHttps(boolean isHttps) { this.mIsHttps = isHttps; }

    public String getPassword() { return mPassword; }
    public void setPassword(String password) { this.mPassword = password; }

    public LoginCommon.SynoService getService() { return mService; }
    public void setService(LoginCommon.SynoService service) { this.mService = service; }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof HistoryRecord)) return false;
        HistoryRecord objData = (HistoryRecord) obj;
        // Example: "NAS.local" with "Admin" over HTTPS equals "nas.local" with "admin" over HTTPS,
        // but not the same pair over HTTP.
        return new EqualsBuilder()
                .append(this.mUserInputAddress.toLowerCase(), objData.mUserInputAddress.toLowerCase())
                .append(this.mAccount.toLowerCase(), objData.mAccount.toLowerCase())
                .append(this.mIsHttps, objData.mIsHttps)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Lowercases the same fields that equals compares, so equal records always produce the
        // same hash.
        return new HashCodeBuilder(17, 31)
                .append(mUserInputAddress.toLowerCase())
                .append(mAccount.toLowerCase())
                .append(mIsHttps)
                .toHashCode();
    }

    @Override
    public HistoryRecord clone() {
        // Copies through the main constructor, so the clone is a separate object that shares the
        // same strings and service value.
        return new HistoryRecord(mUserInputAddress, mAccount, mPassword, mIsHttps, mService);
    }
}
