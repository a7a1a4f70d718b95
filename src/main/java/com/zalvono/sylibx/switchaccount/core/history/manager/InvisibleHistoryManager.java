/*
 * Holds login records that should be hidden, as one list kept in memory and mirrored, encrypted as
 * JSON, into its own private preference. The singleton loads the list once when it is first
 * created. Add and remove edit that list and then rewrite the whole stored value. The getters hand
 * out the live list and the live records, so callers must clone a record, then remove the old one
 * and add the copy, instead of changing it directly.
 */
package com.zalvono.sylibx.switchaccount.core.history.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * 此 class 專門處理應隱藏的登入紀錄，不做其他邏輯處理
 */
public class InvisibleHistoryManager {

    private static final String PREF_NAME = "invisibleHistory.pref";
    private static final String KEY = "allInvisibleHistory";
    /**
     * One instance per process; the context passed to later getInstance calls is ignored.
     */
    private static InvisibleHistoryManager sInstance;
    private Context mContext;
    private SharedPreferences mPref;
    /**
     * The only source for reads. Storage is written from this list and never read back after
     * construction.
     */
    private List<HistoryRecord> mHistoryRecords;

    private InvisibleHistoryManager(final Context context) {
        mContext = context.getApplicationContext();
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mHistoryRecords = readFromPreference();
    }

    public synchronized static InvisibleHistoryManager getInstance(final Context context) {
        if (null == sInstance) {
            sInstance = new InvisibleHistoryManager(context);
        }
        return sInstance;
    }

    /**
     * @return original HistoryRecord reference.
     * DO NOT modify the returned content directly!
     * So, if you want to modify, you should clone() and put().
     */
    public List<HistoryRecord> getAllHistory() {
        // This is the live list: adding or removing through it changes the cache without saving.
        return mHistoryRecords;
    }

    /**
     * @return original HistoryRecord reference.
     * DO NOT modify the returned content directly!
     * So, if you want to modify, you should clone() and put().
     */
    public HistoryRecord getHistory(int hashCode) {
        // Matches by r.hashCode() and returns the cached object itself, or null when nothing
        // matches.
        for (HistoryRecord r : mHistoryRecords) {
            if (hashCode == r.hashCode()) {
                return r;
            }
        }
        return null;

    }

    /**
     * Null is ignored. Duplicates are not checked, so adding the same record twice stores it
     * twice.
     */
    public void addHistory(HistoryRecord add) {
        if (add == null) {
            return;
        }

        mHistoryRecords.add(add);
        saveToPreference();
    }

    public void removeHistory(HistoryRecord remove) {
        if (remove == null) {
            return;
        }

        // List.remove compares with HistoryRecord.equals and drops only the first match. The list
        // is saved even when nothing was removed.
        mHistoryRecords.remove(remove);
        saveToPreference();
    }

    /**
     * Returns a new empty ArrayList when nothing is stored or any decrypt or parse step fails, so
     * addHistory always has a mutable list to work on.
     */
    private List<HistoryRecord> readFromPreference() {
        // 每次只拿來用一次，無需 lazy load or cached
        KsHelper ksHelper = KsHelper.get(mContext);
        Type listType = new TypeToken<List<HistoryRecord>>() {
        }.getType();
        String enStr = mPref.getString(KEY, "");
        List<HistoryRecord> data = null;
        try {
            KsCipherData cipherData = KsCipherData.fromEncoded(enStr);
            // Cleared here so that an undecryptable payload parses to nothing instead of being
            // parsed as the raw encoded text.
            enStr = "";
            if (ksHelper != null && cipherData != null) {
                enStr = ksHelper.decryptAsString(cipherData, "");
            }
            Gson gson = new Gson();
            data = gson.fromJson(enStr, listType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (data != null) {
            return data;
        } else {
            return new ArrayList<>();
        }
    }

    private void saveToPreference() {
        // 每次只拿來用一次，無需 lazy load or cached
        KsHelper ksHelper = KsHelper.get(mContext);

        Gson gson = new Gson();
        String enStr = gson.toJson(mHistoryRecords);
        if (!TextUtils.isEmpty(enStr) && ksHelper != null) {
            KsCipherData cipherData = ksHelper.encrypt(enStr);
            if (cipherData != null) {
                enStr = cipherData.getEncoded();
            } else {
                enStr = "";
            }
        } else {
            enStr = "";
        }
        // An empty string here means the list could not be encrypted. The older stored value then
        // stays while the in-memory list moves on.
        if (!TextUtils.isEmpty(enStr)) {
            mPref.edit().putString(KEY, enStr).apply();
        }
    }

}
