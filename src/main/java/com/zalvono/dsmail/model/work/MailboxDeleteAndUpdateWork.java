/*
 * Deletes the given mailboxes and then refreshes the full mailbox list in one compound API work.
 * The delete comes first in the list, so the MailboxListComplexWork that follows writes a list
 * without the removed mailboxes to the cache and database.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MailboxDeleteAndUpdateWork extends AbstractApiCompoundWork {

    private List<Integer> mMailboxIdList;

    public MailboxDeleteAndUpdateWork(
            WorkEnvironment workEnvironment,
            List<Integer> mailboxIdList) {

        super(workEnvironment);

        // The copy means later changes to the caller's list do not change which mailboxes are
        // deleted.
        this.mMailboxIdList = new ArrayList<>(mailboxIdList);
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        List<AbstractApiRequestWork> workList = new ArrayList<>();
        WorkEnvironment workEnvironment = getWorkEnvironment();

        MailboxDeleteWork mailboxDeleteWork = new MailboxDeleteWork(workEnvironment, mMailboxIdList);
        MailboxListComplexWork mailboxListComplexWork = new MailboxListComplexWork<>(workEnvironment);

        workList.add(mailboxDeleteWork);
        workList.add(mailboxListComplexWork);

        return workList;
    }
}
