/*
 * After login, runs two works in order: a MailClientInfoGetInfoWork created with the flag true,
 * and then a PersonalNotificationMobileUnPairAllWork.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class MailPlusLoginInitializationWork extends AbstractSequentialWork {
    public MailPlusLoginInitializationWork(WorkEnvironment workEnvironment) {
        super(workEnvironment);
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int workIndex, AbstractWork lastDoneWork) {
        WorkEnvironment workEnv = getWorkEnvironment();
        AbstractWork nextWork = null;

        switch (workIndex) {
            case 0:
                nextWork = new MailClientInfoGetInfoWork<>(workEnv, true);
                break;
            case 1:
                nextWork = new PersonalNotificationMobileUnPairAllWork(workEnv);
                break;
        }

        return nextWork;
    }

    @Override
    protected int getWorkCount() {
        // Matches the two cases above; any higher index would get null from onPrepareRequestWork.
        return 2;
    }
}
