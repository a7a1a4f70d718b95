/*
 * Holds the address, account, password, base URL, one-time code and flags for one login attempt,
 * and carries them between Android components as a Parcelable. Instances come from three private
 * constructors: fromRecord copies a HistoryRecord, Builder.build copies the builder's values, and
 * CREATOR rebuilds one from a Parcel. Fields stay mutable so later steps, such as an OTP prompt,
 * can fill in the code and trust choice on the same object. writeToParcel and the Parcel
 * constructor must list fields in the same order and types, or values land in the wrong fields.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.model

import android.os.Parcel
import android.os.Parcelable

import com.zalvono.sylibx.switchaccount.core.history.model.ConnectionInfoProvider
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Data used for login
 */
class LoginData : Parcelable, ConnectionInfoProvider {
    /**
     * Create a LoginData from a [HistoryRecord]
     *
     * @param record The HistoryRecord represent a login data
     */
    private constructor(record: HistoryRecord) {
        userInputAddress = record.userInputAddress
        account = record.account
        password = record.password
        // A record carries no base URL or one-time code, so these start as null and false and any
        // later step sets them on this object.
        baseUrl = null
        otpCode = null
        isTrustDevice = false
        isHttps = record.isHttps
    }

    /**
     * Create a LoginData from a [Companion.Builder]
     */
    private constructor(builder: Companion.Builder) {
        userInputAddress = builder.userInputAddress
        account = builder.account
        password = builder.password
        baseUrl = builder.baseUrl
        otpCode = builder.otpCode
        isTrustDevice = builder.trustDevice
        isHttps = builder.isHttps
    }

    private constructor(source: Parcel) {
        // A null string from the parcel becomes "" to keep the non-null type, and the same holds
        // for account below.
        userInputAddress = source.readString() ?: ""

        val url = source.readString()
        // A base URL written from null arrives as the text "null", which has no http or https
        // scheme and so reads back as null; any other unparseable URL also becomes null rather
        // than failing.
        baseUrl = if (url != null) url.toHttpUrlOrNull() else null

        account = source.readString() ?: ""
        password = source.readString()

        otpCode = source.readString()
        // Booleans travel as ints, where 1 is true and any other value false.
        isTrustDevice = source.readInt() == 1
        isHttps = source.readInt() == 1
    }

    /**
     * Address the user typed in
     */
    override var userInputAddress: String = ""

    /**
     * Account the user typed in
     */
    override var account: String = ""

    /**
     * Password the user typed in
     */
    var password: String? = null

    /**
     * Base url for login
     */
    var baseUrl: HttpUrl? = null

    /**
     * OTP code the user typed in
     */
    var otpCode: String? = null

    /**
     * Allow trust device
     */
    var isTrustDevice: Boolean = false

    /**
     * Is `https` or not
     */
    override var isHttps: Boolean = false

    override fun writeToParcel(dest: Parcel, flags : Int) {
        // Same order as read by the Parcel constructor
        dest.writeString(userInputAddress)
        // A null baseUrl is written as the text "null", not as a null string.
        dest.writeString(baseUrl.toString())
        dest.writeString(account)
        dest.writeString(password)
        dest.writeString(otpCode)
        dest.writeInt(if (isTrustDevice) 1 else 0)
        dest.writeInt(if (isHttps) 1 else 0)
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    companion object {
        /**
         * Create LoginData from a HistoryRecord
         *
         * @param record HistoryRecord with info for login
         * @return LoginData which used for login
         */
        fun fromRecord(record: HistoryRecord): LoginData {
            return LoginData(record)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LoginData> = object : Parcelable.Creator<LoginData> {
            override fun createFromParcel(source: Parcel): LoginData {
                return LoginData(source)
            }

            override fun newArray(size: Int): Array<LoginData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Collects values through chained calls whose private setters let only these methods
         * change them, and build copies the current values into a new LoginData. Unset fields keep
         * their defaults: empty address, account and password, null URL and code, and both flags
         * false.
         */
        class Builder {
            var baseUrl: HttpUrl? = null
                private set
            var userInputAddress: String = ""
                private set
            var account: String = ""
                private set
            var password: String = ""
                private set
            var otpCode: String? = null
                private set
            var trustDevice: Boolean = false
                private set
            var isHttps: Boolean = false
                private set

            fun baseUrl(baseUrl: HttpUrl?): Builder {
                this.baseUrl = baseUrl
                return this
            }

            fun userInputAddress(userInputAddress: String): Builder {
                this.userInputAddress = userInputAddress
                return this
            }

            fun account(account: String): Builder {
                this.account = account
                return this
            }

            /**
             * Unlike LoginData.password, a built object always gets a non-null password, empty if
             * never set.
             */
            fun password(password: String): Builder {
                this.password = password
                return this
            }

            fun otpCode(otpCode: String?): Builder {
                this.otpCode = otpCode
                return this
            }

            fun trustDevice(trustDevice: Boolean): Builder {
                this.trustDevice = trustDevice
                return this
            }

            fun isHttps(isHttps: Boolean): Builder {
                this.isHttps = isHttps
                return this
            }

            fun build(): LoginData {
                return LoginData(this)
            }
        }
    }
}
