/*
 * Backs a RecyclerView that lists mail sources to choose from: own mailboxes, star, important,
 * shared mailboxes and labels, plus section headings, spacers and "all" toggle rows, with choices
 * tracked in a MultiSelector. init loads mailbox, shared-mailbox, label and configuration data
 * from injected managers, flattens them into mDataSourceItemList, selects what the saved
 * configuration names, and then registers change observers. release must be called to unregister
 * those observers. On each change callback the affected lists are reloaded and the flat list is
 * rebuilt. The saved selection is then reapplied, and the user's own taps recorded in
 * mUserChangedDataSourceMap are laid on top, so edits survive a refresh.
 * getNewDataSourceConfigItemList turns the current selection into configuration items.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;
import com.bignerdranch.android.multiselector.SelectableHolder;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.injection.qualifier.ApplicationContext;
import com.zalvono.dsmail.model.data.DataSourceConfigItem;
import com.zalvono.dsmail.model.data.DataSourceInfo;
import com.zalvono.dsmail.model.data.Label;
import com.zalvono.dsmail.model.data.LabelColor;
import com.zalvono.dsmail.model.data.MailboxNode;
import com.zalvono.dsmail.model.data.MailboxTree;
import com.zalvono.dsmail.model.data.PredefinedMailboxRule;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;
import com.zalvono.dsmail.widget.LabelIconView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ChooseDataSourceAdapter extends RecyclerView.Adapter<ChooseDataSourceAdapter.AbsDataSourceItemHolder> {

    /**
     * Each predicate returns false for null. getNewDataSourceConfigItemList maps out-of-range
     * selected positions to null before filtering with these predicates.
     */
    private static final Predicate<DataSourceItem> sPredicateForMailbox = item -> item != null && item.isTypeMailbox();
    private static final Predicate<DataSourceItem> sPredicateForOwnMailbox = item -> item != null && item.isTypeOwnMailbox();
    private static final Predicate<DataSourceItem> sPredicateForLabel = item -> item != null && item.isTypeLabel();
    private static final Predicate<DataSourceItem> sPredicateForStar = item -> item != null && item.isTypeStar();
    private static final Predicate<DataSourceItem> sPredicateForImportant = item -> item != null && item.isTypeImportant();
    /**
     * Valid sources are own or shared mailboxes, labels, star and important. Headings, spacers,
     * "all" rows and share-account rows are excluded, both when restoring a selection and when
     * building the result.
     */
    private static final Predicate<DataSourceItem> sPredicateForValidDataSource = Predicates.or(sPredicateForMailbox, sPredicateForLabel, sPredicateForStar, sPredicateForImportant);

    @Inject
    @ApplicationContext
    Context mContext;
    @Inject
    DataSourceManager mDataSourceManager;
    @Inject
    MailboxManager mMailboxManager;
    @Inject
    LabelManager mLabelManager;
    @Inject
    AccountManager mAccountManager;
    @Inject
    NewMailSourceConfigManager mNewMailSourceConfigManager;

    /**
     * Source lists are refilled in place by the load methods, and generateItemList reads them to
     * build the flat row list.
     */
    private List<Label> mLabelList = new ArrayList<>();
    private List<MailboxNode> mMailboxNodeList = new ArrayList<>();
    private List<MailboxNode> mShareMailboxNodeList = new ArrayList<>();
    private List<DataSourceConfigItem> mDataSourceConfigItemList = new ArrayList<>();

    /**
     * The flat list of rows shown by the RecyclerView, where list index equals adapter position.
     * It is always refilled in place and never replaced.
     */
    private List<DataSourceItem> mDataSourceItemList = new ArrayList<>();


    /**
     * The last state the user set for each source, written by every row click and every "all"
     * toggle. Only init clears it, so it outlives rebuilds and overrides the saved configuration
     * in restoreSavedSource.
     */
    private Map<DataSourceInfo, Boolean> mUserChangedDataSourceMap = new HashMap<>();

    /**
     * Pixel width of one nesting step, used by MailboxItemHolder to indent rows.
     */
    private int mIndent;

    /**
     * Tracks selection by position and stable item id. Holders read and write row state through
     * it.
     */
    private MultiSelector mSelector;

    /**
     * Observers are kept in fields so release can remove the same instances that init registered.
     */
    private MailboxManager.OnMailboxChangedObserver mOnMailboxChangedObserver = () -> notifyMailboxChanged();

    private LabelManager.OnLabelChangedObserver mOnLabelChangedObserver = () -> notifyLabelChanged();

    private NewMailSourceConfigManager.OnDataChangedObserver mOnDataChangedObserver = list -> swapDataSourceConfigItemList(list);


    /**
     * Stable ids let RecyclerView and the MultiSelector match rows by DataSourceItem ids across
     * rebuilds.
     */
    @Inject
    public ChooseDataSourceAdapter(@ApplicationContext Context context) {

        mIndent = context.getResources().getDimensionPixelOffset(R.dimen.item_folder_indent_width);

        mSelector = new MultiSelector();
        mSelector.setSelectable(true);

        setHasStableIds(true);
    }

    /**
     * The order matters. Every source list is loaded before the flat list is built, and the flat
     * list must exist before restoreSavedSource can look up positions. The user-change map is
     * cleared before restoring, so edits from an earlier init do not carry over. Observers are
     * registered only after the initial list and selection exist.
     */
    public void init() {

        loadMailbox();
        loadShareMailbox();
        loadLabel();
        loadDataSource();

        generateItemList();

        mUserChangedDataSourceMap.clear();
        restoreSavedSource();

        mNewMailSourceConfigManager.registerOnDataChangedListener(mOnDataChangedObserver);
        mMailboxManager.addMailboxChangedObserver(mOnMailboxChangedObserver);
        mLabelManager.addLabelChangedObserver(mOnLabelChangedObserver);
    }

    /**
     * Pairs with init. It unregisters the three observers but leaves the lists and the selection
     * in place.
     */
    public void release() {
        mNewMailSourceConfigManager.unregisterOnDataChangedListener(mOnDataChangedObserver);
        mMailboxManager.removeMailboxChangedObserver(mOnMailboxChangedObserver);
        mLabelManager.removeLabelChangedObserver(mOnLabelChangedObserver);
    }


    /**
     * Called by the configuration observer. It replaces the stored configuration list and then
     * rebuilds rows, reapplies the selection and refreshes the view.
     */
    private void swapDataSourceConfigItemList(List<DataSourceConfigItem> list) {
        synchronized (mDataSourceConfigItemList) {
            mDataSourceConfigItemList.clear();
            mDataSourceConfigItemList.addAll(list);
        }

        generateItemListAndNotify();
    }


    /**
     * The list is cleared before copying, so repeated loads do not duplicate entries.
     */
    private void loadDataSource() {
        List<DataSourceConfigItem> list = mNewMailSourceConfigManager.getOriginalDataSourceConfigItemList();

        synchronized (mDataSourceConfigItemList) {
            mDataSourceConfigItemList.clear();
            mDataSourceConfigItemList.addAll(list);
        }
    }


    /**
     * Reloads both mailbox lists, because one mailbox change callback can affect own and shared
     * mailboxes alike.
     */
    private void notifyMailboxChanged() {
        loadMailbox();
        loadShareMailbox();
        generateItemListAndNotify();
    }

    /**
     * The list is cleared first, so a null tree leaves it empty. Nodes under the predefined top
     * mailboxes are enumerated first and nodes under the remaining tops second, both excluding
     * FILTERED_OUT_MAILBOXES and forcing none to show. The result is predefined ones first, then
     * the rest.
     */
    private void loadMailbox() {
        MailboxTree mailboxTree = mMailboxManager.getMailboxTree();

        mMailboxNodeList.clear();

        if (mailboxTree != null) {
            PredefinedMailboxRule rules = PredefinedMailboxRule.AlwaysShow;
            List<Integer> mailboxIDsToBeExcluded = new ArrayList<>(NewMailSourceConfigManager.FILTERED_OUT_MAILBOXES);
            List<Integer> mailboxIDsToBeShown = Collections.emptyList();
            List<MailboxNode> mailboxNodeArrayList = mMailboxManager.getPredefinedTopMailboxList();
            List<MailboxNode> restTopList = mMailboxManager.getRestTop();

            List<MailboxNode> visibleMailboxNodes = mailboxTree.enumerate(false, rules, mailboxNodeArrayList, mailboxIDsToBeExcluded, mailboxIDsToBeShown);
            List<MailboxNode> hiddenMailboxNodes = mailboxTree.enumerate(false, rules, restTopList, mailboxIDsToBeExcluded, mailboxIDsToBeShown);

            mMailboxNodeList.addAll(visibleMailboxNodes);
            mMailboxNodeList.addAll(hiddenMailboxNodes);
        }
    }

    /**
     * Each shared top contributes its enumerated nodes only when the result has more than one
     * entry. A result of size 0 or 1, or null, adds nothing, while a result of size 3 adds all
     * three.
     */
    private void loadShareMailbox() {
        mShareMailboxNodeList.clear();

        for (MailboxNode node : mMailboxManager.getShareTop()) {
            List<MailboxNode> list = mMailboxManager.enumerateAllUnderShareAccount(node);
            if (list != null && list.size() > 1) {
                mShareMailboxNodeList.addAll(list);
            }
        }
    }

    private void notifyLabelChanged() {
        loadLabel();
        generateItemListAndNotify();
    }

    /**
     * A null query result leaves the label list empty instead of failing.
     */
    private void loadLabel() {
        List<Label> labelList = mLabelManager.queryLabelList();

        mLabelList.clear();

        if (labelList != null) {
            mLabelList.addAll(labelList);
        }
    }


    /**
     * Builds the rows into a new list and swaps it in at the end. The order is: an own-mailbox
     * heading (only if shared mailboxes exist), All mailboxes, the first node's subtree, Star,
     * Important (only if enabled), the other own nodes, then a shared heading with shared nodes,
     * then a spacer, All labels and the labels.
     */
    private void generateItemList() {


        List<DataSourceItem> dataSourceItemList = new ArrayList<>();

        // 1. own mailbox section title, shown only when share mailboxes exist
        synchronized (mShareMailboxNodeList) {
            if (!mShareMailboxNodeList.isEmpty()) {
                DataSourceItem sectionTitleItem = DataSourceItem.generateForSectionTitle(DataSourceItem.DATA_SOURCE_SECTION_OWN_MAILBOX);
                dataSourceItemList.add(sectionTitleItem);
            }
        }

        // 2. own mailbox: all own mailbox (include star mail source)
        DataSourceItem allDataSourceItem = DataSourceItem.generateForAllMailbox();

        dataSourceItemList.add(allDataSourceItem);

        // Collections2.transform returns a lazy view. Each addAll below copies it, so rows are
        // created at that moment.
        Function<MailboxNode, DataSourceItem> transform = (Function<MailboxNode, DataSourceItem>) DataSourceItem::generateForMailbox;


        // mailbox nodes which are under user account.
        synchronized (mMailboxNodeList) {
            if (!mMailboxNodeList.isEmpty()) {
                // assume that the 1st one is user's account
                {
                    final MailboxNode userMailboxNode = mMailboxNodeList.get(0);

                    // The predicate keeps nodes whose mailbox info lies in the subtree rooted at
                    // the first node. Other top mailboxes and their children fall into
                    // restMailboxNodeList.
                    Predicate<MailboxNode> predicate = node -> userMailboxNode.getMailboxInfo().isSubTreeRootOf(node.getMailboxInfo());

                    Collection<MailboxNode> userMailboxNodeList = Collections2.filter(mMailboxNodeList, predicate);

                    List<MailboxNode> restMailboxNodeList = new ArrayList<>(mMailboxNodeList);
                    // removeAll uses MailboxNode equality to drop everything the filtered view
                    // kept, so each node appears in exactly one of the two groups.
                    restMailboxNodeList.removeAll(userMailboxNodeList);

                    dataSourceItemList.addAll(Collections2.transform(userMailboxNodeList, transform));

                    // Star always follows the first node's subtree, and Important is added after
                    // it only when the account setting is on.
                    DataSourceItem starItem = DataSourceItem.generateForStar();
                    dataSourceItemList.add(starItem);


                    if (mAccountManager.isToUseImportantMail()) {
                        DataSourceItem importantItem = DataSourceItem.generateForImportant();
                        dataSourceItemList.add(importantItem);
                    }


                    dataSourceItemList.addAll(Collections2.transform(restMailboxNodeList, transform));
                }
            } else {
                // no own mailbox, generate star item only
                DataSourceItem starItem = DataSourceItem.generateForStar();
                dataSourceItemList.add(starItem);
            }
        }


        // for the share mailbox
        synchronized (mShareMailboxNodeList) {
            // generateForMailbox turns share-account nodes into heading rows and other non-own
            // nodes into selectable shared-mailbox rows.
            if (!mShareMailboxNodeList.isEmpty()) {
                DataSourceItem sectionTitleItem = DataSourceItem.generateForSectionTitle(DataSourceItem.DATA_SOURCE_SECTION_SHARE_MAILBOX);
                dataSourceItemList.add(sectionTitleItem);

                dataSourceItemList.addAll(Collections2.transform(mShareMailboxNodeList, transform));
            }
        }

        // 3. labels
        synchronized (mLabelList) {
            // The spacer and All labels rows appear only when at least one label exists. With no
            // labels, the loop below adds nothing.
            if (!mLabelList.isEmpty()) {
                DataSourceItem spaceItem = DataSourceItem.generateForSpace();
                dataSourceItemList.add(spaceItem);

                DataSourceItem allLabelItem = DataSourceItem.generateForAllLabel();
                dataSourceItemList.add(allLabelItem);
            }

            for (Label label : mLabelList) {
                DataSourceItem labelItem = DataSourceItem.generateForLabel(label);
                dataSourceItemList.add(labelItem);
            }
        }

        // The list is refilled in place, so the same object stays the one used for positions and
        // for locking.
        synchronized (mDataSourceItemList) {
            mDataSourceItemList.clear();
            mDataSourceItemList.addAll(dataSourceItemList);
        }

    }


    /**
     * Selection is restored after the rebuild because positions may have shifted.
     * notifyDataSetChanged comes last so rebinding sees the new selection.
     */
    private void generateItemListAndNotify() {
        generateItemList();

        restoreSavedSource();

        notifyDataSetChanged();
    }


    /**
     * Clears all selections, selects every valid row that the saved configuration names, then
     * applies the user-change map. For example, if the configuration has star on but the user
     * unticked Star, the map holds false for star and Star ends up deselected.
     */
    private void restoreSavedSource() {
        mSelector.clearSelections();

        // Mailbox and label ids and the star and important flags come from the manager each time,
        // not from mDataSourceConfigItemList.
        List<Integer> mailboxIDs = mNewMailSourceConfigManager.getMailboxIdList();
        List<Integer> labelIDs = mNewMailSourceConfigManager.getLabelIdList();

        boolean isStar = mNewMailSourceConfigManager.isWithStar();
        boolean isImportant = mNewMailSourceConfigManager.isWithImportant();

        Collection<DataSourceItem> dataSourceItemList = Collections2.filter(mDataSourceItemList, sPredicateForValidDataSource);

        for (DataSourceItem item : dataSourceItemList) {
            boolean toRestore =
                    (item.isTypeMailbox() && mailboxIDs.contains(item.getMailboxNode().getId())) ||
                            (item.isTypeLabel() && labelIDs.contains(item.getLabel().getId())) ||
                            (item.isTypeStar() && isStar) ||
                            (item.isTypeImportant() && isImportant);

            if (toRestore) {
                // indexOf scans the list, so each restore is quadratic in the number of rows.
                mSelector.setSelected(mDataSourceItemList.indexOf(item), item.getItemId(), true);
            }
        }


        // Rows without a source keep the info from DataSourceInfo.generateByNone(). Only infos
        // found in the map are touched.
        for (DataSourceItem item : mDataSourceItemList) {


            DataSourceInfo info = item.getDataSourceInfo();

            if (mUserChangedDataSourceMap.containsKey(info)) {
                Boolean selected = mUserChangedDataSourceMap.get(info);
                // Map values are never null, because every put in this class stores a primitive
                // boolean.
                mSelector.setSelected(mDataSourceItemList.indexOf(item), item.getItemId(), selected);
            }
        }
    }


    /**
     * Picks layout and holder from the row type. Own and shared mailboxes share MailboxItemHolder.
     * Star and important reuse the mailbox layout with their own holders. Share accounts and
     * section headings both use TitleItemHolder with different layouts. Spacers and unknown types
     * become empty rows.
     */
    @Override
    public AbsDataSourceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsDataSourceItemHolder holder;

        if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX || viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__SHARE_MAILBOX) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mailbox, parent, false);

            holder = new MailboxItemHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX_ALL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mailbox, parent, false);

            holder = new MailboxAllItemHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__LABEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);

            holder = new LabelViewHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__LABEL_ALL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);

            holder = new LabelAllViewHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space, parent, false);

            holder = new EmptyItemHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__STAR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mailbox, parent, false);

            holder = new MailboxStarItemHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__IMPORTANT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mailbox, parent, false);

            holder = new MailboxImportantItemHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__SHARE_ACCOUNT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);

            holder = new TitleItemHolder(view);
        } else if (viewType == DataSourceItem.DATA_SOURCE_ITEM_TYPE__SECTION_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_title, parent, false);

            holder = new TitleItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space, parent, false);

            holder = new EmptyItemHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(AbsDataSourceItemHolder holder, int position) {
        // The position is passed along so the holder can ask the selector about this row later.
        holder.bindData(position, mDataSourceItemList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's mType, so onCreateViewHolder must handle every
        // DATA_SOURCE_ITEM_TYPE__ value.
        return mDataSourceItemList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mDataSourceItemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from DataSourceItem and stay the same for the same source across rebuilds.
        return mDataSourceItemList.get(position).getItemId();
    }


    /**
     * Maps each selected position to its row, turning out-of-range positions into null, and keeps
     * only valid sources. Each one becomes a config item marked true. The lazy views are evaluated
     * when copied into the returned ArrayList, so the result is a snapshot. Unselected sources are
     * absent, not listed as false.
     */
    public List<DataSourceConfigItem> getNewDataSourceConfigItemList() {
        Collection<DataSourceItem> dataSourceItemList = Collections2.filter(
                Collections2.transform(
                        mSelector.getSelectedPositions(),
                        integer -> {
                            if (integer >= 0 && integer < mDataSourceItemList.size()) {
                                return mDataSourceItemList.get(integer);
                            } else
                                return null;
                        }),
                sPredicateForValidDataSource);


        {
            Collection<DataSourceConfigItem> list = Collections2.transform(dataSourceItemList, item ->
                    new DataSourceConfigItem(item.getDataSourceInfo(), true));

            return new ArrayList<>(list);

        }
    }

    /**
     * Own mailboxes plus star and important rows, which are the rows the All mailboxes toggle
     * controls. Shared mailboxes are not included.
     */
    private List<DataSourceItem> getAllMailboxDataSource() {
        return new ArrayList<>(Collections2.filter(mDataSourceItemList, Predicates.or(sPredicateForOwnMailbox, sPredicateForStar,sPredicateForImportant)));
    }

    /**
     * Label rows only, copied so later list rebuilds do not change the returned list.
     */
    private List<DataSourceItem> getAllLabelDataSource() {
        return new ArrayList<>(Collections2.filter(mDataSourceItemList, sPredicateForLabel));
    }

    /**
     * One row of the list, holding its type, the source it stands for, a stable id and, for
     * mailbox or label rows, the node or label.
     */
    private static final class DataSourceItem {

        public static final int DATA_SOURCE_SECTION_OWN_MAILBOX = 1;
        public static final int DATA_SOURCE_SECTION_SHARE_MAILBOX = 2;

        private static final int DATA_SOURCE_ITEM_TYPE__NONE = 0;
        private static final int DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX = 1;
        private static final int DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX_ALL = 2;
        private static final int DATA_SOURCE_ITEM_TYPE__LABEL = 3;
        private static final int DATA_SOURCE_ITEM_TYPE__LABEL_ALL = 4;
        private static final int DATA_SOURCE_ITEM_TYPE__STAR = 5;
        private static final int DATA_SOURCE_ITEM_TYPE__SPACE = 6;
        private static final int DATA_SOURCE_ITEM_TYPE__SECTION_TITLE = 7;
        private static final int DATA_SOURCE_ITEM_TYPE__SHARE_MAILBOX = 8;
        private static final int DATA_SOURCE_ITEM_TYPE__SHARE_ACCOUNT = 9;

        private static final int DATA_SOURCE_ITEM_TYPE__IMPORTANT = 10;

        /**
         * Heading ids are this base plus the section number: 0x0f000011 for own mailboxes and
         * 0x0f000012 for shared ones. getSectionResId reverses the sum.
         */
        private static final long DATA_SOURCE_SECTION_ID_BASE = 0x0f000010;

        /**
         * Defaults for rows with no source: type NONE, a none-type source info and id -1.
         */
        int mType = DATA_SOURCE_ITEM_TYPE__NONE;
        DataSourceInfo mDataSourceInfo = DataSourceInfo.generateByNone();
        long mItemId = -1;

        MailboxNode mMailboxNode;
        Label mLabel;


        public int getType() {
            return mType;
        }


        /**
         * A mailbox with id 5 gets id 0x0f020005. A share-account node uses the absolute id in
         * another range instead, so id -7 gives 0x0f030007. The share-account check comes first,
         * then non-own nodes become shared mailboxes, and the rest are own mailboxes.
         */
        public static DataSourceItem generateForMailbox(MailboxNode node) {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mMailboxNode = node;
            // The source info comes from the mailbox id, whatever type the node ends up with.
            dataSourceItem.mDataSourceInfo = DataSourceInfo.generateByMailbox(node.getId());
            dataSourceItem.mItemId = node.getId() + 0x0f020000;

            if (node.isShareAccount()) {
                dataSourceItem.mItemId = Math.abs(node.getId()) + 0x0f030000;
                dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__SHARE_ACCOUNT;
            } else if (!node.isOwn()) {
                dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__SHARE_MAILBOX;
            } else {
                dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX;
            }

            return dataSourceItem;

        }

        public static DataSourceItem generateForAllMailbox() {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX_ALL;
            // Singleton rows use fixed ids 0x0f000001 to 0x0f000005, apart from the heading ids at
            // base plus 1 or 2.
            dataSourceItem.mItemId = 0x0f000001;

            return dataSourceItem;
        }

        public static DataSourceItem generateForLabel(Label label) {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__LABEL;
            dataSourceItem.mDataSourceInfo = DataSourceInfo.generateByLabel(label.getId());
            dataSourceItem.mLabel = label;
            // The label id is ORed into the label range, so label 3 gives 0x0f040003.
            dataSourceItem.mItemId = 0x0f040000 | label.getId();

            return dataSourceItem;
        }

        public static DataSourceItem generateForAllLabel() {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__LABEL_ALL;
            dataSourceItem.mItemId = 0x0f000002;

            return dataSourceItem;
        }

        public static DataSourceItem generateForSpace() {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__SPACE;
            dataSourceItem.mItemId = 0x0f000003;

            return dataSourceItem;
        }

        public static DataSourceItem generateForStar() {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__STAR;
            dataSourceItem.mDataSourceInfo = DataSourceInfo.generateByStar();
            dataSourceItem.mItemId = 0x0f000004;

            return dataSourceItem;
        }

        public static DataSourceItem generateForImportant() {
            DataSourceItem dataSourceItem = new DataSourceItem();
            dataSourceItem.mType = DATA_SOURCE_ITEM_TYPE__IMPORTANT;
            dataSourceItem.mDataSourceInfo = DataSourceInfo.generateByImportant();
            dataSourceItem.mItemId = 0x0f000005;

            return dataSourceItem;
        }

        public static DataSourceItem generateForSectionTitle(int section) {
            DataSourceItem item = new DataSourceItem();
            item.mType = DATA_SOURCE_ITEM_TYPE__SECTION_TITLE;
            item.mItemId = DATA_SOURCE_SECTION_ID_BASE + section;

            return item;
        }

        /**
         * Recovers the section from the id: 0x0f000012 minus the base is 2, which gives the
         * shared-mailboxes string. Any other value gives 0. TitleItemHolder calls it only for
         * section-heading rows.
         */
        public int getSectionResId() {
            int section = (int)(mItemId - DATA_SOURCE_SECTION_ID_BASE);
            int resId = 0;
            switch (section) {
                case DATA_SOURCE_SECTION_OWN_MAILBOX:
                    resId = R.string.section_title_mailboxes;
                    break;
                case DATA_SOURCE_SECTION_SHARE_MAILBOX:
                    resId = R.string.section_title_share_mailboxes;
                    break;
            }

            return resId;
        }


        public DataSourceInfo getDataSourceInfo() {
            return mDataSourceInfo;
        }

        public long getItemId() {
            return mItemId;
        }

        /**
         * Share-account rows are not mailboxes under this test, so they are never selectable
         * sources.
         */
        public boolean isTypeMailbox() {
            return isTypeOwnMailbox() || isTypeShareMailbox();
        }

        public boolean isTypeOwnMailbox() {
            return mType == DATA_SOURCE_ITEM_TYPE__OWN_MAILBOX;
        }

        public boolean isTypeShareMailbox() {
            return mType == DATA_SOURCE_ITEM_TYPE__SHARE_MAILBOX;
        }

        public boolean isTypeLabel() {
            return mType == DATA_SOURCE_ITEM_TYPE__LABEL;
        }

        public boolean isTypeStar() {
            return mType == DATA_SOURCE_ITEM_TYPE__STAR;
        }

        public boolean isTypeImportant() {
            return mType == DATA_SOURCE_ITEM_TYPE__IMPORTANT;
        }

        public MailboxNode getMailboxNode() {
            return mMailboxNode;
        }

        public Label getLabel() {
            return mLabel;
        }
    }

    /**
     * Common base for all rows. Activation and selectability are no-ops here, so headings, spacers
     * and "all" rows ignore selection state. Selectable rows override these to use their check
     * view.
     */
    protected abstract class AbsDataSourceItemHolder extends MultiSelectorBindingHolder implements SelectableHolder {
        /**
         * The position given to bindData, used by onRebind to query the selector.
         */
        protected int mBoundPosition = -1;

        public AbsDataSourceItemHolder(View itemView) {
            super(itemView, mSelector);
        }

        public void bindData(int position, DataSourceItem item) {
            mBoundPosition = position;

            // Registers this holder with the selector under its adapter position and stable id, so
            // the selector can refresh its checked state.
            mSelector.bindHolder(this, getAdapterPosition(), getItemId());

            bindDataSourceItem(item);
        }

        @Override
        protected void onRebind() {
            super.onRebind();

            // For rows that override setActivated, this shows the selector's state on the check
            // view. For the others it does nothing.
            setActivated(mSelector.isSelected(mBoundPosition, getItemId()));
        }

        @Override
        public void setActivated(boolean activated) {

        }

        @Override
        public boolean isActivated() {
            return false;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public void setSelectable(boolean selectable) {

        }

        public abstract void bindDataSourceItem(DataSourceItem item);
    }


    protected class EmptyItemHolder extends AbsDataSourceItemHolder {
        public EmptyItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {

        }

    }

    protected class TitleItemHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.tv_item_title)
        TextView title;

        public TitleItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {
            // One holder serves two row types. A heading gets its string resource, and a
            // share-account row gets the account text computed from the node's owner.
            final boolean isSectionTitle = (item.getType() == DataSourceItem.DATA_SOURCE_ITEM_TYPE__SECTION_TITLE);
            final boolean isAccount = (item.getType() == DataSourceItem.DATA_SOURCE_ITEM_TYPE__SHARE_ACCOUNT);

            if (isSectionTitle) {
                title.setText(item.getSectionResId());
            } else if (isAccount) {
                MailboxNode node = item.getMailboxNode();

                String caption = mMailboxManager.computeAccountString(node.getOwner());
                title.setText(caption);
            }
        }

    }


    protected class MailboxAllItemHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.item_layout)
        View layout;
        @BindView(R.id.tv_item_title)
        TextView title;
        @BindView(R.id.iv_icon)
        ImageView icon;

        public MailboxAllItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The icon is set once here because this row's look never depends on the bound item.
            icon.setImageResource(R.drawable.icon_all_folder);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {
            title.setText(R.string.all_mailboxes);

        }

        /**
         * All-or-nothing toggle. If every own mailbox, Star and Important row is already selected,
         * all are deselected; otherwise all are selected. For example, with 4 such rows and 3
         * selected, all 4 become selected. Each change is recorded in the user-change map so it
         * survives a rebuild.
         */
        @OnClick(R.id.item_layout)
        void entryOnClickItem() {

            List<DataSourceItem> listItemList = getAllMailboxDataSource();

            Collection<DataSourceItem> selectedItemList = Collections2.filter(listItemList, item -> {
                int position = mDataSourceItemList.indexOf(item);
                if (position >= 0) {
                    return mSelector.isSelected(position, item.getItemId());
                }
                return false;
            });

            // With an empty list both sizes are 0, so toSelect is false and the loop does nothing.
            boolean toSelect = !(listItemList.size() == selectedItemList.size());

            for (DataSourceItem item : listItemList) {

                int position = mDataSourceItemList.indexOf(item);
                if (position >= 0) {
                    mSelector.setSelected(position, item.getItemId(), toSelect);

                    // save user-changed storage source

                    DataSourceInfo dataSourceInfo;
                    // The list holds only own mailbox, star and important rows, so the else branch
                    // always has a mailbox node.
                    if (item.isTypeStar()) {
                        dataSourceInfo = DataSourceInfo.generateByStar();
                    } else if(item.isTypeImportant()) {
                        dataSourceInfo = DataSourceInfo.generateByImportant();
                    } else {
                        dataSourceInfo = DataSourceInfo.generateByMailbox(item.getMailboxNode().getId());
                    }
                    mUserChangedDataSourceMap.put(dataSourceInfo, toSelect);
                }

            }

            // Many rows can change, so the whole list is refreshed.
            notifyDataSetChanged();
        }

    }

    protected class MailboxItemHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.item_layout)
        View layout;
        @BindView(R.id.iv_check)
        View check;
        @BindView(R.id.v_indent)
        View indent;
        @BindView(R.id.tv_item_title)
        TextView title;
        @BindView(R.id.tv_item_subtitle)
        TextView subtitle;

        /**
         * Kept so a click can build the source info without looking the row up again.
         */
        MailboxNode boundMailboxnode;

        public MailboxItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            check.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {
            MailboxNode node = item.getMailboxNode();
            boundMailboxnode = node;

            // Level 1 gets no indent, level 2 gets one step, and level 3 and deeper are capped at
            // two steps. Below level 3 the subtitle shows getParentPath(3), so a level-5 node is
            // indented two steps with its parent path shown.
            int level = node.getLevel();
            if (level > 3) {
                indent.getLayoutParams().width = mIndent * 2;
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(node.getParentPath(3));
            } else if (level == 3) {
                indent.getLayoutParams().width = mIndent * 2;
                subtitle.setVisibility(View.GONE);
            } else {
                indent.getLayoutParams().width = mIndent * (level - 1);
                subtitle.setVisibility(View.GONE);
            }

            // The width was changed on the existing layout params in place, so a new layout pass
            // is needed for it to take effect.
            layout.requestLayout();

            String caption = mMailboxManager.computeMailboxName(node.getId());
            title.setText(caption);
        }

        @OnClick(R.id.item_layout)
        void entryOnClickItem() {
            // Toggles this row in the selector, which was made selectable in the constructor.
            // isActivated is read afterwards, so the recorded value is the toggled state.
            mSelector.tapSelection(this);

            DataSourceInfo dataSourceInfo = DataSourceInfo.generateByMailbox(boundMailboxnode.getId());
            mUserChangedDataSourceMap.put(dataSourceInfo, isActivated());

            // Only this row is rebound, not the whole list.
            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isActivated() {
            // The check view's activated flag is where this row's selected state is shown and read
            // back.
            return check.isActivated();
        }

        @Override
        public void setActivated(boolean activated) {
            check.setActivated(activated);
        }
    }

    protected class MailboxStarItemHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.item_layout)
        View layout;
        @BindView(R.id.iv_check)
        View check;
        @BindView(R.id.tv_item_title)
        TextView title;

        public MailboxStarItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            check.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {
            // Fixed caption, because there is only ever one Star row.
            title.setText(R.string.category_star);
        }

        @OnClick(R.id.item_layout)
        void entryOnClickItem() {
            mSelector.tapSelection(this);

            DataSourceInfo dataSourceInfo = DataSourceInfo.generateByStar();
            mUserChangedDataSourceMap.put(dataSourceInfo, isActivated());

            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isActivated() {
            return check.isActivated();
        }

        @Override
        public void setActivated(boolean activated) {
            check.setActivated(activated);
        }
    }

    protected class MailboxImportantItemHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.item_layout)
        View layout;
        @BindView(R.id.iv_check)
        View check;
        @BindView(R.id.tv_item_title)
        TextView title;

        public MailboxImportantItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            check.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {
            title.setText(R.string.mailbox_important);
        }

        @OnClick(R.id.item_layout)
        void entryOnClickItem() {
            mSelector.tapSelection(this);

            DataSourceInfo dataSourceInfo = DataSourceInfo.generateByImportant();
            mUserChangedDataSourceMap.put(dataSourceInfo, isActivated());

            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isActivated() {
            return check.isActivated();
        }

        @Override
        public void setActivated(boolean activated) {
            check.setActivated(activated);
        }
    }


    protected class LabelViewHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.item_layout)
        View layout;
        @BindView(R.id.iv_check)
        ImageView check;
        @BindView(R.id.tv_item_title)
        TextView title;
        @BindView(R.id.lv_icon)
        LabelIconView labelIconView;

        Label boundLabel;

        public LabelViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            check.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {
            // The label is kept so the click handler can record its source by label id.
            Label label = item.getLabel();
            title.setText(label.getName());

            labelIconView.setLabelColor(label.getBgColor());

            boundLabel = label;
        }

        @OnClick(R.id.item_layout)
        void entryOnClickItem() {
            mSelector.tapSelection(this);

            DataSourceInfo dataSourceInfo = DataSourceInfo.generateByLabel(boundLabel.getId());
            mUserChangedDataSourceMap.put(dataSourceInfo, isActivated());

            notifyItemChanged(getAdapterPosition());
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public boolean isActivated() {
            return check.isActivated();
        }

        @Override
        public void setActivated(boolean activated) {
            check.setActivated(activated);
        }
    }

    protected class LabelAllViewHolder extends AbsDataSourceItemHolder {
        @BindView(R.id.item_layout)
        View layout;
        @BindView(R.id.tv_item_title)
        TextView title;
        @BindView(R.id.lv_icon)
        LabelIconView labelIconView;

        public LabelAllViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

        }

        @Override
        public void bindDataSourceItem(DataSourceItem item) {

            title.setText(R.string.all_labels);

            // With two or more labels the icon shows all their colors. With one label, or none, it
            // shows the fixed all-labels color.
            List<Integer> labelBgColors = new ArrayList<>(Collections2.transform(mLabelList, label -> label.getBgColor()));
            if (labelBgColors.size() > 1) {
                labelIconView.setMultiLabelColor(labelBgColors);
            } else {
                labelIconView.setLabelColor(LabelColor.getLabelColorForAllLabel().getBgColor());
            }

        }

        /**
         * Same all-or-nothing toggle as All mailboxes, applied to label rows. For example, if all
         * 3 labels are selected, all 3 are deselected.
         */
        @OnClick(R.id.item_layout)
        void entryOnClickItem() {
            List<DataSourceItem> listItemList = getAllLabelDataSource();

            Collection<DataSourceItem> selectedItemList = Collections2.filter(listItemList, new Predicate<DataSourceItem>() {
                @Override
                public boolean apply(DataSourceItem input) {
                    {
                        int position = mDataSourceItemList.indexOf(input);
                        if (position < 0) {
                            return false;
                        } else {
                            return mSelector.isSelected(position, input.getItemId());
                        }
                    }
                }
            });


            boolean toSelect = !(listItemList.size() == selectedItemList.size());

            for (DataSourceItem item : listItemList) {

                int position = mDataSourceItemList.indexOf(item);
                // Rows not found in the current list are skipped, so they are neither recorded nor
                // selected.
                if (position < 0)
                    continue;

                DataSourceInfo dataSourceInfo = DataSourceInfo.generateByLabel(
                                item.getLabel()
                                    .getId());
                mUserChangedDataSourceMap.put(dataSourceInfo, toSelect);

                mSelector.setSelected(position, item.getItemId(), toSelect);
            }

            // Every label row may have changed, so the whole list is refreshed.
            notifyDataSetChanged();
        }

        @Override
        public void setSelectable(boolean selectable) {

        }

    }
}
