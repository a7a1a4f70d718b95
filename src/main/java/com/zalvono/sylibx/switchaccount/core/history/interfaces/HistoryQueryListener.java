package com.zalvono.sylibx.switchaccount.core.history.interfaces;

/**
 * Listener interface to other Synology app
 * for a query login history
 */

public interface HistoryQueryListener {
    /**
     * Called when the other app has replied, or at once when no app can be asked.
     */
    void onHistoryQueryComplete();
}
