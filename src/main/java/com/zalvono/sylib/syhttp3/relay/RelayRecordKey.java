package com.zalvono.sylib.syhttp3.relay;

import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.util.Locale;

/**
 * Key of the relay record table: the server ID (the QuickConnect ID, lower case) and the scheme.
 */
public class RelayRecordKey {
    private final String mServerId;
    private final boolean mIsHttps;

    private RelayRecordKey(String serverId, boolean isHttps) {
        mServerId = serverId == null ? "" : serverId.toLowerCase(Locale.US);
        mIsHttps = isHttps;
    }

    public static RelayRecordKey getInstance(String serverId, boolean isHttps) {
        return new RelayRecordKey(serverId, isHttps);
    }

    /**
     * The key under which a record for this server is kept: the given scheme when recorded, else
     * the other scheme when that one is recorded, else the given scheme.
     */
    public static RelayRecordKey getInstanceWithCorrectHttps(String serverId, boolean isHttps) {
        RelayRecordKey key = getInstance(serverId, isHttps);
        if (RelayUtil.getRelayRecord(key) != null) {
            return key;
        }
        RelayRecordKey otherKey = getInstance(serverId, !isHttps);
        if (RelayUtil.getRelayRecord(otherKey) != null) {
            return otherKey;
        }
        return key;
    }

    public String getServerId() {
        return mServerId;
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelayRecordKey)) {
            return false;
        }
        RelayRecordKey other = (RelayRecordKey) o;
        return mIsHttps == other.mIsHttps && mServerId.equals(other.mServerId);
    }

    @Override
    public int hashCode() {
        return mServerId.hashCode() * 31 + (mIsHttps ? 1 : 0);
    }

    @Override
    public String toString() {
        return (mIsHttps ? "https://" : "http://") + mServerId;
    }
}
