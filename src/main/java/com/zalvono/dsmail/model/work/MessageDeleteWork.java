package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.model.work.draft.DraftDiscardWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound work that moves the specified messages to trash and discards
 * the specified drafts.
 * 
 *
 */
public class MessageDeleteWork extends AbstractApiCompoundWork {

    /** List of message id to be moved to trash. */
    private List<Long> mMessageIdList;

    /** List of draft id to be discarded. */
    private List<Long> mDraftIdList;

    public MessageDeleteWork(WorkEnvironment workEnvironment, List<Long> messageIdList, List<Long> draftIdList) {
        super(workEnvironment);

        // Both lists are copied so the caller may reuse or change its lists after creating this
        // work.
        mMessageIdList = new ArrayList<Long>(messageIdList);
        mDraftIdList = new ArrayList<Long>(draftIdList);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {

        // Both sub works are always added, even when one list is empty. Messages are moved to
        // trash, while drafts are discarded instead.
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // Delete messages from their original mailboxes to trash
        MessageSetMailboxhWork<?> messageSetMailboxhWork = new MessageSetMailboxhWork<Object>(
                workEnvironment, mMessageIdList, MailboxInfo.Companion.getTRASH().getId());

        // Discard drafts
        DraftDiscardWork draftDiscardWork = new DraftDiscardWork(workEnvironment, mDraftIdList);

        // Append work to list
        List<AbstractApiRequestWork> workList = new ArrayList<AbstractApiRequestWork>();
        workList.add(messageSetMailboxhWork);
        workList.add(draftDiscardWork);

        return workList;
    }

}
