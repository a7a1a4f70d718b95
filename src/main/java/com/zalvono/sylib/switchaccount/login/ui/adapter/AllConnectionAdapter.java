/*
 * Backs a RecyclerView list of saved connections, each HistoryRecordWrapper carrying a record plus
 * its badge count, avatar colour and whether it is the connection in use. addAll replaces the
 * list, remove takes out one matching record, and contain checks for one. Every read and write of
 * the list, including binding and the row click handlers, synchronizes on the adapter. Row taps
 * and the popup "remove" item are handed to the owner through Callbacks, and nothing is changed
 * here until the owner calls remove.
 */
package com.zalvono.sylib.switchaccount.login.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecordWrapper;

import java.util.ArrayList;
import java.util.List;

public class AllConnectionAdapter extends RecyclerView.Adapter<AllConnectionAdapter.ViewHolder> {

    /**
     * The list is only changed by the synchronized methods below, which also send the matching
     * change notifications.
     */
    private List<HistoryRecordWrapper> mRecordWrappers = new ArrayList<>();
    private Callbacks mCallbacks;

    public AllConnectionAdapter(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    // replace the list content if records is not empty
    public synchronized void addAll(List<HistoryRecordWrapper> records) {
        if (records == null || records.size() == 0) {
            return;
        }

        mRecordWrappers.clear();
        mRecordWrappers.addAll(records);
        // A full refresh is sent because the whole content may differ.
        notifyDataSetChanged();
    }

    // remove item by HistoryRecord
    public synchronized void remove(HistoryRecord record) {
        if (record == null) {
            return;
        }
        for (int i = 0; i < mRecordWrappers.size(); i++) {
            // Records are matched with equals, and only the first match is removed;
            // notifyItemRemoved lets the list animate that single row.
            if (mRecordWrappers.get(i).getHistoryRecord().equals(record)) {
                mRecordWrappers.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    // check if record is included in the list
    public synchronized boolean contain(HistoryRecord record) {
        if (record == null) {
            return false;
        }
        for (int i = 0; i < mRecordWrappers.size(); i++) {
            if (mRecordWrappers.get(i).getHistoryRecord().equals(record)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_all_connection_sa, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public synchronized void onBindViewHolder(ViewHolder holder, int position) {
        HistoryRecordWrapper recordWrapper = mRecordWrappers.get(position);
        HistoryRecord historyRecord = recordWrapper.getHistoryRecord();
        Context context = holder.avatar.getContext();

        if (!TextUtils.isEmpty(historyRecord.getUserInputAddress())) {
            holder.address.setText(historyRecord.getUserInputAddress());
        } else {
            holder.address.setText("");
        }

        if (!TextUtils.isEmpty(historyRecord.getAccount())) {
            String account = historyRecord.getAccount();
            // For example, account "admin" over HTTPS shows as "admin (" plus the localized
            // encrypted-connection text plus ")", with avatar initial "A"; the non-empty check
            // guards the substring call.
            String accountString = historyRecord.isHttps()
                    ? account + " (" + context.getString(R.string.str_encrypted_connection) + ")" : account;
            holder.account.setText(accountString);

            // avatar initial
            String firstLetter = historyRecord.getAccount().substring(0, 1);
            holder.avatarText.setText(firstLetter.toUpperCase());
        } else {
            holder.account.setText("");
            holder.avatarText.setText("");
        }

        int badgeNumber = recordWrapper.getBadgeNumber();
        if (badgeNumber > 0) {
            holder.badge.setVisibility(View.VISIBLE);

            // Counts above 99 are capped for display: 150 shows "99+", 7 shows "7", and zero or
            // negative hides the badge.
            String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
            holder.badge.setText(text);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // The avatar is a plain colour fill, with the initial drawn in a separate TextView over
        // it.
        holder.avatar.setImageDrawable(new ColorDrawable(recordWrapper.getAvatarColor()));

        if (recordWrapper.isCurrentUsed()) {
            holder.isCurrentTick.setVisibility(View.VISIBLE);
        } else {
            holder.isCurrentTick.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized int getItemCount() {
        return mRecordWrappers.size();
    }

    /**
     * Each holder sets its click listeners once at creation and reads its position only when
     * clicked, so the handlers follow rebinding and removals.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements
            PopupMenu.OnMenuItemClickListener {

        LinearLayout linearLayout;
        TextView address, account, avatarText;
        TextView badge;
        ImageView more, avatar, isCurrentTick;

        public ViewHolder(View v) {
            super(v);
            linearLayout = v.findViewById(R.id.linearLayout);
            linearLayout.setOnClickListener(view -> {
                if (mCallbacks == null) {
                    return;
                }
                // The position can be -1 or out of date after a removal, so it is bounds-checked
                // under the adapter lock before use.
                int currentPos = getLayoutPosition();
                synchronized (AllConnectionAdapter.this) {
                    if (currentPos < 0 || currentPos >= mRecordWrappers.size()) {
                        return;
                    }
                    HistoryRecordWrapper recordWrapper = mRecordWrappers.get(currentPos);
                    if (mCallbacks != null && recordWrapper != null) {
                        // Tapping the connection already in use does nothing; only other records
                        // are passed on for login.
                        if (!recordWrapper.isCurrentUsed()) {
                            mCallbacks.onClickHistoryLogin(recordWrapper.getHistoryRecord());
                        }
                    }
                }
            });

            badge = v.findViewById(R.id.badge_number);
            address = v.findViewById(R.id.ip_address);
            account = v.findViewById(R.id.account);

            more = v.findViewById(R.id.more);
            more.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.setOnMenuItemClickListener(ViewHolder.this);
                popup.inflate(R.menu.menu_all_connection_history);
                popup.show();
            });

            avatar = v.findViewById(R.id.avatar);
            avatarText = v.findViewById(R.id.initial);
            isCurrentTick = v.findViewById(R.id.isCurrent);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the menu's remove item is handled; anything else returns false.
            if (item == null || item.getItemId() != R.id.remove) {
                return false;
            }

            int currentPos = getLayoutPosition();
            synchronized (AllConnectionAdapter.this) {
                if (currentPos < 0 || currentPos >= mRecordWrappers.size()) {
                    return false;
                }
                HistoryRecordWrapper recordWrapper = mRecordWrappers.get(currentPos);
                if (mCallbacks != null && recordWrapper != null) {
                    // Removing the connection in use goes to a separate callback from removing a
                    // history entry.
                    if (recordWrapper.isCurrentUsed()) {
                        mCallbacks.onClickCurrentRemove(recordWrapper.getHistoryRecord());
                    } else {
                        mCallbacks.onClickHistoryRemove(recordWrapper.getHistoryRecord());
                    }
                }
                return true;
            }
        }
    }

    /**
     * Implemented by the list's owner, which decides what login or removal actually does.
     */
    public interface Callbacks {
        void onClickHistoryLogin(HistoryRecord record);
        void onClickHistoryRemove(HistoryRecord record);
        void onClickCurrentRemove(HistoryRecord record);
    }
}
