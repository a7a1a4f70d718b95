/*
 * Stand-in for the BasePopup library (razerdp.basepopup, BasePopupSDK): Maven Central serves only
 * its 3.1 builds (io.github.razerdp:BasePopup), whose BasePopupWindow the app's popups do not fit
 * (see BasePopupWindow here). Only the members the app calls.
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
