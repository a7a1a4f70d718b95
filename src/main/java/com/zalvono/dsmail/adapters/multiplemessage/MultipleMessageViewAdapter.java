/*
 * Drives a RecyclerView that shows one mail thread as a list of item types: a title header, single
 * messages, collapsed groups of hidden messages, a bottom spacer, and AI summary button, loading
 * and result rows. MessageItemUtil builds and edits that item list from a MessageThreadPreview,
 * and each item's getType() picks its view holder. init must run before views are created or
 * events arrive, because it sets the listener, data source and EventBus registrations. Read, star
 * and mailbox events from the two buses are handled on the main thread. They either push new state
 * into bound holders through Rx subjects, or rebuild the list and dispatch a DiffUtil result. The
 * last non-draft message is exposed as a stream for the hosting screen, and release completes that
 * stream.
 */
package com.zalvono.dsmail.adapters.multiplemessage;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.zalvono.dsmail.databinding.ItemAiSummaryButtonBinding;
import com.zalvono.dsmail.databinding.ItemAiSummaryLoadingBinding;
import com.zalvono.dsmail.databinding.ItemAiSummaryResultBinding;
import com.zalvono.dsmail.databinding.MultipleMessageItemViewBinding;
import com.zalvono.dsmail.fragments.ShowImageFragment;
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment;
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.model.data.address.EmailAddress;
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
import com.zalvono.dsmail.providers.message.MessageUtils;
import com.zalvono.dsmail.widget.mailinfo.MailTitleLayout;
import com.zalvono.dsmail.widget.messageview.SingleMessageController;
import com.zalvono.dsmail.widget.messageview.SingleMessageView;

import edu.emory.mathcs.backport.java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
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

/**
 * Implements AISummaryExpandListener so that the AI summary result holders created in
 * onCreateViewHolder can call onAISummaryToggleExpand back on this adapter.
 */
public class MultipleMessageViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AISummaryExpandListener {
    /**
     * getItemViewType returns each item's getType() directly, so these values must match what the
     * MessageItemUtil items report; onCreateViewHolder throws IllegalStateException for any other
     * value.
     */
    private static final int TYPE_THREAD_TITLE = 0;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_MULTIPLE_MESSAGE = 2;
    private static final int TYPE_HIDDEN_BOTTOM = 3;
    private static final int TYPE_AI_SUMMARY_BUTTON = 4;
    private static final int TYPE_AI_SUMMARY_LOADING = 5;
    private static final int TYPE_AI_SUMMARY_RESULT = 6;

    /**
     * The inflated mail_title root is cast straight to MailTitleLayout, so that layout's root must
     * be a MailTitleLayout or the constructor fails with a ClassCastException.
     */
    static class ThreadTitleViewHolder extends RecyclerView.ViewHolder {
        private MailTitleLayout mMailTitleLayout;

        public ThreadTitleViewHolder(final View itemView, final MailTitleLayout.EventListener eventListener) {
            super(itemView);
            mMailTitleLayout = (MailTitleLayout) itemView;
            mMailTitleLayout.setEventListener(eventListener);
        }

        /**
         * Only subject, star and labels come from the thread here; read state is pushed separately
         * through setIsRead when a read event arrives.
         */
        public void bindData(MessageItemUtil.MessageHeaderItem messageItem) {
            MessageThreadPreview thread = messageItem.getThread();
            mMailTitleLayout.setSubject(thread.getSubject());
            mMailTitleLayout.setStar(thread.isStarred());
            mMailTitleLayout.setLabelList(thread.getLabelList());
        }

        public void setIsRead(boolean isRead) {
            mMailTitleLayout.setIsRead(isRead);
        }
    }

    /**
     * Holds no state, and onBindViewHolder has no branch for this type, so the section_none layout
     * is shown exactly as inflated.
     */
    static class HiddenBottomViewHolder extends RecyclerView.ViewHolder {
        public HiddenBottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One object serves as both the title listener and the single-message listener, and
     * onCreateViewHolder hands the same mEventListener to both holder kinds.
     */
    public interface EventListener extends MailTitleLayout.EventListener, SingleMessageViewHolder.EventListener {
        void onEmptyThread();
    }

    /**
     * Holds one SingleMessageView and its SingleMessageController. Read, star and open state reach
     * the controller through the three subjects below, which bindData wraps with startWith so the
     * controller first sees the message's current value.
     */
    static class SingleMessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * PublishSubjects keep no value, so a value emitted before bindData hands them to the
         * controller is lost; that is why bindData prefixes each one with the message's current
         * state.
         */
        private Subject<Boolean> mSubjectRead = PublishSubject.create();
        private Subject<Boolean> mSubjectStar = PublishSubject.create();
        private Subject<Boolean> mSubjectOpen = PublishSubject.create();

        interface EventListener {
            void onOpenDraft(long messageId);
            void onOpenMail(int adapterPosition, View thisView);
            void onCancelScheduleSend(Message message);
            void onClickFrom(EmailAddress emailAddress);
            void onClickRecipient(List<EmailAddress> recipientList);
            void onClickReplyAll(Message message);
            void onClickMoreAction(View v, Message message, SingleMessageController singleMessageController);
            void onDelete(MessageBase message);
            void onSaveAttachment(IfBaseAttachment attachment);
            ShowImageFragment onOpenImage(ShowImageFragment.ImagePagerInfo imagePagerInfo, long messageId);
            AbstractSynoContactManager getSynoContactManager();
            LifecycleOwner getLifeCycleOwner();
            SingleMessageController generateSingleMessageController();
            void onScrollOffset(int offset);
            void onLoadFullContent(SingleMessageController singleMessageController);
        }

        private MessageBase mMessageBase;
        private SingleMessageController mSingleMessageController;

        private EventListener mEventListener;
        /**
         * Kept so that release can end the scale and load-full-content subscriptions made in the
         * constructor.
         */
        private final Disposable mDisposableScale;
        private final Disposable mDisposableLoadFullContent;
        private MessageItemUtil.SingleMessageItem mMessageItem;

        /**
         * eventListener must not be null here: generateSingleMessageController is called on it
         * without a check, while the later null checks only guard the click callbacks.
         */
        public SingleMessageViewHolder(@NonNull View itemView, EventListener eventListener, DataSourceInfo dataSourceInfo, boolean darkTheme) {
            super(itemView);

            mEventListener = eventListener;

            SingleMessageView singleMessageView = (SingleMessageView) itemView;
            // Each scale offset from the view is forwarded as an int to onScrollOffset; the
            // subscription lives until release.
            mDisposableScale = singleMessageView.getScaleObservable()
                    .subscribe(offset -> {
                        if (mEventListener != null) {
                            mEventListener.onScrollOffset(offset.intValue());
                        }
                    });

            // Each holder gets its own controller once, at creation. Recycling does not replace
            // it; bindData only rebinds it to another message.
            mSingleMessageController = mEventListener.generateSingleMessageController();
            // Converts view-level callbacks into adapter EventListener calls. It adds what the
            // view does not pass itself: the controller's current message, the controller, or
            // mMessageBase's id.
            mSingleMessageController.setSingleMessageView(singleMessageView, dataSourceInfo, new SingleMessageView.EventListener() {
                                                              @Override
                                                              public void onClickFrom(EmailAddress emailAddress) {
                                                                  if (mEventListener != null) {
                                                                      mEventListener.onClickFrom(emailAddress);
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
                                                              public void onClickMoreAction(View v) {
                                                                  if (mEventListener != null) {
                                                                      mEventListener.onClickMoreAction(v, mSingleMessageController.getMessage(), mSingleMessageController);
                                                                  }
                                                              }

                                                              // A draft opens the editor through onOpenDraft and
                                                              // never expands. A non-draft expands only when its
                                                              // item is openable, but onOpenMail is still reported
                                                              // with the binding position and view in either case.
                                                              @Override
                                                              public void onTriggerToOpen() {
                                                                  if (mMessageBase.isDraft()) {
                                                                      notifyOnOpenDraft();
                                                                  } else {
                                                                      if (mMessageItem.isOpenable()) {
                                                                          openMail();
                                                                      }

                                                                      if (mEventListener != null) {
                                                                          mEventListener.onOpenMail(getBindingAdapterPosition(), itemView);
                                                                      }
                                                                  }


                                                              }

                                                              // For drafts, or items that are not closeable, a
                                                              // close request is ignored; closing notifies no
                                                              // listener.
                                                              @Override
                                                              public void onTriggerToClose() {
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

                                                              // Returns null when no listener is set, so the view
                                                              // must cope with getting no fragment back.
                                                              @Override
                                                              public ShowImageFragment onOpenImage(ShowImageFragment.ImagePagerInfo imagePagerInfo) {
                                                                  return mEventListener != null
                                                                          ? mEventListener.onOpenImage(imagePagerInfo, mMessageBase.getId())
                                                                          : null;
                                                              }

                                                              @Override
                                                              public AbstractSynoContactManager getSynoContactManager() {
                                                                  return mEventListener != null
                                                                          ? mEventListener.getSynoContactManager()
                                                                          : null;
                                                              }

                                                              @Override
                                                              public LifecycleOwner getLifeCycleOwner() {
                                                                  return mEventListener != null
                                                                          ? mEventListener.getLifeCycleOwner()
                                                                          : null;
                                                              }
                                                          },
                    () -> {
                        // Callback for cancelling a scheduled send; it reports whatever message
                        // the controller currently holds.
                        if (mEventListener != null) {
                            mEventListener.onCancelScheduleSend(mSingleMessageController.getMessage());
                        }
                    });

            // The controller only toggles dark theme, so a new holder is flipped once when the
            // adapter is currently in the other theme; that keeps it in step with holders already
            // created.
            if (darkTheme) {
                mSingleMessageController.toggleDarkTheme();
            }

            // Each load-full-content request is forwarded together with this holder's controller,
            // so the listener knows which view to fill.
            mDisposableLoadFullContent = mSingleMessageController.getObservableLoadFullContent()
                    .subscribe(pair -> mEventListener.onLoadFullContent(mSingleMessageController));
        }

        private void notifyOnOpenDraft() {
            if (mEventListener != null) {
                mEventListener.onOpenDraft(mMessageBase.getId());
            }
        }

        /**
         * Expands with no preloaded message, so bindTruncatedMessage gets null; used when the user
         * opens a message that was not in mDefaultOpenMessages.
         */
        private void openMail() {
            openMail(null);
        }

        /**
         * The open flag is emitted before the truncated message is bound, so the controller is
         * already in open state when the content arrives.
         */
        private void openMail(Message message) {
            mSubjectOpen.onNext(true);
            mSingleMessageController.bindTruncatedMessage(message);
        }

        private void closeMail() {
            mSubjectOpen.onNext(false);
        }

        public void setStar(boolean starred) {
            mSubjectStar.onNext(starred);
        }

        public void setRead(boolean read) {
            mSubjectRead.onNext(read);
        }

        /**
         * mMessageItem and mMessageBase are set first because the view callbacks read them. All
         * observables are re-set on every bind since a recycled holder may now show a different
         * message with different read, star and open state.
         */
        public void bindData(
                Context context,
                MessageItemUtil.SingleMessageItem singleMessageItem,
                Message message,
                Observable<Integer> observableLines) {
            mMessageItem = singleMessageItem;
            mMessageBase = singleMessageItem.getMessage();
            mSingleMessageController.bindData(mMessageBase);

            mSingleMessageController.setObservablePreviewLines(observableLines);
            mSingleMessageController.setObservableRead(mSubjectRead.startWith(mMessageBase.isRead()));
            mSingleMessageController.setObservableStar(mSubjectStar.startWith(mMessageBase.isStarred()));

            // Whether to show full or truncated content is decided per message id and passed
            // together with the open stream, which starts closed.
            boolean withFull = MessageUtils.checkWithFullOrTruncated(context, mMessageBase.getId());
            mSingleMessageController.setOpenObservable(mSubjectOpen.startWith(false), withFull);

            // An item marked default-open is opened with its preloaded Message, which may be null.
            // Every other item is closed explicitly so a recycled holder does not keep the
            // previous message's open state.
            if (singleMessageItem.isDefaultOpen()) {
                openMail(message);
            } else {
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
         * After this the subjects are completed, so later setRead, setStar, openMail or closeMail
         * calls emit nothing; the holder should not be bound again.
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
     * Row standing for a collapsed run of messages; a tap passes its item to the listener, which
     * the adapter wires to expand.
     */
    static class MultipleMessageViewHolder extends RecyclerView.ViewHolder {
        interface EventListener {
            void onExpandMultipleMessages(MessageItemUtil.MultiMessageItem messageItem);
        }

        private EventListener mEventListener;
        private MessageItemUtil.MultiMessageItem mMessageItem;
        private final TextView mMessage;
        private final String mShowHiddenMessages;

        public MultipleMessageViewHolder(MultipleMessageItemViewBinding binding, EventListener eventListener) {
            super(binding.getRoot());
            mEventListener = eventListener;

            mMessage = binding.multipleMessageShowAll;
            mShowHiddenMessages = itemView.getContext().getString(R.string.show_hidden_messages);

            itemView.setOnClickListener(v -> notifyExpandMultipleMessages());
        }

        public void bindData(MessageItemUtil.MultiMessageItem messageItem) {
            mMessageItem = messageItem;

            // The count passed to the format string is the number of hidden items, for example 3
            // when the group holds three sub-items.
            mMessage.setText(String.format(mShowHiddenMessages, messageItem.getSubMessageItemList().size()));
        }

        /**
         * Sends the item from the latest bindData; a tap before any bind would pass null.
         */
        private void notifyExpandMultipleMessages() {
            if (mEventListener == null) {
                return;
            }
            mEventListener.onExpandMultipleMessages(mMessageItem);
        }
    }

    EventListener mEventListener;
    private DataSourceInfo mDataSourceInfo;
    private DataSetManager mDataSetManager;
    private Context mContext;
    /**
     * Two buses are used: the manager-wide one and the one of this data source's controller. init
     * registers on both and release unregisters from both.
     */
    private EventBus mEventBusFromDataSetManager;
    private DataSetController mDataSetController;
    private EventBus mEventBusFromDataSetController;
    /**
     * Passed to calculateMessageItemList on every rebuild of the item list.
     */
    private long mDefaultFocusMessageId;

    /**
     * Its order is the adapter's position order. setMessageThreadPreview replaces it whole, while
     * expand, tryToRestoreAIItem and the MessageItemUtil AI helpers change it in place, each
     * followed by a matching notify call.
     */
    private List<MessageItemUtil.MessageItem> mMessageItemList = Collections.emptyList();

    private MessageThreadPreview mMessageThreadPreview;
    /**
     * Recomputed from the item list on each rebuild; null when the list holds no non-draft
     * message, and then nothing is loaded or emitted for it.
     */
    private Long mLastNonDraftMessageId = null;
    /**
     * Maps a message id to the holder currently bound to it. onBindViewHolder drops a recycled
     * holder's old entry before adding the new one, so a holder sits under at most one id. Event
     * handlers skip ids that have no bound holder.
     */
    private Map<Long, SingleMessageViewHolder> mSingleMessageViewHolderMap = new HashMap<>();
    /**
     * The last title holder bound, kept so read events can update the header without a rebind.
     */
    private ThreadTitleViewHolder mThreadTitleViewHolder = null;
    /**
     * Full Message objects by id, filled by setDefaultOpenMessages and
     * checkToLoadLastNonDraftFromDb and cleared in swapThread. onBindViewHolder passes them to
     * holders so default-open messages can show content at once.
     */
    private Map<Long, Message> mDefaultOpenMessages = new HashMap<>();
    private Disposable mDisposableAppliedMessage;

    private boolean mEnableViewInAnotherTheme = false;

    /**
     * When true, onDataSetChangedEvent never reports an empty thread.
     */
    private boolean mTreatThreadAsExist = false;
    /**
     * Only the newest read event is kept. It is applied to each message as it is bound, so rows
     * bound after the event still show the new read state.
     */
    private MessageReadChangedEvent mLastMessageReadChangeEvent;

    /**
     * Keeps the latest pair of last non-draft message and content hash, so getLastNonDraftMessage
     * can read it synchronously and late subscribers get it at once.
     */
    private final BehaviorSubject<Pair<Message, Integer>> mSubjectLastNonDraftMessage = BehaviorSubject.create();
    private final Subject<Boolean> mSubjectIsWithScheduleSend = PublishSubject.create();

    /**
     * Each bind subscribes with startWith(mLines), so a holder gets the current line count first
     * and later preference changes after that.
     */
    private final Subject<Integer> mSubjectPreviewLines = PublishSubject.create();
    private int mLines = 2;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Only a
     * change to the preview_lines key reloads the value.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListenerForLines = (sharedPreferences, key) -> {
        if ("preview_lines".equals(key)) {
            setupPreviewLines();
        }
    };

    private AISummaryActionListener mAISummaryActionListener;
    private AISummaryStopClickListener mAISummaryStopClickListener;

    /**
     * Reads the preview line setting and starts listening for changes. The adapter is not usable
     * until init has supplied the listener and data source.
     */
    @Inject
    public MultipleMessageViewAdapter(Context context, DataSetManager dataSetManager) {
        mContext = context;
        mDataSetManager = dataSetManager;
        mEventBusFromDataSetManager = dataSetManager.getEventBus();

        setupPreviewLines();
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListenerForLines);
    }

    /**
     * Must run before setMessageThreadPreview, which reads mDataSourceInfo, before views are
     * created, and before release, which unregisters from the controller's bus. Calling it twice
     * without release registers the adapter twice on the same bus, which greenrobot EventBus
     * rejects with an exception.
     */
    public void init(
            EventListener eventListener,
            DataSourceInfo dataSourceInfo,
            long defaultFocusMessageId,
            boolean treatThreadAsExist) {
        mEventListener = eventListener;
        mDataSourceInfo = dataSourceInfo;
        mDataSetController = mDataSetManager.getDataSetControllerNonNull(mDataSourceInfo);

        mDefaultFocusMessageId = defaultFocusMessageId;

        mEventBusFromDataSetController = mDataSetController.getEventBus();

        mEventBusFromDataSetManager.register(this);
        mEventBusFromDataSetController.register(this);

        mTreatThreadAsExist = treatThreadAsExist;
    }

    /**
     * Releases every holder tracked in the map and the last-non-draft subscription; those holders
     * cannot receive state again afterwards.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (SingleMessageViewHolder singleMessageViewHolder : mSingleMessageViewHolderMap.values()) {
            singleMessageViewHolder.release();
        }

        if (mDisposableAppliedMessage != null) {
            mDisposableAppliedMessage.dispose();
        }
    }

    /**
     * Completing the subjects ends the streams returned by getObservableLastNonDraft and
     * getObservableIsWithScheduleSend for their subscribers, and later emissions are dropped.
     */
    public void release() {
        mEventBusFromDataSetController.unregister(this);
        mEventBusFromDataSetManager.unregister(this);
        mSubjectLastNonDraftMessage.onComplete();
        mSubjectIsWithScheduleSend.onComplete();
        mSubjectPreviewLines.onComplete();
    }

    /**
     * Cached messages are cleared even when the same thread comes in again, but the item list is
     * only rebuilt for a different thread id. No notify is issued here.
     */
    public void swapThread(MessageThreadPreview messageThreadPreview) {
        mDefaultOpenMessages.clear();
        if (mMessageThreadPreview != null && mMessageThreadPreview.getId() == messageThreadPreview.getId()) {
            return;
        }

        setMessageThreadPreview(messageThreadPreview);
    }

    /**
     * Returns true when the thread counts as empty and leaves an empty list. For example, a draft
     * data source whose thread has five messages but no draft gives an empty list and true. The
     * schedule flag is emitted first, and no notify is issued here.
     */
    public boolean setMessageThreadPreview(MessageThreadPreview messageThreadPreview) {
        mSubjectIsWithScheduleSend.onNext(messageThreadPreview.isWithSchedule());

        mMessageThreadPreview = messageThreadPreview;

        boolean emptyMailThread = messageThreadPreview.getTotalCount() == 0;
        boolean emptyDraftThread = mDataSourceInfo.isForDraft() && !messageThreadPreview.isWithDraft();
        if (emptyMailThread || emptyDraftThread) {
            mMessageItemList = new ArrayList<>();
        } else {
            mMessageItemList = MessageItemUtil.calculateMessageItemList(
                    messageThreadPreview,
                    mDefaultFocusMessageId);
        }

        // Must follow the list rebuild, since the last non-draft id is taken from the new list.
        checkToLoadLastNonDraftFromDb();

        return emptyMailThread || emptyDraftThread;
    }

    /**
     * Returns null until a message has been emitted; a completed BehaviorSubject also reports no
     * value, so the result is null after release.
     */
    @Nullable
    public Message getLastNonDraftMessage() {
        if(!mSubjectLastNonDraftMessage.hasValue()){
            return null;
        }

        return mSubjectLastNonDraftMessage.getValue().first;
    }

    public MessageThreadPreview getMessageThreadPreview() {
        return mMessageThreadPreview;
    }


    /**
     * Queries the last non-draft message only when it is not cached yet, and stores and emits it
     * only when its content is already loaded. A message that is already cached is not re-emitted
     * here.
     */
    private void checkToLoadLastNonDraftFromDb() {
        mLastNonDraftMessageId = MessageItemUtil.getLastNonDraftMessageId(mMessageItemList);

        if (mLastNonDraftMessageId == null) {
            return;
        }

        Message message = mDefaultOpenMessages.get(mLastNonDraftMessageId);
        if (message == null) {
            message = MessageUtils.queryMessage(mContext, mLastNonDraftMessageId);
            if (message != null && message.isContentLoaded()) {
                Map<Long, Message> messageMap = new HashMap<>();
                messageMap.put(mLastNonDraftMessageId, message);
                setDefaultOpenMessages(messageMap);
            }
        }
    }

    /**
     * Ids that MessageItemUtil marks as default-open in the current item list.
     */
    public Collection<Long> getDefaultOpenIds() {
        return MessageItemUtil.getDefaultOpenIds(mMessageItemList);
    }

    /**
     * putAll keeps cached messages for other ids and overwrites the same ids. The last non-draft
     * is emitted only when it is in this batch; for example, with last non-draft id 42, a map
     * containing 42 emits that message and a map without it emits nothing.
     */
    public void setDefaultOpenMessages(Map<Long, Message> messageMap) {
        mDefaultOpenMessages.putAll(messageMap);

        if (mLastNonDraftMessageId != null) {
            Message lastNonDraft = messageMap.get(mLastNonDraftMessageId);
            if (lastNonDraft != null) {
                emitLastNonDraftMessage(lastNonDraft);
            }
        }
    }

    /**
     * A loading item gives its own type, and a result item maps its server summary mode. Any other
     * AI item, or no AI item at all, gives null.
     */
    public SummaryType getCurrentSummaryType() {
        MessageItemUtil.MessageAIItem messageAIItem = getCurrentAIItem();
        if (messageAIItem instanceof MessageItemUtil.AISummaryLoadingItem) {
            MessageItemUtil.AISummaryLoadingItem item = (MessageItemUtil.AISummaryLoadingItem) messageAIItem;
            return item.getSummaryType();
        } else if (messageAIItem instanceof MessageItemUtil.AISummaryResultItem) {
            MessageItemUtil.AISummaryResultItem item = (MessageItemUtil.AISummaryResultItem) messageAIItem;
            return SummaryType.fromServerValue(item.getAiSummary().getSummaryMode());
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mMessageItemList.get(position).getType();
    }

    /**
     * Holders keep the listeners they get here, so setAISummaryClickListeners must run before AI
     * rows are first created; holders made earlier keep the old, possibly null, references.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        if (TYPE_THREAD_TITLE == viewType) {
            View itemView = inflater.inflate(R.layout.mail_title, parent, false);
            viewHolder = new ThreadTitleViewHolder(itemView, mEventListener);
        } else if (TYPE_MESSAGE == viewType) {
            View itemView = inflater.inflate(R.layout.single_message_view, parent, false);
            viewHolder = new SingleMessageViewHolder(itemView, mEventListener, mDataSourceInfo, mEnableViewInAnotherTheme);
        } else if (TYPE_MULTIPLE_MESSAGE == viewType) {
            MultipleMessageItemViewBinding binding = MultipleMessageItemViewBinding.inflate(inflater, parent, false);
            // Group rows call back into expand, which replaces the row with its hidden messages.
            viewHolder = new MultipleMessageViewHolder(binding, this::expand);
        } else if (TYPE_HIDDEN_BOTTOM == viewType) {
            View itemView = inflater.inflate(R.layout.section_none, parent, false);
            viewHolder = new HiddenBottomViewHolder(itemView);
        } else if (TYPE_AI_SUMMARY_BUTTON == viewType) {
            ItemAiSummaryButtonBinding binding = ItemAiSummaryButtonBinding.inflate(inflater, parent, false);
            viewHolder = new AISummaryButtonViewHolder(binding, mAISummaryActionListener);
        } else if (TYPE_AI_SUMMARY_LOADING == viewType) {
            ItemAiSummaryLoadingBinding binding = ItemAiSummaryLoadingBinding.inflate(inflater, parent, false);
            viewHolder = new AISummaryLoadingViewHolder(binding, mAISummaryStopClickListener);
        } else if (TYPE_AI_SUMMARY_RESULT == viewType) {
            ItemAiSummaryResultBinding binding = ItemAiSummaryResultBinding.inflate(inflater, parent, false);
            viewHolder = new AISummaryResultViewHolder(binding, mAISummaryActionListener, this);
        } else {
            throw new IllegalStateException("MultipleMessageViewAdapter onCreateViewHolder with invalid view type: " + viewType);
        }

        return viewHolder;
    }

    /**
     * Branches on the holder's view type. Hidden-bottom and AI button rows need nothing bound per
     * position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageItemUtil.MessageItem messageItem = mMessageItemList.get(position);

        int viewType = holder.getItemViewType();
        if (viewType == TYPE_THREAD_TITLE) {
            MessageItemUtil.MessageHeaderItem messageHeaderItem = (MessageItemUtil.MessageHeaderItem) messageItem;

            ThreadTitleViewHolder threadTitleViewHolder = (ThreadTitleViewHolder) holder;
            threadTitleViewHolder.bindData(messageHeaderItem);

            // Cached so onMessageReadChangedEvent can set the header's read state directly.
            mThreadTitleViewHolder = threadTitleViewHolder;
        } else if (TYPE_MESSAGE == viewType) {
            final MessageItemUtil.SingleMessageItem singleMessageItem = (MessageItemUtil.SingleMessageItem) messageItem;

            long messageId = singleMessageItem.getMessage().getId();
            // Null when the message was not preloaded; the holder then opens it without content.
            Message message = mDefaultOpenMessages.get(messageId);
            // Applies a pending read event to the item before binding, so the row does not show an
            // outdated read state.
            updateMessageReadStatus(singleMessageItem, message);

            Observable<Integer> observableLines = mSubjectPreviewLines.startWith(mLines);

            SingleMessageViewHolder singleMessageViewHolder = (SingleMessageViewHolder) holder;
            singleMessageViewHolder.bindData(mContext, singleMessageItem, message, observableLines);

            // A recycled holder is still stored under its previous message id; removing that entry
            // stops events for the old message from reaching this view.
            mSingleMessageViewHolderMap.values().remove(singleMessageViewHolder);
            mSingleMessageViewHolderMap.put(messageId, singleMessageViewHolder);

            // Only the holder showing the last non-draft feeds the applied-message stream. The
            // previous subscription is disposed so that no second holder keeps emitting.
            if (singleMessageItem.isLastNonDraft()) {
                if (mDisposableAppliedMessage != null) {
                    mDisposableAppliedMessage.dispose();
                }

                mDisposableAppliedMessage = singleMessageViewHolder.getObservableAppliedMessage()
                        .subscribe(appliedMessage -> emitLastNonDraftMessage(appliedMessage));
            }

        } else if (TYPE_MULTIPLE_MESSAGE == viewType) {
            MessageItemUtil.MultiMessageItem multiMessageItem = (MessageItemUtil.MultiMessageItem) messageItem;
            MultipleMessageViewHolder multipleMessageViewHolder = (MultipleMessageViewHolder) holder;
            multipleMessageViewHolder.bindData(multiMessageItem);
        } else if (TYPE_AI_SUMMARY_LOADING == viewType) {
            MessageItemUtil.AISummaryLoadingItem loadingItem = (MessageItemUtil.AISummaryLoadingItem) messageItem;
            AISummaryLoadingViewHolder loadingViewHolder = (AISummaryLoadingViewHolder) holder;
            loadingViewHolder.bindData(loadingItem.getSummaryType());
        } else if (TYPE_AI_SUMMARY_RESULT == viewType) {
            MessageItemUtil.AISummaryResultItem resultItem = (MessageItemUtil.AISummaryResultItem) messageItem;
            AISummaryResultViewHolder resultViewHolder = (AISummaryResultViewHolder) holder;
            resultViewHolder.bindData(resultItem);
        }
    }

    public void setAISummaryClickListeners(
            AISummaryActionListener aiSummaryActionListener,
            AISummaryStopClickListener aiSummaryStopClickListener) {
        this.mAISummaryActionListener = aiSummaryActionListener;
        this.mAISummaryStopClickListener = aiSummaryStopClickListener;
    }

    /**
     * Only the most recent read event counts. It updates both the item's message and the preloaded
     * Message, if any, so both hold the same flag.
     */
    private void updateMessageReadStatus(MessageItemUtil.SingleMessageItem singleMessageItem, Message message) {
        if (mLastMessageReadChangeEvent == null) {
            return;
        }

        long messageId = singleMessageItem.getMessage().getId();
        if (mLastMessageReadChangeEvent.getMessageIds().contains(messageId)) {
            boolean read = mLastMessageReadChangeEvent.isRead();
            singleMessageItem.getMessage().setRead(read);
            if (message != null) {
                message.setRead(read);
            }
        }
    }

    /**
     * The hash covers only the id and the PGP text. getObservableLastNonDraft passes a new
     * emission only when this hash differs from the previous one.
     */
    private void emitLastNonDraftMessage(Message appliedMessage) {
        int currentHashCode = new HashCodeBuilder()
                .append(appliedMessage.getId())
                .append(appliedMessage.getBody().getPgpText())
                .toHashCode();

        mSubjectLastNonDraftMessage.onNext(new Pair<>(appliedMessage, currentHashCode));
    }

    /**
     * Deduplicates on the hash alone, so an emission whose id and PGP text both match the previous
     * one is dropped even if other fields changed.
     */
    public Observable<Message> getObservableLastNonDraft() {
        return mSubjectLastNonDraftMessage.distinctUntilChanged(pair -> pair.second).map(pair -> pair.first);
    }

    /**
     * A PublishSubject, so subscribers see only flags emitted after they subscribe, one per
     * setMessageThreadPreview call.
     */
    public Observable<Boolean> getObservableIsWithScheduleSend() {
        return mSubjectIsWithScheduleSend;
    }

    @Override
    public int getItemCount() {
        return mMessageItemList.size();
    }

    /**
     * Replaces the group row in place with its hidden items. For example, [title, group of 3,
     * message] becomes [title, a, b, c, message]. The removal is notified before the insertion so
     * the counts the RecyclerView sees stay consistent. A group no longer in the list is ignored.
     */
    private void expand(MessageItemUtil.MultiMessageItem messageItem) {
        int position = mMessageItemList.indexOf(messageItem);
        if (position < 0) {
            return;
        }

        List<MessageItemUtil.MessageItem> messageItemList = messageItem.getSubMessageItemList();

        mMessageItemList.remove(position);
        notifyItemRemoved(position);

        mMessageItemList.addAll(position, messageItemList);
        notifyItemRangeInserted(position, messageItemList.size());
    }

    /**
     * Collapses every non-draft message except the last one.
     */
    public void collapseAll() {
        // The loop stops one short of the end, so with zero or one non-draft messages nothing
        // closes. Bound holders close at once, and clearing the default-open flag keeps them
        // closed on the next bind.
        List<MessageItemUtil.SingleMessageItem> singleMessageItemList = MessageItemUtil.getNonDraftSingleMessageItems(mMessageItemList);

        for (int i = 0; i < singleMessageItemList.size() - 1; i++) {
            MessageItemUtil.SingleMessageItem singleMessageItem = singleMessageItemList.get(i);
            Long messageId = singleMessageItem.getMessage().getId();
            SingleMessageViewHolder singleMessageViewHolder = mSingleMessageViewHolderMap.get(messageId);
            if (singleMessageViewHolder != null) {
                singleMessageViewHolder.closeMail();
            }
            singleMessageItem.setDefaultOpen(false);
        }

        // Also collapses the AI summary; the helper returns the changed index, or -1 when nothing
        // changed.
        notifyItemChangedSafely(MessageItemUtil.tryToUpdateAISummaryExpanded(false, mMessageItemList));
    }

    /**
     * The flag decides the theme of holders created later. Tracked holders are flipped now, since
     * their controllers only support toggling.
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
     * The helper gets the current AI item so it can replace it with a loading row, and returns the
     * changed index or -1.
     */
    public void tryToShowAISummaryLoading(SummaryType summaryType) {
        notifyItemChangedSafely(MessageItemUtil.tryToShowAISummaryLoading(summaryType, getCurrentAIItem(), mMessageItemList));
    }

    /**
     * Acts only when the AI row is currently loading. It puts back the item the loading row saved,
     * in the same position.
     */
    public void tryToRestoreAIItem() {
        int aiItemIndex = MessageItemUtil.getMessageAIItemIndex(mMessageItemList);
        if (aiItemIndex == -1) {
            return;
        }

        if (!(mMessageItemList.get(aiItemIndex) instanceof MessageItemUtil.AISummaryLoadingItem)) {
            return;
        }

        MessageItemUtil.AISummaryLoadingItem loadingItem = (MessageItemUtil.AISummaryLoadingItem) mMessageItemList.get(aiItemIndex);
        mMessageItemList.set(aiItemIndex, loadingItem.getLastAIItem());
        notifyItemChangedSafely(aiItemIndex);
    }

    /**
     * The first AI item in list order, or null when the list has none.
     */
    private MessageItemUtil.MessageAIItem getCurrentAIItem() {
        return mMessageItemList.stream()
                .filter(item -> item instanceof MessageItemUtil.MessageAIItem)
                .map(item -> (MessageItemUtil.MessageAIItem) item)
                .findFirst()
                .orElse(null);
    }

    /**
     * When called from the constructor the subject has no subscribers yet, so only mLines matters
     * then; later calls also reach every bound holder.
     */
    private void setupPreviewLines() {
        mLines = PreferenceUtilities.getPreviewLines();

        mSubjectPreviewLines.onNext(mLines);
    }

    /**
     * Rebinds position 0 only when it is the header, so the title rereads subject, star and labels
     * from the thread preview.
     */
    private void updateTitle() {
        if (mMessageItemList.isEmpty() || !(mMessageItemList.get(0) instanceof MessageItemUtil.MessageHeaderItem)) {
            return;
        }

        notifyItemChanged(0);
    }

    /**
     * The header is refreshed only when updateThread returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThreadLabelChangedEvent(ThreadLabelChangedEvent event) {
        if (event.updateThread(mMessageThreadPreview)) {
            updateTitle();
        }
    }

    /**
     * Besides the header, every listed message with a bound holder gets the new star value through
     * its star subject.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStarChangedEvent(MessageStarChangedEvent event) {
        if (event.updateThread(mMessageThreadPreview)) {
            updateTitle();
            Collection<Long> messageIds = event.getMessageIds();
            boolean starred = event.isForStar();

            for (Long messageId : messageIds) {
                SingleMessageViewHolder singleMessageViewHolder = mSingleMessageViewHolderMap.get(messageId);

                if (singleMessageViewHolder != null) {
                    singleMessageViewHolder.setStar(starred);
                }
            }
        }
    }

    /**
     * The event is stored even when no holder is bound. The header gets the event's read value
     * only when at least one listed message has a bound holder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReadChangedEvent(MessageReadChangedEvent event) {
        mLastMessageReadChangeEvent = event;
        Collection<Long> messageIds = event.getMessageIds();
        boolean read = event.isRead();

        boolean updateMessageList = false;

        for (Long messageId : messageIds) {
            SingleMessageViewHolder singleMessageViewHolder = mSingleMessageViewHolderMap.get(messageId);

            if (singleMessageViewHolder != null) {
                singleMessageViewHolder.setRead(read);
                updateMessageList = true;
            }

        }

        if (updateMessageList && mThreadTitleViewHolder != null) {
            mThreadTitleViewHolder.setIsRead(read);
        }
    }

    /**
     * Mailbox changes rebuild the list from the current preview and diff it against the old one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageMailboxSetEvent(MessageMailboxSetEvent event) {
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    /**
     * The old list reference is kept before the rebuild so DiffUtil can compare old and new. An
     * empty thread only tells the listener and dispatches nothing; otherwise cached messages are
     * synced first, so rebinds caused by the diff show the new flags.
     */
    private void updateNewMessageThread(MessageThreadPreview messageThreadPreview) {
        List<MessageItemUtil.MessageItem> oldMessageItemList = mMessageItemList;
        boolean emptyThread = setMessageThreadPreview(messageThreadPreview);
        if (emptyThread) {
            notifyOnEmptyThread();
        } else {
            updateDefaultOpenMessage();
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageItemUtil.DiffUtilCallback(oldMessageItemList, mMessageItemList));
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Copies type, replied and forwarded flags from the rebuilt items' messages into the cached
     * full messages, which bindData would otherwise pass in with stale values.
     */
    private void updateDefaultOpenMessage() {
        for (MessageItemUtil.MessageItem item : mMessageItemList) {
            if (!(item instanceof MessageItemUtil.SingleMessageItem)) {
                continue;
            }
            MessageBase newMessage = ((MessageItemUtil.SingleMessageItem) item).getMessage();
            Message message = mDefaultOpenMessages.get(newMessage.getId());
            if (message == null) {
                continue;
            }
            message.setType(newMessage.getType());
            message.setReplied(newMessage.isReplied());
            message.setForwarded(newMessage.isForwarded());
        }
    }

    /**
     * Does nothing until a thread is set; the helper returns the changed index or -1.
     */
    public void refreshAISummaryItemAsNormal(boolean fromSummaryChanged) {
        if (mMessageThreadPreview == null) {
            return;
        }

        notifyItemChangedSafely(MessageItemUtil.refreshAISummaryItemAsNormal(
                mMessageItemList,
                mMessageThreadPreview,
                fromSummaryChanged));
    }

    public void refreshAISummaryItemAsFail(
            String error,
            SummaryType summaryType) {
        notifyItemChangedSafely(MessageItemUtil.refreshAISummaryItemAsError(
                mMessageItemList,
                mMessageThreadPreview.getId(),
                error,
                summaryType));
    }

    /**
     * Only stores the time on the thread preview; no row is notified.
     */
    public void updateAISummaryTime(long generateTime) {
        mMessageThreadPreview.setAiSummaryGeneratedTime(generateTime);
    }

    /**
     * A deleted draft rebuilds the list from the current preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDraftDeletedEvent(DraftDeletedEvent event) {
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    /**
     * Undoing a mailbox move rebuilds the list from the current preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUndoSetMailboxEvent(MessageUndoSetMailboxEvent event) {
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    /**
     * Ignores threads with another id. For a match, the event's thread object becomes the
     * adapter's preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThreadChangedEvent(ThreadChangedEvent event) {
        if (mMessageThreadPreview == null) {
            return;
        }

        MessageThreadPreview updatedMessageThread = event.getThread();
        if (updatedMessageThread.getId() != mMessageThreadPreview.getId()) {
            return;
        }

        updateNewMessageThread(updatedMessageThread);
    }

    /**
     * Reports an empty thread when the data set no longer holds this thread id, unless
     * mTreatThreadAsExist is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChangedEvent(DataSetChangedEvent event) {
        if (mMessageThreadPreview == null) {
            return;
        }

        if (mTreatThreadAsExist) {
            return;
        }

        if (!mDataSetController.checkExist(mMessageThreadPreview.getId())) {
            notifyOnEmptyThread();
        }
    }

    /**
     * Cancelling a scheduled send rebuilds the list from the current preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelScheduleSendEvent(CancelScheduleSendEvent event) {
        if (event.updateThread(mMessageThreadPreview)) {
            updateNewMessageThread(mMessageThreadPreview);
        }
    }

    /**
     * Called by AI result holders; toggles the summary's expanded state and rebinds that row.
     */
    @Override
    public void onAISummaryToggleExpand() {
        notifyItemChangedSafely(MessageItemUtil.tryToToggleAISummaryExpanded(mMessageItemList));
    }

    private void notifyOnEmptyThread() {
        if (mEventListener != null) {
            mEventListener.onEmptyThread();
        }
    }

    /**
     * -1 is the helpers' value for no row changed, so only real indexes are notified.
     */
    private void notifyItemChangedSafely(int index) {
        if (index != -1) {
            notifyItemChanged(index);
        }
    }
}
