/*
 * Stand-in for androidx.webkit:webkit (WebSettingsCompat), which the registry here does not serve
 * (it is on Google's Maven only). Only the members the app calls, passed to the platform
 * WebSettings; callers check WebViewFeature first.
 */
package androidx.webkit;

import android.webkit.WebSettings;

@SuppressWarnings("deprecation")
public class WebSettingsCompat {

    public static final int FORCE_DARK_OFF = WebSettings.FORCE_DARK_OFF;
    public static final int FORCE_DARK_AUTO = WebSettings.FORCE_DARK_AUTO;
    public static final int FORCE_DARK_ON = WebSettings.FORCE_DARK_ON;

    private WebSettingsCompat() {
    }

    public static boolean isAlgorithmicDarkeningAllowed(WebSettings settings) {
        return settings.isAlgorithmicDarkeningAllowed();
    }

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        settings.setAlgorithmicDarkeningAllowed(allow);
    }

    public static int getForceDark(WebSettings settings) {
        return settings.getForceDark();
    }

    public static void setForceDark(WebSettings settings, int forceDarkMode) {
        settings.setForceDark(forceDarkMode);
    }
}
