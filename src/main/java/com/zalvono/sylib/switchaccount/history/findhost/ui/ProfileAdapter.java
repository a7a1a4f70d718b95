/*
 * Backs the host list with two lists: the full list of ProfileModel rows, and the filtered copy
 * that the RecyclerView shows. addAll, remove and clearAll each re-run filter with the last query.
 * filter rebuilds the shown list by case-insensitive substring match on address or name, then
 * tells the view what changed through DiffUtil, with Bundle payloads for rows whose address or
 * name changed. Methods that touch the lists are synchronized on the adapter, so binds and clicks
 * read a consistent filtered list. Row taps are reported to the Callbacks listener.
 */
package com.zalvono.sylib.switchaccount.history.findhost.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.findhost.task.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    /**
     * Bundle keys shared by getChangePayload, which writes them, and the payload overload of
     * onBindViewHolder, which reads them.
     */
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_NAME = "name";

    private Callbacks mCallbacks;
    /**
     * Last query, kept so it is applied again whenever the data changes.
     */
    private String mInput = "";
    private List<ProfileModel> mOriginalProfileModels = new ArrayList<>();
    private List<ProfileModel> mFilteredProfileModels = new ArrayList<>();

    public ProfileAdapter(@Nullable Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public synchronized void addAll(List<ProfileModel> newModels) {
        // A null or empty list is ignored and the current rows stay; clearAll is the way to empty
        // the adapter.
        if (newModels == null || newModels.size() == 0) {
            return;
        }
        mOriginalProfileModels.clear();
        mOriginalProfileModels.addAll(newModels);
        filter(mInput);
    }

    public synchronized void filter(@Nullable String input) {
        // Null counts as an empty query, and an empty query matches every row.
        mInput = input == null ? "" : input;

        final List<ProfileModel> filtered = new ArrayList<>();

        for (final ProfileModel profileModel : mOriginalProfileModels) {
            if (TextUtils.isEmpty(mInput) || profileModel.getAddress().toLowerCase().contains(mInput.toLowerCase())
                    || profileModel.getName().toLowerCase().contains(mInput.toLowerCase())) {
                filtered.add(profileModel);
            }
        }

        // DiffCallback holds the current filtered list itself, so the diff must be computed before
        // that list is cleared and refilled below. Moves are not detected.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(mFilteredProfileModels, filtered), false);
        boolean prevEmpty = mFilteredProfileModels.isEmpty();
        mFilteredProfileModels.clear();
        mFilteredProfileModels.addAll(filtered);
        // When nothing was shown before, a full refresh replaces dispatching the diff.
        if (prevEmpty) {
            notifyDataSetChanged();
        } else {
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public synchronized void remove(ProfileModel profile) {
        // Membership and removal rely on ProfileModel.equals.
        if (profile == null || !mOriginalProfileModels.contains(profile)) {
            return;
        }
        mOriginalProfileModels.remove(profile);
        filter(mInput);
    }

    public synchronized void clearAll() {
        mOriginalProfileModels.clear();
        filter(mInput);
    }

    @NonNull
    @Override
    public ProfileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_lan_ds_sa, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileAdapter.ViewHolder viewHolder, int position) {
        // Locked so that a concurrent filter cannot change the list between the size the view saw
        // and this read.
        synchronized (this) {
            final ProfileModel profileModel = mFilteredProfileModels.get(position);
            // An empty name or address clears the view's text, since the holder may be recycled.
            if (!TextUtils.isEmpty(profileModel.getName())) {
                viewHolder.dsName.setText(profileModel.getName());
            } else {
                viewHolder.dsName.setText("");
            }
            if (!TextUtils.isEmpty(profileModel.getAddress())) {
                viewHolder.ipAddress.setText(profileModel.getAddress());
            } else {
                viewHolder.ipAddress.setText("");
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileAdapter.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            // No payload means a full rebind, which reaches the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload Bundle is read. An empty new value is not applied, so a name
            // changed to empty keeps its old text.
            for (String key : ((Bundle) payloads.get(0)).keySet()) {
                switch (key) {
                    case KEY_ADDRESS:
                        String address = ((Bundle) payloads.get(0)).getString(KEY_ADDRESS, "");
                        if (!TextUtils.isEmpty(address)) {
                            holder.ipAddress.setText(address);
                        }
                        break;
                    case KEY_NAME:
                        String name = ((Bundle) payloads.get(0)).getString(KEY_NAME, "");
                        if (!TextUtils.isEmpty(name)) {
                            holder.dsName.setText(name);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public synchronized int getItemCount() {
        return mFilteredProfileModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView dsName;
        TextView ipAddress;
        LinearLayout linearLayout;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            dsName = itemView.findViewById(R.id.ds_name);
            ipAddress = itemView.findViewById(R.id.ip_address);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks == null) {
                        return;
                    }
                    // The position is checked under the lock because the filtered list may have
                    // shrunk since this row was laid out.
                    final int adapterPosition = getLayoutPosition();
                    ProfileModel profileModel;
                    synchronized (ProfileAdapter.this) {
                        if (adapterPosition >= 0 && mFilteredProfileModels.size() > adapterPosition) {
                            profileModel = mFilteredProfileModels.get(adapterPosition);
                        } else {
                            return;
                        }
                    }
                    mCallbacks.onClickProfileModel(profileModel);
                }
            });
        }
    }

    class DiffCallback extends DiffUtil.Callback {

        private List<ProfileModel> oldModels;
        private List<ProfileModel> newModels;

        DiffCallback(List<ProfileModel> oldModels, List<ProfileModel> newModels) {
            this.oldModels = oldModels;
            this.newModels = newModels;
        }

        @Override
        public int getOldListSize() {
            return oldModels.size();
        }

        @Override
        public int getNewListSize() {
            return newModels.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Row identity comes from ProfileModel.equals, while areContentsTheSame compares only
            // address and name.
            return oldModels.get(oldItemPosition).equals(newModels.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final ProfileModel oldModel = oldModels.get(oldItemPosition);
            final ProfileModel newModel = newModels.get(newItemPosition);
            return new EqualsBuilder()
                    .append(oldModel.getAddress(), newModel.getAddress())
                    .append(oldModel.getName(), newModel.getName())
                    .isEquals();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {

            final ProfileModel oldModel = oldModels.get(oldItemPosition);
            final ProfileModel newModel = newModels.get(newItemPosition);

            // Holds only the fields that differ; if only the name changed, the Bundle carries just
            // KEY_NAME.
            final Bundle diff = new Bundle();
            if (!TextUtils.equals(oldModel.getAddress(), newModel.getAddress())) {
                diff.putString(KEY_ADDRESS, newModel.getAddress());
            }
            if (!TextUtils.equals(oldModel.getName(), newModel.getName())) {
                diff.putString(KEY_NAME, newModel.getName());
            }
            return diff;
        }
    }

    public interface Callbacks {
        void onClickProfileModel(@Nullable ProfileModel item);
    }
}
