/*
 * Updates one mailbox's name and parent through MailboxSetWork, then refreshes the full mailbox
 * list with MailboxListComplexWork in the same compound API work. This keeps the cached and stored
 * mailbox tree in step with the change.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MailboxSetAndUpdateWork extends AbstractApiCompoundWork {

    private int mMailboxId;
    private String mMailboxName;
    /**
     * Declared as Integer rather than int, so a null parent can be passed; it is handed to
     * MailboxSetWork unchanged.
     */
    private Integer mParentId;

    public MailboxSetAndUpdateWork(
            WorkEnvironment workEnvironment,
            int mailboxId,
            String mailboxName,
            Integer parentId) {

        super(workEnvironment);

        this.mMailboxId = mailboxId;
        this.mMailboxName = mailboxName;
        this.mParentId = parentId;
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        List<AbstractApiRequestWork> workList = new ArrayList<>();
        WorkEnvironment workEnvironment = getWorkEnvironment();

        MailboxSetWork mailboxSetWork = new MailboxSetWork(workEnvironment, mMailboxId, mMailboxName, mParentId);
        MailboxListComplexWork mailboxListComplexWork = new MailboxListComplexWork<>(workEnvironment);

        // The set work is listed first so that the list refresh that follows can reflect the
        // renamed or moved mailbox.
        workList.add(mailboxSetWork);
        workList.add(mailboxListComplexWork);

        return workList;
    }
}
