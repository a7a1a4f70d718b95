/*
 * New-mail source settings, stored with Gson under the serialized names: star on or off, mailbox
 * ids, label ids, whether the settings were sent to the server, and a last sync time. The default
 * is INBOX only, and a config that is default or empty can be detected. The settings can also be
 * expanded into an ordered list of enabled data-source items.
 */
package com.zalvono.dsmail.model.data;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewMailSourceConfig {

    @SerializedName("with_star")
    private boolean mWithStar = false;

    @SerializedName("mailbox_id_list")
    private List<Integer> mMailboxIdList = new ArrayList<>();

    @SerializedName("label_id_list")
    private List<Integer> mLabelIdList = new ArrayList<>();

    /**
     * Cleared by changeToDefaultConfig(), so a reset is marked as not yet sent.
     */
    @SerializedName("has_sync_config_to_server")
    private boolean mHasSyncConfigToServer;

    @SerializedName("last_sync_time")
    private long mLastSyncTime;

    /**
     * Gives a config that is not starred and has no mailboxes or labels, which is the empty state,
     * not the default.
     */
    public NewMailSourceConfig() {
        mWithStar = false;
        mMailboxIdList.clear();
        mLabelIdList.clear();
    }

    public boolean hasSyncConfigToServer() {
        return mHasSyncConfigToServer;
    }

    public void setHasSyncConfigToServer(boolean hasSyncConfigToServer) {
        mHasSyncConfigToServer = hasSyncConfigToServer;
    }

    /**
     * Example: afterwards the mailbox list is [INBOX id], there are no labels, star is off, the
     * last sync time is 0, and the config is marked unsynced.
     */
    public void changeToDefaultConfig() {
        List<Integer> mailboxIds = new ArrayList<>();
        mailboxIds.add(MailboxInfo.INBOX.getId()); // default INBOX;
        setWithStar(false);
        setMailboxIds(mailboxIds);
        setLabelIds(new ArrayList<Integer>());
        setLastSyncTime(0);
        mHasSyncConfigToServer = false;
    }


    /**
     * List.equals depends on order and size. [INBOX] is default; [INBOX, other] or a non-empty
     * label list is not.
     */
    private boolean isDefaultConfig() {
        List<Integer> mailboxIds = new ArrayList<>();
        mailboxIds.add(MailboxInfo.INBOX.getId()); // default INBOX

        boolean isWithStar = isWithStar();
        boolean isRightMailboxIds = mailboxIds.equals(getMailboxIdList());
        boolean isLabelIdsEmpty = getLabelIdList().isEmpty();

        return !isWithStar && isRightMailboxIds && isLabelIdsEmpty;
    }

    /**
     * Star off with both lists empty.
     */
    private boolean isEmpty() {
        boolean isWithStar = isWithStar();
        boolean isMailboxIdsEmpty = getMailboxIdList().isEmpty();
        boolean isLabelIdsEmpty = getLabelIdList().isEmpty();

        // If all attributes are empty, return true.
        return !isWithStar && isMailboxIdsEmpty && isLabelIdsEmpty;
    }

    public boolean isDefaultOrEmptyConfig() {
        return isEmpty() || isDefaultConfig();
    }

    /**
     * Convert to new mail source model in List<DataSourceConfigItem> form.
     */
    public List<DataSourceConfigItem> convertToDataSourceConfigItemList() {
        // Items come in a fixed order: star first, then mailboxes, then labels, each marked
        // enabled (true). Example: star on, mailboxes [1], labels [4, 6] gives four items.
        final List<DataSourceConfigItem> dataSourceConfigItemList = new ArrayList<>();

        if (isWithStar()) {
            dataSourceConfigItemList.add(new DataSourceConfigItem(DataSourceInfo.generateByStar(), true));
        }
        dataSourceConfigItemList.addAll(Collections2.transform(getMailboxIdList(), new Function<Integer, DataSourceConfigItem>() {
            @Override
            public DataSourceConfigItem apply(Integer mailboxId) {
                return new DataSourceConfigItem(DataSourceInfo.generateByMailbox(mailboxId), true);
            }
        }));
        dataSourceConfigItemList.addAll(Collections2.transform(getLabelIdList(), new Function<Integer, DataSourceConfigItem>() {
            @Override
            public DataSourceConfigItem apply(Integer labelId) {
                return new DataSourceConfigItem(DataSourceInfo.generateByLabel(labelId), true);
            }
        }));

        return dataSourceConfigItemList;
    }

    public boolean isWithStar() {
        return mWithStar;
    }

    public List<Integer> getMailboxIdList() {
        return mMailboxIdList;
    }

    public List<Integer> getLabelIdList() {
        return mLabelIdList;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public void setWithStar(boolean withStar) {
        mWithStar = withStar;
    }

    /**
     * Copies the given ids into the existing list, so the list returned by getMailboxIdList()
     * stays the same object.
     */
    public void setMailboxIds(Collection<Integer> mailboxIdCollection) {
        mMailboxIdList.clear();
        mMailboxIdList.addAll(mailboxIdCollection);
    }

    /**
     * Same copy-in approach as setMailboxIds() for label ids.
     */
    public void setLabelIds(Collection<Integer> labelIdCollection) {
        mLabelIdList.clear();
        mLabelIdList.addAll(labelIdCollection);
    }

    public void setLastSyncTime(long lastSyncTime) {
        mLastSyncTime = lastSyncTime;
    }

}
