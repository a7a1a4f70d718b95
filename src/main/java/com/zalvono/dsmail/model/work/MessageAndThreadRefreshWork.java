/*
 * Runs two steps in order: it fetches the given messages, and MessageFetchWork stores them in the
 * database, then it refreshes the threads those messages belong to. The fetch work is kept in a
 * field when step 0 is prepared, and step 1 reads its result list from there. Step 1 therefore
 * only works after step 0 has been prepared and has run.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.DataUtilities;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A work that fetches the specified messages and then refreshes the threads
 * the fetched messages belong to.
 */
public class MessageAndThreadRefreshWork extends AbstractSequentialWork {

    /** A work to fetch messages by specifying message identifier list */
    private MessageFetchWork mMessageFetchWork;

    /** List of message identifiers to be refreshed */
    private List<Long> mMessageIdList;

    public MessageAndThreadRefreshWork(WorkEnvironment workEnvironment, List<Long> messageIdList) {
        super(workEnvironment);

        // The caller's list is copied, so changes the caller makes after construction do not alter
        // which messages are fetched.
        mMessageIdList = new ArrayList<Long>(messageIdList);
    }

    @Override
    protected int getWorkCount() {
        // Must match the switch below, which handles indices 0 and 1.
        return 2;
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int workIndex, AbstractWork lastWork) {

        switch (workIndex) {
        case 0:
            return prepareMessageFetchWork();
        case 1:
            return prepareThreadRefreshWork();
        default:
            // No step exists past index 1.
            return null;
        }
    }

    private MessageFetchWork prepareMessageFetchWork() {
        WorkEnvironment workEnvironment = getWorkEnvironment();
        // Kept so that prepareThreadRefreshWork can read the messages this fetch returned.
        mMessageFetchWork = new MessageFetchWork(workEnvironment, mMessageIdList);

        return mMessageFetchWork;
    }

    private ThreadRefreshAndUpdateWork prepareThreadRefreshWork() {
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // Thread ids come from the messages actually returned, not from mMessageIdList. Entries
        // that report a failure are skipped in MessageFetchWork, so their threads are not
        // refreshed.
        List<Long> threadIdList = DataUtilities.retrieveThreadIdListFromMessageList(mMessageFetchWork
                .getResultMessageList());

        return new ThreadRefreshAndUpdateWork(workEnvironment, threadIdList);
    }

}
