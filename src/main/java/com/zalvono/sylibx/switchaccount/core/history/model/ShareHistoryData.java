/*
 * Represents one history entry in the form shared between apps, adding a save timestamp to the
 * record fields. The constructor copies a HistoryRecord and stamps the current time, and
 * convertToHistoryRecord maps back, dropping the timestamp. Sorting is by timestamp, newest first.
 * Equality uses only address, account and scheme, the same key as HistoryRecord, so ordering and
 * equality look at different fields.
 */
package com.zalvono.sylibx.switchaccount.core.history.model;

import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * shared history between apps
 */
public class ShareHistoryData implements Comparable<ShareHistoryData> {
    private String mUserInputAddress;
    private String mAccount;
    private String mPassword;

    private boolean mIsHttps;

    private long mTimeStamp;

    private LoginCommon.SynoService mService;

    public ShareHistoryData(HistoryRecord history) {
        mUserInputAddress = history.getUserInputAddress();
        mAccount = history.getAccount();
        mPassword = history.getPassword();
        // Each conversion from a record counts as a new save, so the entry sorts to the head of a
        // list until a newer one appears.
        mTimeStamp = System.currentTimeMillis();
        mIsHttps = history.isHttps();
        mService = history.getService();
    }

    public static HistoryRecord convertToHistoryRecord(ShareHistoryData shareHistoryData) {
        String password = shareHistoryData.getPassword();
        boolean isHttps = shareHistoryData.isHttps();
        String userInputAddress = shareHistoryData.getUserInputAddress();
        String account = shareHistoryData.getAccount();
        LoginCommon.SynoService synoService = shareHistoryData.getSynoService();

        // HistoryRecord has no timestamp field, so the timestamp is lost here; a null account
        // becomes "" through the record's setter.
        return new HistoryRecord(userInputAddress, account, password, isHttps, synoService);
    }

    public String getUserInputAddress() { return mUserInputAddress; }

    public void setUserInputAddress(String userInputAddress) {  this.mUserInputAddress = userInputAddress; }

    public String getAccount() { return mAccount; }

    public void setAccount(String account) { this.mAccount = account; }

    public String getPassword() { return mPassword; }

    public void setPassword(String password) { this.mPassword = password; }

    public long getTimeStamp() { return mTimeStamp; }

    public void setTimeStamp(long timeStamp) { this.mTimeStamp = timeStamp; }

    public void setIsHttps(boolean isHttps) { this.mIsHttps = isHttps; }

    public boolean isHttps() { return mIsHttps; }

    public void setSynoService(LoginCommon.SynoService service) { mService = service; }

    public LoginCommon.SynoService getSynoService() { return mService; }

    /** for sorting **/
    @Override
    public int compareTo(ShareHistoryData other) {
        // Descending order, the latest history should be sorted to head
        return Long.compare(other.getTimeStamp(), this.getTimeStamp());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ShareHistoryData)) return false;
        ShareHistoryData objData = (ShareHistoryData) obj;
        // Password, timestamp and service are ignored. For example, "Nas" with "admin" stamped 100
        // equals "nas" with "Admin" stamped 200, given the same scheme.
        return new EqualsBuilder()
                .append(this.mUserInputAddress.toLowerCase(), objData.mUserInputAddress.toLowerCase())
                .append(this.mAccount.toLowerCase(), objData.mAccount.toLowerCase())
                .append(this.mIsHttps, objData.mIsHttps)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same lowercased fields as equals, so equal entries hash alike.
        return new HashCodeBuilder(17, 31)
                .append(mUserInputAddress.toLowerCase())
                .append(mAccount.toLowerCase())
                .append(mIsHttps)
                .toHashCode();
    }
}
