/*
 * Parcelable carrier for login input, created through its Builder or rebuilt from a Parcel, and
 * exposed to history code as a ConnectionInfoProvider. When a base URL is given, the HTTPS flag is
 * derived from its scheme; otherwise the builder's flag is used. The write and read orders of the
 * parcel must stay the same, field by field. Setters change fields after construction; setBaseUrl
 * leaves isHttps as it was.
 */
package com.zalvono.sylib.switchaccount.login.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvono.sylib.switchaccount.history.model.ConnectionInfoProvider;

import okhttp3.HttpUrl;

public class LoginData implements Parcelable, ConnectionInfoProvider {
    private HttpUrl baseUrl;
    private String userInputAddress;
    private String account;
    private String password;
    private String otpCode;
    private boolean trustDevice;
    private boolean isHttps;

    /**
     * Parcelable factory that Android uses to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<LoginData>     CREATOR          = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel (Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray (int size) {
            return new LoginData[size];
        }
    };

    private LoginData(Builder builder) {
        baseUrl = builder.baseUrl;
        userInputAddress = builder.userInputAddress;
        account = builder.account;
        password = builder.password;
        otpCode = builder.otpCode;
        trustDevice = builder.trustDevice;
        isHttps = (builder.baseUrl != null)? builder.baseUrl.isHttps () : builder.isHttps;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: URL string, address, account,
     * password, OTP, then two ints. Any change to one method needs the same change in the other.
     */
    private LoginData(Parcel in) {
        String url = in.readString ();
        // A null string restores a null URL; HttpUrl.parse also returns null for text it cannot
        // parse.
        baseUrl = (url != null)? HttpUrl.parse (url) : null;
        userInputAddress = in.readString ();
        account = in.readString ();
        password = in.readString ();
        otpCode = in.readString ();
        // Booleans travel as ints, 1 for true and 0 for false.
        trustDevice = in.readInt () == 1;
        isHttps = in.readInt () == 1;
    }

    @Override
    public String getUserInputAddress () {
        return userInputAddress;
    }

    @Override
    public String getAccount () {
        return account;
    }

    @Override
    public boolean isHttps () {
        return isHttps;
    }

    public String getPassword () {
        return password;
    }

    public HttpUrl getBaseUrl () {
        return baseUrl;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public boolean isTrustDevice() {
        return trustDevice;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Only the URL is replaced; call setIsHttps as well if the scheme changes.
     */
    public void setBaseUrl(HttpUrl baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTrustDevice(boolean trustDevice) {
        this.trustDevice = trustDevice;
    }

    public void setUserInputAddress(String userInputAddress) {
        this.userInputAddress = userInputAddress;
    }

    public void setIsHttps (boolean isHttps) {
        this.isHttps = isHttps;
    }

    @Override
    public int describeContents () {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // A null URL is written as a null string so the reader can tell it apart from a real
        // address.
        dest.writeString ((baseUrl != null)? baseUrl.toString () : null);
        dest.writeString (userInputAddress);
        dest.writeString (account);
        dest.writeString (password);
        dest.writeString (otpCode);
        dest.writeInt (trustDevice ? 1 : 0);
        dest.writeInt (isHttps ? 1 : 0);
    }

    /**
     * Fields that are never set stay null or false in the built LoginData.
     */
    public static class Builder {
        private HttpUrl baseUrl;
        private String  userInputAddress;
        private String  account;
        private String  password;
        private String otpCode;
        private boolean isHttps;
        private boolean trustDevice;

        public Builder() {
        }

        public Builder baseUrl(HttpUrl baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder userInputAddress(String userInputAddress) {
            this.userInputAddress = userInputAddress;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder otpCode(String otpCode) {
            this.otpCode = otpCode;
            return this;
        }

        public Builder trustDevice(boolean trustDevice) {
            this.trustDevice = trustDevice;
            return this;
        }

        /**
         * Used only when no base URL is set at build time; otherwise the URL's scheme decides.
         */
        public Builder isHttps (boolean isHttps) {
            this.isHttps = isHttps;
            return this;
        }

        public LoginData build() {
            return new LoginData(this);
        }
    }
}
