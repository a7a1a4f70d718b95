/*
 * Lists contacts from the contact manager's used-contact list as swipeable rows. Swiping a row
 * slides it to reveal a delete action; tapping that action closes the swipe, clears the contact's
 * usage count in the manager and reloads the list, redrawing every row. Item ids come from name
 * and mail hashes, so rows keep their identity as the list changes.
 */
package com.zalvono.dsmail.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.ContactEntry;
import com.zalvono.dsmail.databinding.ItemFrequentUsedContactBinding;
import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.widget.swipe.SwipeDeleteLayout;
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault;
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;

public class FrequentUsedContactAdapter extends RecyclerView.Adapter<FrequentUsedContactAdapter.FrequentUsedContactViewHolder> implements
        SwipeableItemAdapter<FrequentUsedContactAdapter.FrequentUsedContactViewHolder> {

    /**
     * The manager must be non-null, since the list is read from it at once.
     */
    @Inject
    public FrequentUsedContactAdapter(ContactManager manager) {
        swapContactManager(manager);
        setHasStableIds(true);
    }

    /**
     * The list is whatever the manager returns at this moment; the adapter keeps that reference
     * and redraws every row.
     */
    public void swapContactManager(ContactManager manager) {
        mContactManager = manager;
        mContactEntryList = mContactManager.getUsedContact();
        notifyDataSetChanged();
    }

    /**
     * Re-reads the used-contact list from the same manager, e.g. after the counts were reset.
     */
    public void updateContactList() {
        swapContactManager(mContactManager);
    }

    /**
     * The adapter never overrides getItemViewType, so every row is type 0 and this list covers
     * them all.
     */
    public List<Integer> getViewTypesWithDivider() {
        List<Integer> viewTypes = new ArrayList<>();
        viewTypes.add(0);

        return viewTypes;
    }

    @Override
    public FrequentUsedContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_frequent_used_contact, parent, false);
        return new FrequentUsedContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrequentUsedContactViewHolder holder, int position) {
        // Position indexes the current list directly, so the list must not change without a
        // refresh.
        holder.bind(position, mContactEntryList.get(position));
    }

    @Override
    public int getItemCount() {
        return mContactEntryList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the contact's name and mail, so it stays with the contact when other rows disappear.
        ContactEntry entry = mContactEntryList.get(position);
        // The name hash fills the upper 32 bits; the mail hash is masked so a negative value
        // cannot sign-extend over them: a mail hash of -1 becomes 0x00000000FFFFFFFF, not all
        // ones. A null name or mail hashes to 0, and two entries with equal name and mail get the
        // same id.
        return ((long) Objects.hashCode(entry.getName()) << 32)
                | (Objects.hashCode(entry.getMail()) & 0xffffffffL);
    }

    @Override
    public int onGetSwipeReactionType(FrequentUsedContactViewHolder holder, int position, int x, int y) {
        // The same reaction type for every row, whatever the position or touch point.
        return 2;
    }

    @Override
    public void onSetSwipeBackground(FrequentUsedContactViewHolder holder, int position, int type) {
    }

    @Override
    public void onSwipeItemStarted(FrequentUsedContactViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public SwipeResultAction onSwipeItem(FrequentUsedContactViewHolder holder, int position, int result) {
        // Swipe results 2 and 4 keep the item at its swiped position
        if (result == 4
                || result == 2) {
            return new SynoSwipeResultActionMoveToSwipedDirection();
        }

        // Every other result value takes the default action.
        return new SynoSwipeResultActionDefault();
    }

    /**
     * Only clears the count in the manager; the held list is replaced when swapContactManager runs
     * afterward.
     */
    private void removeItem(ContactEntry entry) {
        mContactManager.clearCount(entry.getName(), entry.getMail());
        notifyDataSetChanged();
    }

    private List<ContactEntry> mContactEntryList;

    private ContactManager mContactManager;

    /**
     * An inner class so its click handler can reach the adapter's removeItem, swapContactManager
     * and notifyItemChanged.
     */
    class FrequentUsedContactViewHolder extends AbstractSwipeableItemViewHolder {
        TextView recipientName;
        TextView recipientAddress;
        View layout;
        SwipeDeleteLayout actionLayout;

        Space middle;
        int boundPosition = -1;
        private ContactEntry boundContactEntry;

        public FrequentUsedContactViewHolder(View itemView) {
            super(itemView);

            ItemFrequentUsedContactBinding binding = ItemFrequentUsedContactBinding.bind(itemView);
            recipientName = binding.tvRecipientName;
            recipientAddress = binding.tvRecipientAddress;
            layout = binding.itemLayoutRecipient;
            // The delete layout holds its single action, Delete, on the right side.
            actionLayout = binding.swipeDeleteLayout;
            // The edges of this middle space define how far a row can be swiped each way.
            middle = actionLayout.getSpaceMiddle();

            // Closing first resets the row's slide; removeItem then clears the count and the swap
            // reloads the list, so the contact disappears only if the manager no longer returns
            // it.
            actionLayout.setOnClickListener(() -> {
                closeSwipe();
                removeItem(boundContactEntry);
                swapContactManager(mContactManager);
                return Unit.INSTANCE;
            });
        }

        public void bind(int position, ContactEntry contactEntry) {
            boundPosition = position;
            boundContactEntry = contactEntry;
            recipientName.setText(boundContactEntry.getName());
            recipientAddress.setText(boundContactEntry.getMail());
        }

        @Override
        public View getSwipeableContainerView() {
            return layout;
        }

        @Override
        public float getMaxLeftSwipeAmount() {
            int width = layout.getWidth();
            // A fraction of the row width: with width 1000 and the middle space's right edge at
            // 700, the range is 700 - 1000 = -300, giving -0.3. Zero width, before layout, gives 0
            // instead of dividing by zero.
            return width != 0 ? getMinSwipeRange() * 1.0f / width : 0.0f;
        }

        @Override
        public float getMaxRightSwipeAmount() {
            int width = layout.getWidth();
            // With the middle space's left edge at 200 and width 1000 this gives 0.2.
            return width != 0 ? getMaxSwipeRange() * 1.0f / width : 0.0f;
        }

        private int getMinSwipeRange() {
            int width = layout.getWidth();

            return middle.getRight() - width;
        }

        private int getMaxSwipeRange() {
            return middle.getLeft();
        }

        private void closeSwipe() {
            setSwipeItemHorizontalSlideAmount(0);
            notifyItemChanged(getAdapterPosition());
        }
    }
}
