package com.zalvono.sylib.syhttp3.relay.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylibx.syhttp3.relay.RelayRecord;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * QuickConnect: decides whether an address is a QuickConnect ID, keeps the relay record table
 * (the real address found for each QuickConnect ID and scheme) and the relay info the app
 * registers per scheme.
 * <p>
 * Resolving an ID to addresses needs the QuickConnect servers of the NAS maker, which this build
 * cannot reach: a resolution fails with a RelayException, which callers handle as a failed
 * connection.
 */
public class RelayUtil {
    private static final String TAG = RelayUtil.class.getSimpleName();

    /**
     * errno of a resolution that could not reach the QuickConnect servers; callers show the
     * generic network error for it.
     */
    private static final int ERRNO_SERVER_UNREACHABLE = -1;

    /**
     * A QuickConnect ID is one label: a letter, then letters, digits or hyphens. Addresses with a
     * dot or a colon (domain names, IPv4, IPv6) are not IDs.
     */
    private static final Pattern QUICK_CONNECT_ID = Pattern.compile("^[a-zA-Z][a-zA-Z0-9-]*$");
    private static final String LOCALHOST = "localhost";

    private static final Map<RelayRecordKey, RelayRecord> sRelayRecords = new ConcurrentHashMap<>();
    private static final Map<String, RelayInfo> sRelayInfos = new ConcurrentHashMap<>();

    public static boolean isQuickConnectId(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (LOCALHOST.equalsIgnoreCase(host)) {
            return false;
        }
        return QUICK_CONNECT_ID.matcher(host).matches();
    }

    /**
     * Registers, for one scheme ("http" or "https"), the relay services to ask for and the paths
     * that test a found address.
     */
    public static void addRelayInfo(String packageName, String protocol, String[] serviceIds, String[] pingPaths, String appName) {
        sRelayInfos.put(protocol.toLowerCase(Locale.US), new RelayInfo(packageName, serviceIds, pingPaths, appName));
    }

    public static RelayRecord getRelayRecord(RelayRecordKey key) {
        return sRelayRecords.get(key);
    }

    public static void putRelayRecord(RelayRecordKey key, RelayRecord record) {
        sRelayRecords.put(key, record);
    }

    public static void clearRelayRecord(RelayRecordKey key) {
        sRelayRecords.remove(key);
    }

    /**
     * The recorded real address for a QuickConnect ID URL, keeping the path and query of url.
     * Any other URL, or an ID with no record, is returned as given.
     */
    public static URL getRealURL(URL url, boolean isHttps) {
        if (!isQuickConnectId(url.getHost())) {
            return url;
        }
        RelayRecord record = getRelayRecord(RelayRecordKey.getInstance(url.getHost(), isHttps));
        URL realURL = record != null ? record.getRealURL() : null;
        if (realURL == null) {
            return url;
        }
        try {
            return new URL(realURL.getProtocol(), realURL.getHost(), realURL.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            Log.e(TAG, "getRealURL: ", e);
            return url;
        }
    }

    /**
     * Finds the current address of a QuickConnect ID and records it.
     */
    public static RelayRecord resolveRelayRecord(RelayRecordKey key) throws RelayException {
        String protocol = key.isHttps() ? "https" : "http";
        RelayInfo relayInfo = sRelayInfos.get(protocol);
        if (relayInfo == null) {
            throw new RelayException(ERRNO_SERVER_UNREACHABLE, "No relay info for " + protocol);
        }
        // The addresses of a QuickConnect ID (for the services in relayInfo) come only from the
        // QuickConnect servers, which cannot be reached from this build.
        throw new RelayException(ERRNO_SERVER_UNREACHABLE, "QuickConnect server unreachable for " + key);
    }

    private static class RelayInfo {
        final String packageName;
        final String[] serviceIds;
        final String[] pingPaths;
        final String appName;

        RelayInfo(String packageName, String[] serviceIds, String[] pingPaths, String appName) {
            this.packageName = packageName;
            this.serviceIds = serviceIds;
            this.pingPaths = pingPaths;
            this.appName = appName;
        }
    }
}
