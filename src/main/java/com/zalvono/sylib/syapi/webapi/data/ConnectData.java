package com.zalvono.sylib.syapi.webapi.data;

import com.zalvono.sylib.data.SynoURL;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The server as the user typed it (host, optionally host:port) and whether HTTPS is used; url is
 * the base URL that answered, once known.
 */
public class ConnectData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mUserInputAddress;
    private final boolean mIsHttps;
    private URL mUrl;
    private transient boolean mIsSupportTrustDevice;

    public ConnectData(String userInputAddress, boolean isHttps) {
        mUserInputAddress = userInputAddress;
        mIsHttps = isHttps;
    }

    public String getUserInputAddress() {
        return mUserInputAddress;
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    /**
     * The base URLs to try, in order: the DSM ports (5000/5001), then the web ports (80/443). A
     * port typed in the address is used alone; an address that cannot be parsed gives none.
     */
    public List<URL> getPossibleUrlList() {
        List<URL> urls = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        int[][] httpAndHttpsPorts = {{5000, 5001}, {80, 443}};
        for (int[] ports : httpAndHttpsPorts) {
            SynoURL synoURL = SynoURL.composeValidURL(mUserInputAddress, mIsHttps, ports[0], ports[1]);
            // Compared as text: URL.equals would resolve the host.
            if (synoURL != null && !seen.contains(synoURL.getURL().toString())) {
                seen.add(synoURL.getURL().toString());
                urls.add(synoURL.getURL());
            }
        }
        return urls;
    }

    public URL getUrl() {
        return mUrl;
    }

    public void setUrl(URL url) {
        mUrl = url;
    }

    /**
     * Whether the server can remember this device after an OTP login (SYNO.API.Auth 6 or later).
     */
    public boolean isSupportTrustDevice() {
        return mIsSupportTrustDevice;
    }

    public void setSupportTrustDevice(boolean isSupportTrustDevice) {
        mIsSupportTrustDevice = isSupportTrustDevice;
    }
}
