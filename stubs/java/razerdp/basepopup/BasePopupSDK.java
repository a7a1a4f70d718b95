/*
 * Stand-in for the BasePopup library (razerdp.basepopup, BasePopupSDK), which Maven Central does
 * not serve. Only the members the app calls.
 */
package razerdp.basepopup;

import android.app.Application;

public final class BasePopupSDK {

    private BasePopupSDK() {
    }

    /** The running application, as the library gets it on start-up. */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
