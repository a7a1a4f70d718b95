/*
 * Lists mailboxes and, when the server supports customized archive, also lists virtual mailboxes,
 * then passes both results to MailboxManager to update its cache and database. setup looks up the
 * managers once at construction. onPrepareRequestWorkList creates the child works and keeps them
 * in fields, and onHandleResponse reads their collected results after the base class has handled
 * the compound response. Both constructors call setup before setting the unread flag.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.data.MailboxInfo;
import com.zalvono.dsmail.model.data.VirtualMailboxInfo;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MailboxListComplexWork<Result> extends AbstractApiCompoundWork<Result> {

    private MailboxFetchAndUpdateWork mMailboxFetchAndUpdateWork; // Data return from one of the works

    /**
     * This is available only when archive mailbox is supported.
     */
    private MailboxListVirtualWork mMailboxListVirtualWork;
    private boolean mIsWithUnreadCount;

    /**
     * Stays null when no user component exists; the mailboxes are then still fetched, but nothing
     * is written to the cache or database.
     */
    private MailboxManager mMailboxManager;
    private MailPlusServerInfoManager mMailPlusServerInfoManager;

    public MailboxListComplexWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
        setup();
        this.mIsWithUnreadCount = true;
    }

    public MailboxListComplexWork(WorkEnvironment workEnvironment, boolean isWithUnreadCount) {
        super(workEnvironment);
        setup();
        this.mIsWithUnreadCount = isWithUnreadCount;
    }

    /**
     * Called from both constructors, so the archive check in onPrepareRequestWorkList always has
     * its manager.
     */
    private void setup() {
        UserComponent userComponent = App.getInstance().getUserComponent();
        if (userComponent != null) {
            mMailboxManager = userComponent.mailboxManager();
        }
        mMailPlusServerInfoManager = App.getInstance().getTopManagerComponent().mailPlusServerInfoManager();
    }

    @Override
    protected List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        final WorkEnvironment workEnvironment = getWorkEnvironment();
        List<AbstractApiRequestWork> workList = new ArrayList<>();

        // Have a specific virtual mailbox for the project of archive.
        if (mMailPlusServerInfoManager.isSupportCustomizedArchive()) {
            mMailboxListVirtualWork = new MailboxListVirtualWork<>(workEnvironment);
            workList.add(mMailboxListVirtualWork);
        }
        mMailboxFetchAndUpdateWork = new MailboxFetchAndUpdateWork(workEnvironment, mIsWithUnreadCount);
        workList.add(mMailboxFetchAndUpdateWork);

        return workList;
    }

    @Override
    protected void onHandleResponse(CompoundResponseVo vo) {
        // Base handling runs before the child collections are read. Each child collection defaults
        // to empty if its own handler never replaced it.
        super.onHandleResponse(vo);
        Collection<VirtualMailboxInfo> virtualMailboxInfos = Collections.emptyList();
        if (mMailboxListVirtualWork != null) {
            virtualMailboxInfos = mMailboxListVirtualWork.getVirtualMailboxInfos();
        }

        if (mMailboxManager != null) {
            // The regular list is empty here if the fetch response was not a success, and it is
            // still passed to the manager.
            Collection<MailboxInfo> mailboxInfos = mMailboxFetchAndUpdateWork.getMailboxInfos();
            mMailboxManager.updateMailboxInCacheAndDb(mailboxInfos, virtualMailboxInfos);
        }
    }
}
