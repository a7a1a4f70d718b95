/*
 * Creates a mailbox and then refreshes the whole mailbox list in one compound API work. The second
 * work is a MailboxListComplexWork, so the result of the create is reflected in the mailbox cache
 * and database that MailboxManager keeps.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MailboxCreateAndUpdateWork<Result> extends AbstractApiCompoundWork<Result> {

    private String mMailboxName;
    private int mParentId;

    public MailboxCreateAndUpdateWork(
            WorkEnvironment workEnvironment,
            String mailboxName,
            int parentId) {

        super(workEnvironment);

        this.mMailboxName = mailboxName;
        this.mParentId = parentId;
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        List<AbstractApiRequestWork> workList = new ArrayList<>();
        WorkEnvironment workEnvironment = getWorkEnvironment();

        MailboxCreateWork mailboxCreateWork = new MailboxCreateWork(workEnvironment, mMailboxName, mParentId);
        MailboxListComplexWork mailboxListComplexWork = new MailboxListComplexWork<>(workEnvironment);

        // Create is listed before the list work so that the refreshed list can contain the new
        // mailbox. The list work uses its default constructor, so unread counts are included.
        workList.add(mailboxCreateWork);
        workList.add(mailboxListComplexWork);

        return workList;
    }
}
