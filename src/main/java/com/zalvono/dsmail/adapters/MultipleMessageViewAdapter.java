/*
 * Shows one mail thread as a RecyclerView list of four row kinds: a title header (type 0), a
 * single message (1), a collapsed group of hidden messages (2) and an empty bottom row (3). The
 * row list comes from MessageItemUtil when a thread is set, and it is rebuilt and diffed whenever
 * a data-change event from either EventBus touches the current thread. Each bound message holder
 * is kept in a map by message id, so star, read, theme and collapse changes reach the visible
 * holders directly. Call init before swapThread or any binding, because both read the data source
 * and listener it sets. The adapter feeds its subjects, ends them in release, and also drops its
 * bus subscriptions there.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.databinding.MultipleMessageItemViewBinding;
import com.zalvono.dsmail.fragments.ShowImageFragment;
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.attachment.AttachmentIdentifyInfo;
import com.zalvono.dsmail.model.data.attachment.IfBaseAttachment;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.datachanged.DataSetChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.CancelScheduleSendEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.DraftDeletedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.MessageMailboxSetEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.MessageReadChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.MessageStarChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadLabelChangedEvent;
import com.zalvono.dsmail.model.datachanged.undo.MessageUndoSetMailboxEvent;
import com.zalvono.dsmail.model.multiplemessage.MessageItemUtil;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.providers.util.MessageUtils;
import com.zalvono.dsmail.widget.mailinfo.MailTitleLayout;
import com.zalvono.dsmail.widget.messageview.ScheduleSendBannerView;
import com.zalvono.dsmail.widget.messageview.SingleMessageController;
import com.zalvono.dsmail.widget.messageview.SingleMessageView;

import edu.emory.mathcs.backport.java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultipleMessageViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order, indexed directly by position in getItemViewType and onBindViewHolder;
     * setMessageThreadPreview swaps it for a new list each time, and expand only changes it after
     * finding a group in it.
     */
    private List<MessageItemUtil.MessageItem> mMessageItemList = Collections.emptyList();

    /**
     * Id of the last non-draft message in the current rows, or null when there is none; it is
     * recomputed on every rebuild.
     */
    private Long mLastNonDraftMessageId = null;

    private Context mContext;
    EventListener mEventListener;

    /**
     * Message id to the holder last bound for it, used to push star, read, close and theme changes
     * to visible rows and to release every holder on detach.
     */
    private Map<Long, SingleMessageViewHolder> mSingleMessageViewHolderMap = new HashMap<>();
    /**
     * Last bound header holder; the read handler sets the title's read state on it.
     */
    private ThreadTitleViewHolder mThreadTitleViewHolder = null;
    /**
     * Full messages for rows that open by default, keyed by message id; swapThread clears it and
     * setDefaultOpenMessages adds to it.
     */
    private Map<Long, Message> mDefaultOpenMessages = new HashMap<>();
    /**
     * Theme flag handed to each new message holder so that holders created after a toggle start in
     * the same theme.
     */
    private boolean mEnableViewInAnotherTheme = false;

    /**
     * Carries the last non-draft message with a hash of its id and PGP text;
     * getObservableLastNonDraft uses the hash to skip repeats.
     */
    private final Subject<Pair<Message, Integer>> mSubjectLastNonDraftMessage = PublishSubject.create();
    /**
     * A PublishSubject, so a subscriber only sees flags emitted after it subscribes.
     */
    private final Subject<Boolean> mSubjectIsWithScheduleSend = PublishSubject.create();
    private Disposable mDisposableAppliedMessage;

    private DataSourceInfo mDataSourceInfo;
    private MessageThreadPreview mMessageThreadPreview;

    /**
     * Passed to calculateMessageItemList on every rebuild to decide which message the rows focus
     * on.
     */
    private long mDefaultFocusMessageId;

    private DataSetManager mDataSetManager;
    private EventBus mEventBusFromDataSetManager;
    private EventBus mEventBusFromDataSetController;
    private DataSetController mDataSetController;

    /**
     * Latest read-change event, kept so that holders bound after the event still show the new read
     * state.
     */
    private MessageReadChangedEvent mLastMessageReadChangeEvent;

    /**
     * Preview-line count stream; each bind starts it with mLines, so a new holder gets the current
     * count and then every later change.
     */
    private final Subject<Integer> mSubjectPreviewLines = PublishSubject.create();

    /**
     * The constructor overwrites this default through setupPreviewLines.
     */
    private int mLines = 2;
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, and a lambda
     * passed inline could be collected and stop firing; only the "preview_lines" key triggers a
     * reload.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListenerForLines = (prefs, key) -> {
        if ("preview_lines".equals(key)) {
            setupPreviewLines();
        }
    };

    /**
     * Reads the preview-line setting before the listener is registered; the subject has no
     * subscribers yet, so at this point only mLines matters.
     */
    @Inject
    public MultipleMessageViewAdapter(Context context, DataSetManager dataSetManager) {
        mContext = context;
        mDataSetManager = dataSetManager;
        mEventBusFromDataSetManager = dataSetManager.getEventBus();
        setupPreviewLines();
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListenerForLines);
    }

    public void init(EventListener listener, @NonNull DataSourceInfo dataSourceInfo, long defaultFocusMessageId) {
        mEventListener = listener;
        mDataSourceInfo = dataSourceInfo;
        mDataSetController = mDataSetManager.getDataSetControllerNonNull(mDataSourceInfo);
        mDefaultFocusMessageId = defaultFocusMessageId;
        mEventBusFromDataSetController = mDataSetController.getEventBus();

        mEventBusFromDataSetManager.register(this);
        mEventBusFromDataSetController.register(this);


    }

    /**
     * Releases every holder in the map and stops the last non-draft forwarding, but leaves the bus
     * registrations and the adapter subjects to release.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (SingleMessageViewHolder holder : mSingleMessageViewHolderMap.values()) {
            holder.release();
        }

        if (mDisposableAppliedMessage != null) {
            mDisposableAppliedMessage.dispose();
        }
    }

    /**
     * Relies on init having run, since it unregisters from the controller bus that init obtained;
     * completing the subjects ends the streams given to outside subscribers and to bound holders.
     */
    public void release() {
        PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListenerForLines);
        mEventBusFromDataSetController.unregister(this);
        mEventBusFromDataSetManager.unregister(this);
        mSubjectLastNonDraftMessage.onComplete();
        mSubjectIsWithScheduleSend.onComplete();
        mSubjectPreviewLines.onComplete();
    }

    /**
     * Clears the cached default-open messages even when the thread is the same; the rows are
     * rebuilt only when the thread id changes.
     */
    public void swapThread(@NonNull MessageThreadPreview thread) {
        mDefaultOpenMessages.clear();
        if ((mMessageThreadPreview == null) || (mMessageThreadPreview.getId() != thread.getId())) {
            setMessageThreadPreview(thread);
        }
    }

    /**
     * Returns true when there is nothing to show: the thread counts zero messages, or the data
     * source is the draft one and the thread has no draft left. In both cases the rows become an
     * empty list.
     */
    public boolean setMessageThreadPreview(MessageThreadPreview thread) {
        // Emitted before the empty checks, so subscribers get the schedule flag even for a thread
        // that turns out empty.
        mSubjectIsWithScheduleSend.onNext(thread.isWithSchedule());
        mMessageThreadPreview = thread;

        // empty, or no draft left while showing the draft data source
        boolean isEmpty = mMessageThreadPreview.getTotalCount() == 0;
        boolean isDraftDirectory = mDataSourceInfo.isForDraft() && !mMessageThreadPreview.isWithDraft();
        if (isEmpty || isDraftDirectory) {
            mMessageItemList = new ArrayList<>();
        }

        else {
            mMessageItemList = MessageItemUtil.calculateMessageItemList(mMessageThreadPreview, mDefaultFocusMessageId);
        }
        // Runs after the rows are rebuilt because it searches the new list for the last non-draft
        // message.
        checkToLoadLastNonDraftFromDb();
        return isEmpty || isDraftDirectory;
    }

    public MessageThreadPreview getMessageThreadPreview() {
        return mMessageThreadPreview;
    }

    /**
     * Queries the message store on the calling thread for the last non-draft message when it has
     * no cached copy, and uses the result only if its content is loaded. Going through
     * setDefaultOpenMessages both caches it and emits it as the last non-draft message.
     */
    private void checkToLoadLastNonDraftFromDb() {
        mLastNonDraftMessageId = MessageItemUtil.getLastNonDraftMessageId(mMessageItemList);
        if ((mLastNonDraftMessageId != null) && (mDefaultOpenMessages.get(mLastNonDraftMessageId) == null)) {
            Message message = MessageUtils.queryMessage(mContext, mLastNonDraftMessageId);
            if ((message != null) && (message.isContentLoaded())) {
                Map<Long, Message> messageMap = new HashMap<>();
                messageMap.put(mLastNonDraftMessageId, message);
                setDefaultOpenMessages(messageMap);
            }
        }
    }

    /**
     * Ids that MessageItemUtil picks from the current rows as opening by default.
     */
    public Collection<Long> getDefaultOpenIds() {
        return MessageItemUtil.getDefaultOpenIds(mMessageItemList);
    }

    /**
     * Merges into the cache rather than replacing it; for example, with last non-draft id 42, a
     * map holding 42 emits that message, and a map without 42 only caches.
     */
    public void setDefaultOpenMessages(@NonNull Map<Long, Message> messageMap) {
        mDefaultOpenMessages.putAll(messageMap);
        if ((mLastNonDraftMessageId != null)) {
            Message message = messageMap.get(mLastNonDraftMessageId);
            if (message != null) {
                emitLastNonDraftMessage(message);
            }
        }
    }


    /**
     * Types are 0 header, 1 single message, 2 collapsed group, 3 bottom row, matching
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return mMessageItemList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Inflates from the parent's context so the rows use the RecyclerView's theme.
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            final View view = layoutInflater.inflate(R.layout.mail_title, parent, false);
            viewHolder = new ThreadTitleViewHolder(view, mEventListener);
        }

        else if (1 == viewType) {
            final View view = layoutInflater.inflate(R.layout.single_message_view, parent, false);
            viewHolder = new SingleMessageViewHolder(view, mEventListener, mDataSourceInfo, mEnableViewInAnotherTheme);
        }

        else if (2 == viewType) {
            final MultipleMessageItemViewBinding binding = MultipleMessageItemViewBinding.inflate(layoutInflater, parent, false);
            // The group row's click calls expand on this adapter.
            viewHolder = new MultipleMessageViewHolder(binding, this::expand);
        }

        else if (3 == viewType) {
            final View view = layoutInflater.inflate(R.layout.section_none, parent, false);
            viewHolder = new HiddenBottomViewHolder(view);
        }

        else {
            // Any type outside 0 to 3 means the item list and this switch disagree.
            throw new IllegalStateException("MultipleMessageViewAdapter onCreateViewHolder with invalid view type: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageItemUtil.MessageItem item = mMessageItemList.get(position);
        // Branches on the holder's type, which RecyclerView set from getItemViewType for this
        // position, so each cast matches its row.
        final int itemType = holder.getItemViewType();

        if (itemType == 0) {
            MessageItemUtil.MessageHeaderItem headerItem = (MessageItemUtil.MessageHeaderItem) item;
            ThreadTitleViewHolder threadTitleViewHolder = (ThreadTitleViewHolder) holder;
            threadTitleViewHolder.bindData(headerItem);
            // Kept so that read events can update the title without a rebind.
            mThreadTitleViewHolder = threadTitleViewHolder;
        }

        else if (1 == itemType) {
            MessageItemUtil.SingleMessageItem singleMessageItem = (MessageItemUtil.SingleMessageItem) item;
            final long messageId = singleMessageItem.getMessage().getId();

            // Null unless a full message was cached for this id.
            Message defaultOpenMessage = mDefaultOpenMessages.get(messageId);
            // Applied before binding so the holder's read stream starts with the updated value.
            updateMessageReadStatus(singleMessageItem, defaultOpenMessage);
            // Each bind makes a new stream that starts with the current count and then follows
            // preference changes.
            Observable<Integer> previewLines = mSubjectPreviewLines.startWith(mLines);
            SingleMessageViewHolder singleMessageViewHolder = (SingleMessageViewHolder) holder;
            singleMessageViewHolder.bindData(mContext, singleMessageItem, defaultOpenMessage, previewLines);
            // A later bind with the same message id replaces the entry; a recycled holder drops
            // the entry of the message it showed before.
            mSingleMessageViewHolderMap.values().remove(singleMessageViewHolder);
            mSingleMessageViewHolderMap.put(messageId, singleMessageViewHolder);
            // Only the last non-draft row forwards its applied message, and the previous
            // subscription is disposed first, so just one holder feeds the subject at any time.
            if (singleMessageItem.isLastNonDraft()) {
                if (mDisposableAppliedMessage != null) {
                    mDisposableAppliedMessage.dispose();
                }
                mDisposableAppliedMessage = singleMessageViewHolder.getObservableAppliedMessage().subscribe(this::emitLastNonDraftMessage);
            }
        }

        else if (2 == itemType) {
            MessageItemUtil.MultiMessageItem multiMessageItem = (MessageItemUtil.MultiMessageItem) item;
            MultipleMessageViewHolder multipleMessageViewHolder = (MultipleMessageViewHolder) holder;
            multipleMessageViewHolder.bindData(multiMessageItem);
        }
    }

    /**
     * Applies only the most recent read event: if this message's id is in it, both the row's
     * message and any cached full message take its read flag. For example, after an event marking
     * ids 5 and 7 read, binding message 7 marks it read, and binding message 9 changes nothing.
     */
    private void updateMessageReadStatus(@NonNull MessageItemUtil.SingleMessageItem singleMessageItem, @Nullable  Message defaultOpenMessage) {
        if (mLastMessageReadChangeEvent == null) {
            return;
        }
        long messageId = singleMessageItem.getMessage().getId();
        if (mLastMessageReadChangeEvent.getMessageIds().contains(messageId)) {
            singleMessageItem.getMessage().setRead(mLastMessageReadChangeEvent.isRead());
            if (defaultOpenMessage != null) {
                defaultOpenMessage.setRead(mLastMessageReadChangeEvent.isRead());
            }
        }
    }

    /**
     * The hash mixes the id with the PGP text, so the same message emitted again with unchanged
     * PGP text counts as a repeat downstream.
     */
    private void emitLastNonDraftMessage(Message message) {
        int hashCode = new HashCodeBuilder().append(message.getId()).append(message.getBody().getPgpText()).toHashCode();
        mSubjectLastNonDraftMessage.onNext(new Pair<>(message, hashCode));
    }

    /**
     * distinctUntilChanged compares the hash of each pair with the one before it, so a message is
     * passed on only when its id or PGP text differs from the last one emitted.
     */
    @NonNull
    public Observable<Message> getObservableLastNonDraft() {
        return mSubjectLastNonDraftMessage
                .distinctUntilChanged((pair) -> pair.second)
                .map((pair) -> pair.first);
    }

    public Observable<Boolean> getObservableIsWithScheduleSend() {
        return mSubjectIsWithScheduleSend;
    }

    @Override
    public int getItemCount() {
        return mMessageItemList.size();
    }


    /**
     * Swaps a group row for the rows it hides, announcing the removal and then the insertion. For
     * example, a group at position 2 holding three messages gives rows 2 to 4, and later rows move
     * down by two. A group no longer in the list is ignored.
     */
    private void expand(MessageItemUtil.MultiMessageItem multiMessageItem) {
        int position = mMessageItemList.indexOf(multiMessageItem);
        if (position >= 0) {
            List<MessageItemUtil.MessageItem> subItems = multiMessageItem.getSubMessageItemList();
            mMessageItemList.remove(position);
            notifyItemRemoved(position);
            mMessageItemList.addAll(position, subItems);
            notifyItemRangeInserted(position, subItems.size());
        }
    }


    /**
     * Closes every non-draft message except the last one and clears its default-open flag, so a
     * later rebind keeps it closed. With four such messages, indices 0 to 2 close and 3 stays; an
     * empty list skips the loop because the bound is -1.
     */
    public void collapseAll() {
        List<MessageItemUtil.SingleMessageItem> singleMessageItems = MessageItemUtil.getNonDraftSingleMessageItems(mMessageItemList);
        for (int index = 0; index < singleMessageItems.size() - 1; index++) {
            MessageItemUtil.SingleMessageItem singleMessageItem = singleMessageItems.get(index);
            Long messageId = singleMessageItem.getMessage().getId();
            SingleMessageViewHolder singleMessageViewHolder = mSingleMessageViewHolderMap.get(messageId);
            if (singleMessageViewHolder != null) {
                singleMessageViewHolder.closeMail();
            }
            singleMessageItem.setDefaultOpen(false);
        }
    }

    /**
     * Flips the flag for holders created later and toggles each holder already bound, so old and
     * new rows agree.
     */
    public void toggleDarkTheme() {
        mEnableViewInAnotherTheme = !mEnableViewInAnotherTheme;
        for (SingleMessageViewHolder singleMessageViewHolder : mSingleMessageViewHolderMap.values()) {
            if (singleMessageViewHolder != null) {
                singleMessageViewHolder.toggleDarkTheme();
            }
        }
    }

    /**
     * The inflated mail_title layout root is a MailTitleLayout, which this holder casts and fills
     * from the thread preview.
     */
    static class ThreadTitleViewHolder extends RecyclerView.ViewHolder {
        private MailTitleLayout mMailTitleLayout;

        public ThreadTitleViewHolder(final View view, MailTitleLayout.EventListener eventListener) {
            super(view);
            mMailTitleLayout = (MailTitleLayout) view;
            mMailTitleLayout.setEventListener(eventListener);
        }

        public void bindData(MessageItemUtil.MessageHeaderItem headerItem) {
            MessageThreadPreview threadPreview = headerItem.getThread();
            mMailTitleLayout.setSubject(threadPreview.getSubject());
            mMailTitleLayout.setStar(threadPreview.isStarred());
            mMailTitleLayout.setLabelList(threadPreview.getLabelList());
        }

        public void setIsRead(boolean isRead) {
            mMailTitleLayout.setIsRead(isRead);
        }
    }

    /**
     * Wraps a SingleMessageView with a controller from the listener; its read, star and open
     * subjects drive the controller, and view callbacks are passed on to the adapter's listener.
     */
    static class SingleMessageViewHolder extends RecyclerView.ViewHolder {

        interface EventListener {
            void onOpenDraft(long messageId);
            void onOpenMail(int position, @Nullable View view);
            void onClickFrom(EmailAddress fromEmailAddress);
            void onClickRecipient(List<EmailAddress> recipientList);
            void onClickReplyAll(Message message);
            void onClickMoreAction(View anchor, Message message, SingleMessageController controller);
            void onDelete(MessageBase messageBase);
            void onSaveAttachment(IfBaseAttachment attachment);
            void onScrollOffset(int dy);
            void onLoadFullContent(SingleMessageController controller);
            Observable<AttachmentIdentifyInfo> onOpenImage(ShowImageFragment.ImagePagerInfo imagePagerInfo, long messageId);
            AbstractSynoContactManager getSynoContactManager();
            SingleMessageController generateSingleMessageController();
            LifecycleOwner getLifeCycleOwner();
            void onClickScheduleSendAction(ScheduleSendBannerView.ActionClickListener.Type type, Message message);
        }

        private EventListener mEventListener;

        /**
         * Each of these three is handed to the controller in bindData, prefixed with the current
         * value of the bound message.
         */
        private Subject<Boolean> mSubjectRead = PublishSubject.create();
        private Subject<Boolean> mSubjectStar = PublishSubject.create();
        private Subject<Boolean> mSubjectOpen = PublishSubject.create();

        private final Disposable mDisposableScale;
        private final Disposable mDisposableLoadFullContent;

        private MessageBase mMessageBase;
        private MessageItemUtil.SingleMessageItem mMessageItem;

        private SingleMessageController mSingleMessageController;
        /**
         * Created on the thread that builds the holder; closeMail drops every callback and message
         * still pending on it.
         */
        private Handler mHandler = new Handler();


        /**
         * The listener must be non-null here, since the controller comes from it without a check;
         * the subscriptions made here last for the holder's whole life and end in release.
         */
        public SingleMessageViewHolder(final View view, EventListener eventListener, DataSourceInfo dataSourceInfo, final boolean isDarkTheme) {
            super(view);

            mEventListener = eventListener;
            final SingleMessageView messageView = (SingleMessageView) view;
            // Passes scale gesture offsets from the view on to the listener as scroll offsets.
            mDisposableScale = messageView.getScaleObservable().subscribe(dy -> {
                if (mEventListener != null) {
                    mEventListener.onScrollOffset(dy);
                }
            });

            mSingleMessageController = mEventListener.generateSingleMessageController();
            // Passes view callbacks to the adapter's listener; callbacks that return a value give
            // null when there is no listener.
            mSingleMessageController.setSingleMessageView(messageView, dataSourceInfo, new SingleMessageView.EventListener() {
                @Override
                public void onClickFrom(EmailAddress fromEmailAddress) {
                    if (mEventListener != null) {
                        mEventListener.onClickFrom(fromEmailAddress);
                    }
                }

                @Override
                public void onClickRecipient(List<EmailAddress> recipientList) {
                    if (mEventListener != null) {
                        mEventListener.onClickRecipient(recipientList);
                    }
                }

                @Override
                public void onClickReplyAll() {
                    if (mEventListener != null) {
                        mEventListener.onClickReplyAll(mSingleMessageController.getMessage());
                    }
                }

                @Override
                public void onClickMoreAction(View anchor) {
                    if (mEventListener != null) {
                        mEventListener.onClickMoreAction(anchor, mSingleMessageController.getMessage(), mSingleMessageController);
                    }
                }

                @Override
                public void onTriggerToOpen() {
                    // A draft is never expanded in place; tapping it asks the listener to open the
                    // draft.
                    if (mMessageBase.isDraft()) {
                        notifyOnOpenDraft();
                    }
                    else {
                        // A non-draft row expands only if openable, but onOpenMail is reported
                        // either way with the current adapter position.
                        if (mMessageItem.isOpenable()) {
                            openMail();
                        }

                        if (mEventListener != null) {
                            mEventListener.onOpenMail(getBindingAdapterPosition(), view);
                        }
                    }
                }

                @Override
                public void onTriggerToClose() {
                    // Drafts never close, and other rows close only when the item allows it.
                    if (!mMessageBase.isDraft() && mMessageItem.isCloseable()) {
                        closeMail();
                    }
                }

                @Override
                public void onDelete() {
                    if (mEventListener != null) {
                        mEventListener.onDelete(mMessageBase);
                    }
                }

                @Override
                public void onSaveAttachment(IfBaseAttachment attachment) {
                    if (mEventListener != null) {
                        mEventListener.onSaveAttachment(attachment);
                    }
                }

                @Override
                public Observable<AttachmentIdentifyInfo> onOpenImage(ShowImageFragment.ImagePagerInfo imagePagerInfo) {
                    if (mEventListener != null) {
                        return mEventListener.onOpenImage(imagePagerInfo, mMessageBase.getId());
                    }

                    return null;
                }

                @Override
                public AbstractSynoContactManager getSynoContactManager() {
                    if (mEventListener != null) {
                        return mEventListener.getSynoContactManager();
                    }

                    return null;
                }

                @Override
                public LifecycleOwner getLifeCycleOwner() {
                    return mEventListener != null ? mEventListener.getLifeCycleOwner() : null;
                }
            }, type -> {
                if (mEventListener != null) {
                    mEventListener.onClickScheduleSendAction(type, mSingleMessageController.getMessage());
                }
            });
            // The controller starts in its default theme, so one toggle applies the adapter's flag
            // to a holder made while it is set.
            if (isDarkTheme) {
                mSingleMessageController.toggleDarkTheme();
            }

            // Each full-content request from the controller reaches the listener together with the
            // controller.
            mDisposableLoadFullContent = mSingleMessageController.getObservableLoadFullContent().subscribe(__ -> mEventListener.onLoadFullContent(mSingleMessageController));
        }

        private void notifyOnOpenDraft() {
            if (mEventListener != null) {
                mEventListener.onOpenDraft(mMessageBase.getId());
            }
        }

        private void openMail() {
            openMail(null);
        }

        /**
         * Emits open before binding, and message is null when the caller has no full copy cached.
         */
        private void openMail(Message message) {
            mSubjectOpen.onNext(true);
            mSingleMessageController.bindTruncatedMessage(message);
        }

        private void closeMail() {
            // Any pending handler work belongs to the open state, so it is dropped on close.
            mSubjectOpen.onNext(false);
            mHandler.removeCallbacksAndMessages(null);
        }

        public void setStar(boolean star) {
            mSubjectStar.onNext(star);
        }

        public void setRead(boolean read) {
            mSubjectRead.onNext(read);
        }

        /**
         * Sets the message on the controller before its streams; read and star start from the
         * message's own flags, and open starts false before openMail or closeMail emits the real
         * state. Whether full or truncated content exists is looked up from the store on every
         * bind.
         */
        public void bindData(Context context, @NonNull MessageItemUtil.SingleMessageItem messageItem, @Nullable Message defaultOpenMessage, Observable<Integer> previewLines) {
            mMessageItem = messageItem;
            mMessageBase = mMessageItem.getMessage();

            mSingleMessageController.bindData(mMessageBase);
            mSingleMessageController.setObservablePreviewLines(previewLines);
            mSingleMessageController.setObservableRead(mSubjectRead.startWith(mMessageBase.isRead()));
            mSingleMessageController.setObservableStar(mSubjectStar.startWith(mMessageBase.isStarred()));
            boolean withFullOrTruncated = MessageUtils.checkWithFullOrTruncated(context, mMessageBase.getId());
            mSingleMessageController.setOpenObservable(mSubjectOpen.startWith(false), withFullOrTruncated);
            if (mMessageItem.isDefaultOpen()) {
                openMail(defaultOpenMessage);
            }
            else {
                closeMail();
            }
        }

        public void toggleDarkTheme() {
            mSingleMessageController.toggleDarkTheme();
        }

        public Observable<Message> getObservableAppliedMessage() {
            return mSingleMessageController.getObservableAppliedMessage();
        }

        /**
         * Called when the adapter detaches from its RecyclerView; completing the subjects ends the
         * streams the controller was given, and disposing stops the scale and full-content
         * forwarding.
         */
        public void release() {
            mSingleMessageController.release();

            mSubjectRead.onComplete();
            mSubjectStar.onComplete();
            mSubjectOpen.onComplete();

            if (mDisposableScale != null) {
                mDisposableScale.dispose();
            }
            if (mDisposableLoadFullContent != null) {
                mDisposableLoadFullContent.dispose();
            }
        }
    }

    /**
     * Row standing for hidden messages; clicking anywhere on it asks the listener to expand the
     * group.
     */
    static class MultipleMessageViewHolder extends RecyclerView.ViewHolder {
        interface EventListener {
            void onExpandMultipleMessages(MessageItemUtil.MultiMessageItem multiMessageItem);
        }
        private EventListener mEventListener;
        private MessageItemUtil.MultiMessageItem mMessageItem;

        private final TextView mMessage;
        private final String mShowHiddenMessages;

        public MultipleMessageViewHolder(MultipleMessageItemViewBinding binding, final EventListener eventListener) {
            super(binding.getRoot());
            mEventListener = eventListener;
            mMessage = binding.multipleMessageShowAll;
            // A format string with a count slot, read once per holder and filled in bindData.
            mShowHiddenMessages = itemView.getContext().getString(R.string.show_hidden_messages);

            itemView.setOnClickListener(__ -> notifyExpandMultipleMessages());
        }

        public void bindData(MessageItemUtil.MultiMessageItem messageItem) {
            mMessageItem = messageItem;
            // With three hidden messages, the string is formatted with 3.
            mMessage.setText(String.format(mShowHiddenMessages, mMessageItem.getSubMessageItemList().size()));
        }

        private void notifyExpandMultipleMessages() {
            if (mEventListener != null) {
                mEventListener.onExpandMultipleMessages(mMessageItem);
            }
        }
    }

    /**
     * Holder for the empty bottom row; onBindViewHolder does nothing for this type.
     */
    static class HiddenBottomViewHolder extends RecyclerView.ViewHolder {

        public HiddenBottomViewHolder(final View view) {
            super(view);
        }
    }

    /**
     * Combines the title and message callbacks with a notice that the thread has nothing left to
     * show.
     */
    public interface EventListener extends MailTitleLayout.EventListener, SingleMessageViewHolder.EventListener {
        void onEmptyThread();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // EventBus
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void updateTitle() {
        // Rebinds row 0 only when it is the header; an empty list or one without a header is left
        // alone.
        if (mMessageItemList.isEmpty() || !(mMessageItemList.get(0) instanceof MessageItemUtil.MessageHeaderItem)) {
            return;
        }
        notifyItemChanged(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThreadLabelChangedEvent(ThreadLabelChangedEvent event) {
        // Refreshes the title only when updateThread returns true for the current thread.
        if (event.updateThread(mMessageThreadPreview)) {
            updateTitle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStarChangedEvent(MessageStarChangedEvent event) {
        // After the thread update, refreshes the title and sets the star on each listed message
        // that has a bound holder; unbound rows get the new state when they next bind from the
        // updated data.
        if (!event.updateThread(mMessageThreadPreview)) {
            return;
        }

        updateTitle();
        Collection<Long> messageIds = event.getMessageIds();
        boolean isStar = event.isForStar();
        for (Long messageId : messageIds) {
            SingleMessageViewHolder viewHolder = mSingleMessageViewHolderMap.get(messageId);
            if (viewHolder != null) {
                viewHolder.setStar(isStar);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReadChangedEvent(MessageReadChangedEvent event) {
        // Stored before the holder check so that rows bound later pick the event up through
        // updateMessageReadStatus.
        mLastMessageReadChangeEvent = event;
        Collection<Long> messageIds = event.getMessageIds();
        boolean isRead = event.isRead();
        boolean withSingleMessage = false;
        for (Long messageId : messageIds) {
            SingleMessageViewHolder viewHolder = mSingleMessageViewHolderMap.get(messageId);
            if (viewHolder != null) {
                withSingleMessage = true;
                viewHolder.setRead(isRead);
            }
        }

        // The title's read state changes only when at least one listed message has a bound holder
        // in this thread.
        if (withSingleMessage && (mThreadTitleViewHolder != null)) {
            mThreadTitleViewHolder.setIsRead(isRead);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageMailboxSetEvent(MessageMailboxSetEvent event) {
        // A mailbox move can remove rows or empty the thread, so the whole list is rebuilt.
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    /**
     * Keeps the old list for the diff, then rebuilds from the thread. An empty result notifies the
     * listener instead of diffing; otherwise cached full messages are synced and DiffUtil sends
     * only the row changes.
     */
    private void updateNewMessageThread(@NonNull MessageThreadPreview thread) {
        List<MessageItemUtil.MessageItem> oldMessageItemList= mMessageItemList;
        if (setMessageThreadPreview(thread)) {
            notifyOnEmptyThread();
        }

        else {
            updateDefaultOpenMessage();

            DiffUtil.Callback diffCallback = new MessageItemUtil.DiffUtilCallback(oldMessageItemList, mMessageItemList);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Copies type, replied and forwarded flags from each row's message to its cached full copy, so
     * a default-open message shows the same flags as its row.
     */
    private void updateDefaultOpenMessage() {
        for (MessageItemUtil.MessageItem messageItem : mMessageItemList) {
            if (messageItem instanceof MessageItemUtil.SingleMessageItem) {
                MessageBase messageBase = ((MessageItemUtil.SingleMessageItem) messageItem).getMessage();
                Message message = mDefaultOpenMessages.get(messageBase.getId());
                if (message == null) {
                    continue;
                }
                message.setType(messageBase.getType());
                message.setReplied(messageBase.isReplied());
                message.setForwarded(messageBase.isForwarded());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDraftDeletedEvent(DraftDeletedEvent event) {
        // Same rebuild as a mailbox move, for a deleted draft.
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUndoSetMailboxEvent(MessageUndoSetMailboxEvent event) {
        // Same rebuild for an undone mailbox move.
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThreadChangedEvent(ThreadChangedEvent event) {
        // Events arriving before any thread is set are ignored.
        if (mMessageThreadPreview == null) {
            return;
        }

        MessageThreadPreview thread = event.getThread();
        if (thread.getId() != mMessageThreadPreview.getId()) {
            return;
        }

        // Rebuilds from the event's thread object, which replaces the stored preview.
        updateNewMessageThread(thread);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChangedEvent(DataSetChangedEvent event) {
        if (mMessageThreadPreview == null) {
            return;
        }

        // Reports an empty thread when the data set controller no longer holds the current
        // thread's id.
        if (!mDataSetController.checkExist(mMessageThreadPreview.getId())) {
            notifyOnEmptyThread();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelScheduleSendEvent(CancelScheduleSendEvent event) {
        // Same rebuild for a cancelled scheduled send.
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    private void notifyOnEmptyThread() {
        // Without a listener the empty state is dropped.
        if (mEventListener != null) {
            mEventListener.onEmptyThread();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // preview lines changed
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setupPreviewLines() {
        // Reads the count again and emits it, which reaches every holder bound with a stream
        // started in onBindViewHolder.
        mLines = PreferenceUtilities.getPreviewLines(mContext);
        mSubjectPreviewLines.onNext(mLines);
    }
}
