/*
 * Stand-in for androidx.webkit:webkit (WebViewFeature), which the registry here does not serve
 * (it is on Google's Maven only). Only the members the app calls; a feature counts as supported
 * when the platform WebSettings has it.
 */
package androidx.webkit;

import android.os.Build;

public class WebViewFeature {

    public static final String FORCE_DARK = "FORCE_DARK";
    public static final String ALGORITHMIC_DARKENING = "ALGORITHMIC_DARKENING";

    private WebViewFeature() {
    }

    public static boolean isFeatureSupported(String feature) {
        switch (feature) {
            case ALGORITHMIC_DARKENING:
                return Build.VERSION.SDK_INT >= 33;
            case FORCE_DARK:
                return Build.VERSION.SDK_INT >= 29;
            default:
                return false;
        }
    }
}
