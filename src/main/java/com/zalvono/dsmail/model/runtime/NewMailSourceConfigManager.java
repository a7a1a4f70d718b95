/*
 * Keeps the user's choice of which sources count for new-mail alerts: mailboxes, labels, starred
 * mail and important mail. The choice is mirrored in a JSON file found through the context. The
 * constructor loads that file and strips any mailbox listed in FILTERED_OUT_MAILBOXES, rewriting
 * the file only when something was removed; if nothing loads, it starts a fresh config and writes
 * the default. Edits enter through mergeNewMailSource. On servers that support push notifications,
 * only the changed items are sent by a set work, whose success triggers a list-and-update work.
 * Otherwise updateDataSourceConfig stores the items locally, posts them to registered observers
 * through the Handler, and saves.
 */
package com.zalvono.dsmail.model.runtime;

import android.content.Context;
import android.os.Handler;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.model.data.DataSourceConfigItem;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.MailboxInfo;
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig;
import com.zalvono.dsmail.model.work.SettingNotificationListAndUpdateWork;
import com.zalvono.dsmail.model.work.SettingNotificationSetWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.executor.WorkExecutorFactory;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;
import com.zalvono.sylib.util.ObjectFileUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewMailSourceConfigManager {
    /**
     * Mailbox ids that are never kept as alert sources; a loaded config that contains any of them
     * is cleaned in the constructor and saved again.
     */
    public static final Collection<Integer> FILTERED_OUT_MAILBOXES = new ArrayList<>();

    static {
        FILTERED_OUT_MAILBOXES.add(MailboxInfo.DRAFTS.getId());
        FILTERED_OUT_MAILBOXES.add(MailboxInfo.SENT.getId());
        FILTERED_OUT_MAILBOXES.add(MailboxInfo.TRASH.getId());
        FILTERED_OUT_MAILBOXES.add(MailboxInfo.JUNK.getId());
        FILTERED_OUT_MAILBOXES.add(MailboxInfo.IMPORTANT.getId());
    }

    private Context mContext;

    private LoginManager mLoginManager;

    private NewMailSourceConfig mNewMailSourceConfig;

    private Collection<OnDataChangedObserver> mOnDataChangedObservers = new ArrayList<>();

    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so
     * observers run on that thread; the UI-thread promise below holds only if the manager is
     * created on the main thread.
     */
    private Handler mHandler = new Handler();

    public NewMailSourceConfigManager(Context context, LoginManager loginManager) {
        mContext = context;
        mLoginManager = loginManager;

        mNewMailSourceConfig = load();
        if (mNewMailSourceConfig != null) {
            // Works on a copy so the loaded list can be compared afterwards; e.g. [1, DRAFTS, 5]
            // becomes [1, 5], which differs, so the ids are replaced and the file is rewritten,
            // while an already clean list skips the write.
            List<Integer> filteredMailboxIdList = new ArrayList<>(mNewMailSourceConfig.getMailboxIdList());
            filteredMailboxIdList.removeAll(FILTERED_OUT_MAILBOXES);
            if (!filteredMailboxIdList.equals(mNewMailSourceConfig.getMailboxIdList())) {
                mNewMailSourceConfig.setMailboxIds(filteredMailboxIdList);
                save();
            }
        } else {
            // changeToDefault works on mNewMailSourceConfig, so a fresh object must exist before
            // it is called.
            mNewMailSourceConfig = new NewMailSourceConfig();
            changeToDefault();
        }
    }

    /**
     * The callback will be called on ui thread.
     */
    public void registerOnDataChangedListener(OnDataChangedObserver observer) {
        mOnDataChangedObservers.add(observer);
    }

    public void unregisterOnDataChangedListener(OnDataChangedObserver observer) {
        mOnDataChangedObservers.remove(observer);
    }

    /**
     * Observers receive the list exactly as given to updateDataSourceConfig, disabled items
     * included, not only the changed ones.
     */
    private void notifyOnDataChanged(final List<DataSourceConfigItem> sourceConfigItemList) {
        mHandler.post(() -> notifyOnDataChangedOnUIThread(sourceConfigItemList));
    }

    private void notifyOnDataChangedOnUIThread(final List<DataSourceConfigItem> sourceConfigItemList) {
        for (OnDataChangedObserver observer : mOnDataChangedObservers) {
            observer.onDataChanged(sourceConfigItemList);
        }
    }

    public void changeToDefault() {
        mNewMailSourceConfig.changeToDefaultConfig();
        save();
    }

    /**
     * Rebuilds all four settings from scratch, so any source not enabled in the list is dropped.
     * Each enabled item is classified by the first flag that matches, in the order star,
     * important, mailbox, label. Example: enabled mailbox 3, enabled label 7 and a disabled star
     * item give mailboxIds [3], labelIds [7] and withStar false.
     */
    public void updateDataSourceConfig(List<DataSourceConfigItem> dataSourceConfigItemList) {
        List<Integer> mailboxIds = new ArrayList<>();
        List<Integer> labelIds = new ArrayList<>();
        boolean withStar = false;
        boolean withImportant = false;

        for (DataSourceConfigItem dataSourceConfigItem : dataSourceConfigItemList) {
            if (dataSourceConfigItem.isEnabled()) {
                DataSourceInfo dataSourceInfo = dataSourceConfigItem.getDataSourceInfo();
                if (dataSourceInfo.isForStar()) {
                    withStar = true;
                } else if (dataSourceInfo.isForImportant()) {
                    withImportant = true;
                } else if (dataSourceInfo.isForMailbox()) {
                    mailboxIds.add(dataSourceInfo.getMailboxId());
                } else if (dataSourceInfo.isForLabel()) {
                    labelIds.add(dataSourceInfo.getLabelId());
                }
            }
        }

        mNewMailSourceConfig.setWithStar(withStar);
        mNewMailSourceConfig.setWithImportant(withImportant);

        mNewMailSourceConfig.setMailboxIds(mailboxIds);
        mNewMailSourceConfig.setLabelIds(labelIds);

        notifyOnDataChanged(dataSourceConfigItemList);

        save();
    }

    public void mergeNewMailSource(List<DataSourceConfigItem> dataSourceConfigItemList) {
        // Diff between the stored config and the requested list; only the push path below uses it.
        List<DataSourceConfigItem> configItemsChanged =
                DataSourceConfigItem.computeChangedConfigItems(getOriginalDataSourceConfigItemList(), dataSourceConfigItemList);

        // On the push path no local field is set here; the only follow-up is the list request made
        // after the set work reports a result.
        if (MailPlusServerInfoManager.getInstance().isSupportPushNotification()) {
            requestToSetNewMailConfig(configItemsChanged);
        } else {
            // Without push support the full list is applied locally, not just the diff.
            updateDataSourceConfig(dataSourceConfigItemList);
        }
    }

    public List<DataSourceConfigItem> getOriginalDataSourceConfigItemList() {
        return mNewMailSourceConfig.convertToDataSourceConfigItemList();
    }

    public List<Integer> getMailboxIdList() {
        return mNewMailSourceConfig.getMailboxIdList();
    }

    public List<Integer> getLabelIdList() {
        return mNewMailSourceConfig.getLabelIdList();
    }

    public boolean isWithStar() {
        return mNewMailSourceConfig.isWithStar();
    }

    public boolean isWithImportant() {
        return mNewMailSourceConfig.isWithImportant();
    }

    private void save() {
        ObjectFileUtilities.saveObjectToJsonFile(Common.getNewMailSourceConfig(mContext), mNewMailSourceConfig, NewMailSourceConfig.class);
    }

    private NewMailSourceConfig load() {
        return ObjectFileUtilities.loadObjectByJsonFile(Common.getNewMailSourceConfig(mContext), NewMailSourceConfig.class);
    }

    /**
     * True only when the config was never marked as synced and it holds something other than the
     * default or empty selection.
     */
    public boolean isNeedToSyncOldConfigToServer() {
        return !mNewMailSourceConfig.hasSyncConfigToServer() && !mNewMailSourceConfig.isDefaultOrEmptyConfig();
    }

    public void setHasSyncConfigToServer(boolean hasSyncConfigToServer) {
        mNewMailSourceConfig.setHasSyncConfigToServer(hasSyncConfigToServer);
        save();
    }

    private WorkEnvironment getMailWorkEnvironment() {
        return mLoginManager.getMailWorkEnvironment();
    }

    private WorkExecutorFactory getWorkExecutorFactory() {
        return mLoginManager.getWorkExecutorFactory();
    }

    /**
     * statusHandler may be null; requestToSetNewMailConfig passes null when it only needs the
     * refresh.
     */
    public void requestToListNewMailConfigFromServer(WorkStatusHandler statusHandler) {
        WorkEnvironment workEnvironment = getMailWorkEnvironment();
        SettingNotificationListAndUpdateWork work = new SettingNotificationListAndUpdateWork(workEnvironment);
        getWorkExecutorFactory()
                .generateWorkTask(work, statusHandler)
                .execute();
    }

    public void requestToSetNewMailConfig(List<DataSourceConfigItem> configItems) {
        // The config is listed from the server again only on a result; the exception path adds
        // nothing beyond SimpleWorkStatusHandler's own behaviour.
        WorkStatusHandler statusHandler = new SimpleWorkStatusHandler() {
            @Override
            public void onPostResult(Object result) {
                super.onPostResult(result);
                requestToListNewMailConfigFromServer(null);
            }
        };

        WorkEnvironment workEnvironment = getMailWorkEnvironment();
        SettingNotificationSetWork work = new SettingNotificationSetWork(workEnvironment, configItems);
        getWorkExecutorFactory()
                .generateWorkTask(work, statusHandler)
                .execute();
    }

    /**
     * Callers register this to hear about local edits; callbacks arrive through the manager's
     * Handler.
     */
    public interface OnDataChangedObserver {
        /**
         * Everything of data source configurations will be reflected on the change.
         */
        void onDataChanged(List<DataSourceConfigItem> sourceConfigItemList);
    }
}
