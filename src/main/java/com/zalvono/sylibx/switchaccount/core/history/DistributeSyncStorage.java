/*
 * Keeps a login history that is shared between sibling apps. The full list is stored encrypted as
 * JSON in a private preference. Each change is written there first and then broadcast to the other
 * installed apps that hold the share permission. The same object receives those apps' broadcasts
 * as a HistoryEventListener and applies them to the stored list in the same way. Reads come from
 * mHistoryRecords, an in-memory list filtered to this app's service plus DSM, which every save
 * rebuilds from storage.
 */
package com.zalvono.sylibx.switchaccount.core.history;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvono.sylib.security.KsHelper;
import com.zalvono.sylib.security.data.KsCipherData;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryData;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList;
import com.zalvono.sylib.switchaccount.history.HistoryOperation;
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryQueryListener;
import com.zalvono.sylibx.switchaccount.core.history.receiver.AbstractHistoryEventReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only used to sync across synology apps
 */
public class DistributeSyncStorage implements HistoryOperation, AbstractHistoryEventReceiver.HistoryEventListener {

    private static final String PREF_NAME = "share_login_history_2.pref";
    private static final String KEY_HISTORY = "key_history";

    /**
     * One instance per process. getInstance is synchronized so that two first calls cannot build
     * two instances; the context passed on later calls is ignored.
     */
    private static DistributeSyncStorage sInstance;
    private Context mContext;
    private String mAppPkgName;
    private SharedPreferences mPref;
    /**
     * Filtered list the getters read from. Only initMyHistoryRecords replaces it, and it does so
     * wholesale; nothing edits it in place.
     */
    private List<HistoryRecord> mHistoryRecords;

    /**
     * Set by queryHistoryFromSynoApps and called back once a reply arrives. Only the latest
     * listener is kept.
     */
    private HistoryQueryListener mHistoryQueryListener;

    public synchronized static DistributeSyncStorage getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DistributeSyncStorage(context);
        }
        return sInstance;
    }

    private DistributeSyncStorage(final Context context) {
        // The application context is held so that the singleton does not keep an activity alive.
        mContext = context.getApplicationContext();
        mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mAppPkgName = mContext.getPackageName();
        // Loads the filtered list right away so the getters work before any save has happened.
        initMyHistoryRecords();
    }

    /**
     * Returns a freshly decoded, unfiltered list on each call, not mHistoryRecords.
     */
    public ShareHistoryDataList getShareHistoryDataList() {
        return readFromPreference();
    }

    /**
     * Decodes the stored string, decrypts it through KsHelper and parses the JSON. A missing key,
     * or a failure at any step, yields an empty list rather than null.
     */
    private ShareHistoryDataList readFromPreference() {
        // 每次只拿來用一次，無需 lazy load or cached
        KsHelper ksHelper = KsHelper.get(mContext);
        String enStr = mPref.getString(KEY_HISTORY, "");

        ShareHistoryDataList data = null;
        try {
            KsCipherData cipherData = KsCipherData.fromEncoded(enStr);
            // Cleared here so that an undecryptable payload parses to nothing instead of being
            // parsed as the raw encoded text.
            enStr = "";
            if (ksHelper != null && cipherData != null) {
                enStr = ksHelper.decryptAsString(cipherData, "");
            }
            Gson gson = new Gson();
            data = gson.fromJson(enStr, ShareHistoryDataList.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (data != null) {
            return data;
        } else {
            return new ShareHistoryDataList();
        }
    }

    /**
     * Serialises the list, encrypts it, writes it, then rebuilds mHistoryRecords from storage. A
     * null list is ignored.
     */
    private void saveToPreference(final ShareHistoryDataList data) {
        if (data == null) {
            return;
        }
        // 每次只拿來用一次，無需 lazy load or cached
        KsHelper ksHelper = KsHelper.get(mContext);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(data);
        String enStr = "";
        if (!TextUtils.isEmpty(jsonStr) && ksHelper != null) {
            KsCipherData cipherData = ksHelper.encrypt(jsonStr);
            if (cipherData != null) {
                //noinspection ConstantConditions
                enStr = cipherData.getEncoded();
            }
        }
        // When encryption produced nothing, the previous stored value stays as it was.
        if (!TextUtils.isEmpty(enStr)) {
            mPref.edit().putString(KEY_HISTORY, enStr).apply();
        }

        // Reloads from storage, so after a skipped write the in-memory list still matches the old
        // stored data.
        initMyHistoryRecords();
    }

    /**
     * Example: in the mail app getSynoService gives MAIL, so stored MAIL and DSM records are kept
     * and a PHOTO record is left out. The stored list itself keeps all three.
     */
    private void initMyHistoryRecords() {
        LoginCommon.SynoService service = LoginCommon.getSynoService(mAppPkgName);
        List<HistoryRecord> historyRecords = new ArrayList<>();
        ShareHistoryDataList loginHistoryDataList = readFromPreference();
        for (ShareHistoryData data : loginHistoryDataList.getShareHistories()) {
            // Null entries in the parsed JSON are skipped.
            if (data == null) {
                continue;
            }
            HistoryRecord record = ShareHistoryData.convertToHistoryRecord(data);
            // 各家开发的 app 只能拿到属于自己 app 的 service (or dsm type)
            if (record.getService() == service || record.getService() == LoginCommon.SynoService.DSM) {
                historyRecords.add(record);
            }
        }
        mHistoryRecords = historyRecords;
    }

    @Override
    public HistoryRecord getHistory(int hashCode) {
        for (HistoryRecord r : mHistoryRecords) {
            if (hashCode == r.hashCode()) {
                // Return a clone
                return r.clone();
            }
        }
        return null;
    }

    @Override
    public List<HistoryRecord> getAllHistory() {
        // A new list over the same record objects: a caller may add or remove entries without
        // touching the cache, but the records themselves are shared.
        return new ArrayList<>(mHistoryRecords);
    }

    @Override
    public HistoryRecord getHistory(String userInputAddress, String username, boolean isHttps) {
        for (HistoryRecord r : mHistoryRecords) {
            if (r.getUserInputAddress().equals(userInputAddress)
                    && r.getAccount().equals(username)
                    && r.isHttps() == isHttps) {
                // Return a clone
                return r.clone();
            }
        }
        return null;
    }

    @Override
    public void saveHistory(HistoryRecord record) {
        // 先 store 接著再 broadcast 給其他 app
        onReceiveAddOrUpdate(record);

        // Receivers read the sender's package and the record under these keys.
        Map<String, String> map = new HashMap<>();
        // 各樣资料传递
        map.put("com.zalvono.switchaccount.SYNO_APP", mAppPkgName);
        Gson g = new Gson();
        map.put("com.zalvono.switchaccount.HISTORY_RECORD", g.toJson(record));
        // 广播给所有的 Synology App ： 資料已更新
        broadCastToOtherSynologyApps("com.zalvono.switchaccount.ADD_OR_UPDATE", map);
    }

    @Override
    public void saveAllHistory(List<HistoryRecord> items) {
        for (HistoryRecord item : items) {
            saveHistory(item);
        }
    }

    @Override
    public void deleteHistory(HistoryRecord itemToDelete) {
        // 先 delete 接著再 broadcast 給其他 app
        onReceiveDeleteOne(itemToDelete);

        Map<String, String> map = new HashMap<>();
        // 各樣资料传递
        map.put("com.zalvono.switchaccount.SYNO_APP", mAppPkgName);
        Gson g = new Gson();
        map.put("com.zalvono.switchaccount.HISTORY_RECORD", g.toJson(itemToDelete));
        // 广播给所有的 Synology App ： 資料已更新
        broadCastToOtherSynologyApps("com.zalvono.switchaccount.DELETE_ONE", map);
    }

    @Override
    public void queryHistoryFromSynoApps(HistoryQueryListener listener) {
        /*
         * 發送廣播請求其他 app 提供登入歷史
         *
         * 只送給第一個擁有相同 permission 的其他 app
         */
        mHistoryQueryListener = listener;
        // Only the first other package that has a REQUEST_ALL receiver and holds the share
        // permission is asked, because the loop breaks after one send. This app's own package is
        // skipped.
        final Intent queryAllIntent = new Intent("com.zalvono.switchaccount.REQUEST_ALL");
        PackageManager pm = mContext.getPackageManager();
        boolean hasSend = false;
        // query all receiver which has such intent filter
        List<ResolveInfo> queryBroadcastReceivers = pm.queryBroadcastReceivers(queryAllIntent, 0);
        String myPackageName = mContext.getPackageName();
        if (queryBroadcastReceivers != null && queryBroadcastReceivers.size() > 0) {
            for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
                String pkgName = resolveInfo.activityInfo.packageName;
                boolean hasPermission = pm.checkPermission("com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA", pkgName) == PackageManager.PERMISSION_GRANTED;
                if (!myPackageName.equals(pkgName)) {
                    if (hasPermission) {
                        queryAllIntent.setPackage(pkgName);
                        queryAllIntent.putExtra("com.zalvono.switchaccount.SYNO_APP", mContext.getPackageName());
                        // Sending with the permission limits delivery to a receiver that holds it.
                        mContext.sendBroadcast(queryAllIntent, "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA");
                        hasSend = true;
                        break;
                    }
                }
            }
        }
        // With no eligible app, the listener completes at once. Otherwise it is called from
        // onReceiveSendAll when the reply comes in.
        if (!hasSend && mHistoryQueryListener != null) {
            // 沒有可用的 app 可以詢問，直接 callback 完成
            mHistoryQueryListener.onHistoryQueryComplete();
        }
    }

    @Override
    public void onReceiveAddOrUpdate(HistoryRecord record) {
        ShareHistoryData shareHistoryData = new ShareHistoryData(record);
        ShareHistoryDataList data = readFromPreference();
        data.addOrUpdateHistoryData(shareHistoryData);

        saveToPreference(data);
    }

    @Override
    public void onReceiveDeleteOne(HistoryRecord record) {
        ShareHistoryData shareHistoryData = new ShareHistoryData(record);
        ShareHistoryDataList data = readFromPreference();

        data.deleteHistoryData(shareHistoryData);

        saveToPreference(data);
    }

    @Override
    public void onReceiveRequestAll(String incomingPkgName) {
        // 將 all 這份資料從 prefs 拿出來
        // send to the requesting app
        ShareHistoryDataList data = readFromPreference();

        Intent sendAllIntent = new Intent("com.zalvono.switchaccount.SEND_ALL");
        sendAllIntent.setPackage(incomingPkgName);

        final Gson g = new Gson();
        String jsonStr = g.toJson(data);
        sendAllIntent.putExtra("com.zalvono.switchaccount.ALL_RECORD", jsonStr);
        mContext.sendBroadcast(sendAllIntent, "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA");
    }

    @Override
    public void onReceiveSendAll(ShareHistoryDataList data) {
        // 將來自其他 app 的資料合併進自己的紀錄裡
        ShareHistoryDataList storedData = readFromPreference();
        for (ShareHistoryData in : storedData.getShareHistories()) {
            data.addOrUpdateHistoryData(in);
        }

        saveToPreference(data);

        if (mHistoryQueryListener != null) {
            mHistoryQueryListener.onHistoryQueryComplete();
        }
    }

    /**
     * 广播給所有的 Synology App ： 資料已更新處理
     */
    private void broadCastToOtherSynologyApps(final String action, final Map<String, String> extras) {
        // Sends the action to each other package's receiver that holds the share permission and
        // has a class name, targeting it explicitly by package and class.
        String myPackageName = mContext.getPackageName();
        Intent intent = new Intent(action);
        PackageManager pm = mContext.getPackageManager();
        // query all receiver which has such intent filter
        List<ResolveInfo> queryBroadcastReceivers = pm.queryBroadcastReceivers(intent, 0);
        if (queryBroadcastReceivers != null && queryBroadcastReceivers.size() != 0) {
            for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
                String packageName = resolveInfo.activityInfo.packageName;
                // 发送到其他 App
                String className = resolveInfo.activityInfo.name;
                boolean hasPermission = pm.checkPermission("com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA", packageName) == PackageManager.PERMISSION_GRANTED;
                if (!TextUtils.equals(myPackageName, packageName) && hasPermission && !TextUtils.isEmpty(className)) {
                    // 把需要传递的资料塞进去 intent 中
                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                    // 设定 intent class
                    intent.setClassName(packageName, className);
                    mContext.sendBroadcast(intent, "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA");
                }
            }
        }
    }

}
