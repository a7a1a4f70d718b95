package com.zalvono.sylib.switchaccount.history.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.switchaccount.history.LoginCommon;
import com.zalvono.sylib.switchaccount.login.data.LoginData;

import java.util.ArrayList;
import java.util.List;

/**
 * Migrates login data and old history records into the switch account history.
 */
public class HistoryMigrateHelper {
    /**
     * Both migration flags live in this private preference file, so each migration runs at most
     * once unless the file is cleared.
     */
    private static final String PREF_FILE_NAME = "login_data_migrate_helper";

    private static final String ARG_IS_LOGIN_DATA_MIGRATE = "args_is_login_data_migrate";
    private static final String ARG_IS_OLD_HISTORY_MIGRATE = "args_is_old_history_migrate";

    /**
     * We need to call this function after login successfully.
     * The login data is saved to history only once, until it has been migrated.
     */
    public static void saveLoginDataToHistory(LoginData loginData, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        // The flag is set only after a successful save, so a save rejected for an empty address or
        // account is tried again on the next call.
        if (isMigrated(context)) {
            return;
        }

        // Save current login data
        if (LoginDataHelper.saveLoginDataToHistory(loginData, LoginCommon.SynoService.DSM, context)) {
            pref.edit().putBoolean(ARG_IS_LOGIN_DATA_MIGRATE, true).apply();
        }
    }

    /**
     * True once login data has been saved through saveLoginDataToHistory. It does not reflect the
     * old history migration.
     */
    public static boolean isMigrated(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(ARG_IS_LOGIN_DATA_MIGRATE, false);
    }

    /**
     * This function is to transform old history to new one
     */
    public static void upgradeOldHistory(Context context) {
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when no application context is available.
        appContext = appContext != null ? appContext : context;
        SharedPreferences pref = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        if (pref.getBoolean(ARG_IS_OLD_HISTORY_MIGRATE, false)) {
            return;
        }

        // Retrieve old shareHistoryManager and data
        com.zalvono.sylib.history.ShareHistoryManager oldHistoryManager = com.zalvono.sylib.history.ShareHistoryManager.getInstance(appContext, appContext.getPackageName());
        List<HistoryRecord> oldRecords = oldHistoryManager.getAllHistory(true);

        // Transform and save to new history
        com.zalvono.sylib.switchaccount.history.ShareHistoryManager newHistoryManager =
                com.zalvono.sylib.switchaccount.history.ShareHistoryManager.getInstance(appContext);
        List<com.zalvono.sylib.switchaccount.history.model.HistoryRecord> newRecords = new ArrayList<>();
        for (HistoryRecord r : oldRecords) {
            // Null records and records missing an address or account are dropped rather than
            // migrated.
            if (r != null && !TextUtils.isEmpty(r.getAddress()) && !TextUtils.isEmpty(r.getAccount())) {
                newRecords.add(transformToNewHistoryRecord(r));
            }
        }
        // The flag is written only after this save returns, so an exception here leaves the
        // migration to run again.
        newHistoryManager.saveAllHistory(newRecords);

        // record
        pref.edit().putBoolean(ARG_IS_OLD_HISTORY_MIGRATE, true).apply();
    }

    /**
     * switchAccount base method to transform old recode to new one
     */
    private static com.zalvono.sylib.switchaccount.history.model.HistoryRecord transformToNewHistoryRecord(HistoryRecord historyRecord) {
        String host = historyRecord.getAddress();
        String account = historyRecord.getAccount();
        String password = historyRecord.getPassword();
        boolean isHttps = historyRecord.isHttps();
        // Old records carry no service, so every migrated record is assigned DSM.
        LoginCommon.SynoService service = LoginCommon.SynoService.DSM;
        return new com.zalvono.sylib.switchaccount.history.model.HistoryRecord(host, account, password, isHttps, service);
    }
}
