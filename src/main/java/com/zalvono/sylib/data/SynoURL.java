package com.zalvono.sylib.data;

import android.widget.CheckBox;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * A server address as the user types it: "host", "host:port", or with a scheme
 * ("https://host:port/path"). Without a scheme it is read as http.
 */
public class SynoURL {
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String SCHEME_SEPARATOR = "://";

    private final URL mURL;
    private final boolean mHasScheme;

    public SynoURL(String address) throws MalformedURLException {
        if (address == null) {
            throw new MalformedURLException("address is null");
        }
        String trimmed = address.trim();
        mHasScheme = trimmed.contains(SCHEME_SEPARATOR);
        mURL = new URL(mHasScheme ? trimmed : HTTP + SCHEME_SEPARATOR + trimmed);
        String protocol = mURL.getProtocol().toLowerCase(Locale.US);
        if (!HTTP.equals(protocol) && !HTTPS.equals(protocol)) {
            throw new MalformedURLException("Unsupported protocol: " + protocol);
        }
        String host = mURL.getHost();
        if (host == null || host.isEmpty() || host.matches(".*\\s.*")) {
            throw new MalformedURLException("Invalid host: " + address);
        }
    }

    private SynoURL(URL url) {
        mURL = url;
        mHasScheme = true;
    }

    public URL getURL() {
        return mURL;
    }

    public String getHost() {
        return mURL.getHost();
    }

    /**
     * -1 when the address has no port.
     */
    public int getPort() {
        return mURL.getPort();
    }

    public boolean hasScheme() {
        return mHasScheme;
    }

    public boolean isHttps() {
        return HTTPS.equalsIgnoreCase(mURL.getProtocol());
    }

    /**
     * The URL to connect to: the typed scheme, else https when isHttps; the typed port, else
     * httpsPort or httpPort for that scheme. Null when the address cannot be parsed.
     */
    public static SynoURL composeValidURL(String address, boolean isHttps, int httpPort, int httpsPort) {
        try {
            SynoURL synoURL = new SynoURL(address);
            boolean https = synoURL.hasScheme() ? synoURL.isHttps() : isHttps;
            int port = synoURL.getPort() != -1 ? synoURL.getPort() : (https ? httpsPort : httpPort);
            String path = synoURL.getURL().getPath();
            URL url = new URL(https ? HTTPS : HTTP, synoURL.getHost(), port, path == null || path.isEmpty() ? "/" : path);
            return new SynoURL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * When the typed address carries a scheme, the HTTPS box follows it and the scheme is taken
     * out of the field, which then holds the address alone.
     */
    public static void handleAddressUnfocus(TextView addressText, CheckBox httpsBox) {
        String address = addressText.getText().toString().trim();
        int index = address.indexOf(SCHEME_SEPARATOR);
        if (index <= 0) {
            return;
        }
        String scheme = address.substring(0, index).toLowerCase(Locale.US);
        if (HTTPS.equals(scheme)) {
            httpsBox.setChecked(true);
        } else if (HTTP.equals(scheme)) {
            httpsBox.setChecked(false);
        } else {
            return;
        }
        addressText.setText(address.substring(index + SCHEME_SEPARATOR.length()));
    }
}
