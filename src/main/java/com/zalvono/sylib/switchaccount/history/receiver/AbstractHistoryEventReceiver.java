/*
 * Receives broadcasts for four share-history actions and turns each into one call on a subclass
 * hook. The action string is first mapped to a code from 0 to 3, then a second switch reads the
 * extras that action needs. JSON extras are parsed with Gson into a HistoryRecord or a
 * ShareHistoryDataList. A delete is routed to one of two hooks, depending on whether CookieManager
 * holds cookie data for the record. A missing extra, an unknown action or malformed JSON ends the
 * call without invoking any hook.
 */
package com.zalvono.sylib.switchaccount.history.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;

public abstract class AbstractHistoryEventReceiver extends BroadcastReceiver {
    private static final String TAG = AbstractHistoryEventReceiver.class.getSimpleName ();

    /**
     * Action strings that onReceive dispatches on; any other action leaves the code at -1 and
     * nothing runs.
     */
    public static final String ACTION_ADD_OR_UPDATE = "com.zalvono.switchaccount.ADD_OR_UPDATE";
    public static final String ACTION_DELETE_ONE    = "com.zalvono.switchaccount.DELETE_ONE";
    public static final String ACTION_REQUEST_ALL   = "com.zalvono.switchaccount.REQUEST_ALL";
    public static final String ACTION_SEND_ALL      = "com.zalvono.switchaccount.SEND_ALL";

    /**
     * Extra keys; the record extras carry JSON text rather than parcelled objects, so sender and
     * receiver only have to agree on the Gson field layout.
     */
    public static final String KEY_SYNO_APP           = "com.zalvono.switchaccount.SYNO_APP";
    public static final String KEY_HISTORY_RECORD     = "com.zalvono.switchaccount.HISTORY_RECORD";
    public static final String KEY_HISTORY_ALL_RECORD = "com.zalvono.switchaccount.ALL_RECORD";
    public static final String PERMISSION             = "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA";

    @Override
    public void onReceive (Context context, Intent intent) {
        // A null context or intent, or an empty action, ends the call before any logging or
        // parsing.
        if (context == null || intent == null || TextUtils.isEmpty (intent.getAction ())) {
            return;
        }

        Log.d (TAG, intent.getAction ());

        // -1 matches no case in the second switch, so unrecognised actions fall through to its
        // default and do nothing.
        int action = -1;
        switch (intent.getAction ()) {
            case ACTION_ADD_OR_UPDATE:
                action = 0;
                break;
            case ACTION_DELETE_ONE:
                action = 1;
                break;
            case ACTION_REQUEST_ALL:
                action = 2;
                break;
            case ACTION_SEND_ALL:
                action = 3;
                break;
            default:
                break;
        }

        switch (action) {
            case 0:
                // Both extras must be present; if either is absent the broadcast is ignored
                // silently.
                if (intent.getStringExtra (KEY_SYNO_APP) != null && intent.getStringExtra (KEY_HISTORY_RECORD) != null) {
                    String     synoApp = String.valueOf (intent.getStringExtra (KEY_SYNO_APP));
                    HistoryRecord her  = null;
                    try {
                        // Malformed JSON throws JsonSyntaxException, which is caught below, so
                        // handleAddOrUpdate is skipped and the exception is only printed.
                        her = new Gson ().fromJson (intent.getStringExtra (KEY_HISTORY_RECORD), HistoryRecord.class);
                        handleAddOrUpdate (her, synoApp);
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace ();
                    }
                }
                break;
            case 1:
                // Both extras are required here too, although only the record is passed on.
                if (intent.getStringExtra (KEY_SYNO_APP) != null && intent.getStringExtra (KEY_HISTORY_RECORD) != null) {
                    HistoryRecord her = null;
                    try {
                        her = new Gson ().fromJson (intent.getStringExtra (KEY_HISTORY_RECORD), HistoryRecord.class);
                        // Existing cookie data for the record selects the connected path, which
                        // can log out the session; otherwise only the stored history entry is
                        // deleted.
                        if (CookieManager.getInstance (context).getCookieData (her) != null) {
                            handleDeleteOneWithConnection (her);
                        } else {
                            handleDeleteOneWithoutConnection (her);
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace ();
                    }
                }
                break;
            case 2:
                // Needs only the app extra; no JSON is parsed for this action.
                if (intent.getStringExtra (KEY_SYNO_APP) != null) {
                    String synoApp = intent.getStringExtra (KEY_SYNO_APP);
                    handleRequestAll (synoApp);
                }
                break;
            case 3:
                if (intent.getStringExtra (AbstractHistoryEventReceiver.KEY_HISTORY_ALL_RECORD) != null) {
                    try {
                        // The whole list arrives as one JSON string; a parse failure drops the
                        // entire batch rather than just the bad entries.
                        handleSendAll (new Gson ().fromJson (intent.getStringExtra (AbstractHistoryEventReceiver.KEY_HISTORY_ALL_RECORD), ShareHistoryDataList.class));
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace ();
                    }
                }
                break;
            default:
                break;
        }
    }

    /* Abstract methods */
    public abstract void handleAddOrUpdate (HistoryRecord historyRecord, String synoApp);

    /**
     * Called when CookieManager has cookie data for the record being deleted.
     */
    public abstract void handleDeleteOneWithConnection (HistoryRecord historyRecord);

    /**
     * Called when CookieManager has no cookie data for the record being deleted.
     */
    public abstract void handleDeleteOneWithoutConnection (HistoryRecord historyRecord);

    public abstract void handleRequestAll (String synoApp);

    public abstract void handleSendAll (ShareHistoryDataList shareHistoryDataList);

    /**
     * Callback set for parties that consume these events; HistoryEventReceiver passes records on
     * to a DistributeSyncStorage instance through this type.
     */
    public interface HistoryEventListener {
        void onReceiveAddOrUpdate (HistoryRecord historyRecord);

        void onReceiveDeleteOne (HistoryRecord historyRecord);

        void onReceiveRequestAll (String synoApp);

        void onReceiveSendAll (ShareHistoryDataList shareHistoryDataList);
    }
}
