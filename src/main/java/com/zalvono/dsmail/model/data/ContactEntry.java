/*
 * Represents one recipient as a name and mail pair with a usage counter. Gson serializes it under
 * the display_name, email_address and count keys. Equality and hashing use only name and mail, so
 * two entries with different counts count as the same entry in sets and maps.
 */
package com.zalvono.dsmail.model.data;

import android.text.util.Rfc822Token;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContactEntry {
    @SerializedName("display_name") private String mName;
    @SerializedName("email_address") private String mMail;
    /**
     * Starts at 0 on construction; increaseCount adds one and clearCount resets it.
     */
    @SerializedName("count") private int mCount;

    public ContactEntry(String name, String mail) {
        mName = name;
        mMail = mail;
    }

    public String getName() {
        return mName;
    }

    public String getMail() {
        return mMail;
    }

    public int getCount() { return mCount; }

    public void increaseCount() {
        ++mCount;
    }

    public void clearCount() {
        mCount = 0;
    }

    public boolean isUsed() {
        return getCount() > 0;
    }

    /**
     * Uses an empty comment, so the token's text is the name, quoted when needed, followed by the
     * mail in angle brackets.
     */
    public Rfc822Token getRfc822Token() {
        return new Rfc822Token(getName(), getMail(), "");
    }

    public String getAllDescription() {
        return getRfc822Token().toString();
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so the null check here is redundant but harmless.
        if (object == null || !(object instanceof ContactEntry)) {
            return false;
        }
        if (object == this) {
            return true;
        }

        ContactEntry contact = (ContactEntry) object;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(mName, contact.mName);
        builder.append(mMail, contact.mMail);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal entries in the same
        // hash bucket.
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);

        return builder.append(mName).append(mMail).toHashCode();
    }
}
