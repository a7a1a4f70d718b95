/*
 * Moves a set of messages into one mailbox as a sync action, and records where each message was so
 * the move can be undone. Forward, it builds one cache event, one remote request and one local
 * mailbox update per message. Undo sends one remote request per original mailbox, combined in a
 * SimpleCompoundWork, and locally restores each message's own mailbox. Only the id list and target
 * mailbox are serialized; the recovery data is transient.
 */
package com.zalvono.dsmail.model.sync;

import android.content.Context;
import android.util.Pair;

import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent;
import com.zalvono.dsmail.model.datachanged.actionevent.MessageMailboxSetEvent;
import com.zalvono.dsmail.model.datachanged.undo.MessageUndoSetMailboxEvent;
import com.zalvono.dsmail.model.work.MessageSetMailboxhWork;
import com.zalvono.dsmail.providers.message.MessageUtils;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.SimpleCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSetMailboxAction extends SyncAction {

    @SerializedName("id_list")
    private List<Long> mIdList;
    @SerializedName("mailbox_id")
    private int mMailboxId;

    /**
     * Message id paired with the mailbox it was in before the move, in input order; used by
     * undoLocalSync.
     */
    private transient List<Pair<Long, Integer>> mOriginalMessageToMailboxList = new ArrayList<>();
    /**
     * The same data grouped by original mailbox, so each remote undo request moves ids back to one
     * mailbox. Example: messages 1 and 4 in mailbox 3 and message 2 in mailbox 5 give {3:[1,4],
     * 5:[2]}.
     */
    private transient Map<Integer, List<Long>> mOriginalMailboxToMessageList = new HashMap<>();

    private MessageSetMailboxAction(List<MessageBase> messageList, int mailboxId) {
        // Collections2.transform returns a lazy view; copying it into an ArrayList fixes the ids
        // at construction.
        mIdList = new ArrayList<>(Collections2.transform(messageList, messageBase -> messageBase.getId()));
        mMailboxId = mailboxId;
        // Runs while the messages still report their pre-move mailbox ids, which the undo paths
        // rely on.
        setupRecoveryData(messageList);
    }

    private static final MessageSetMailboxAction generateInstance(List<MessageBase> messageList, int mailboxId) {
        return new MessageSetMailboxAction(messageList, mailboxId);
    }

    public static final MessageSetMailboxAction generateInstance(MessageBase messageBase, int mailboxId) {
        List<MessageBase> messageList = new ArrayList<>();
        messageList.add(messageBase);
        // A single message is wrapped in a one-element list and goes through the list path.
        return generateInstance_ByMessageList(messageList, mailboxId);
    }

    public static final MessageSetMailboxAction generateInstance_ByMessageList(List<MessageBase> messageList,
                                                                               int mailboxId) {
        return generateInstance(messageList, mailboxId);
    }

    private void setupRecoveryData(List<MessageBase> messageList) {
        // Save message-to-mailbox info
        for (MessageBase messageBase : messageList) {
            mOriginalMessageToMailboxList.add(new Pair<Long, Integer>(messageBase.getId(), messageBase.getMailboxId()));
        }

        // Re-arrange message-to-mailbox info into mailbox-to-message
        for (Pair<Long, Integer> pair : mOriginalMessageToMailboxList) {
            long messageId = pair.first;
            int originalMailboxId = pair.second;
            final List<Long> originalMailboxList;
            // The first message from a mailbox creates that mailbox's list; later ones append to
            // it.
            if (mOriginalMailboxToMessageList.containsKey(originalMailboxId)) {
                originalMailboxList = mOriginalMailboxToMessageList.get(originalMailboxId);
            } else {
                originalMailboxList = new ArrayList<>();
                mOriginalMailboxToMessageList.put(originalMailboxId, originalMailboxList);
            }
            originalMailboxList.add(messageId);
        }
    }

    @Override
    public CacheDataSetActionEvent generateDataChangedEvent() {
        return new MessageMailboxSetEvent(mIdList, mMailboxId);
    }

    @Override
    public AbstractApiRequestWork generateRemoteSyncWork(WorkEnvironment env) {
        return new MessageSetMailboxhWork(env, mIdList, mMailboxId);
    }

    @Override
    protected void doLocalSync(Context context) {
        // Each message gets its own local update, all to the same target mailbox.
        for (long messageId : mIdList) {
            MessageUtils.INSTANCE.updateMessageMailbox(context, messageId, mMailboxId);
        }
    }

    @Override
    public BaseDataChangedEvent generateUndoDataChangedEvent() {
        return new MessageUndoSetMailboxEvent(mOriginalMailboxToMessageList);
    }

    @Override
    public AbstractApiRequestWork generateRemoteUndoSyncWork(WorkEnvironment env) {
        ArrayList<AbstractApiRequestWork> workList = new ArrayList<>(
                Collections2.transform(mOriginalMailboxToMessageList.entrySet(), entry -> {
            int mailboxId = entry.getKey();
            List<Long> messageIdList = entry.getValue();

            return new MessageSetMailboxhWork(env, messageIdList, mailboxId);
        }));
        return new SimpleCompoundWork(env, workList);
    }

    @Override
    protected void undoLocalSync(Context context) {
        for (Pair<Long, Integer> pair : mOriginalMessageToMailboxList) {
            MessageUtils.INSTANCE.updateMessageMailbox(context, pair.first, pair.second);
        }
    }

    @Override
    public boolean mayAffectLabelUnReadCount() {
        // Returns true for every move, since moving messages can shift unread counts between
        // labels and mailboxes.
        return true;
    }

    @Override
    public boolean mayAffectMailboxUnReadCount() {
        return true;
    }
}
