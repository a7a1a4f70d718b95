/*
 * Logs in to a MailPlus server in three ordered steps: a MailPlusFetchWebApiWork, then the login
 * work the environment generates from the stored LoginData, then either
 * MailPlusLoginInitializationWork or a DummyWork. onPrepareRequestWork builds the work for each
 * index, and onDoneRequestWork inspects each finished work before the next one is prepared. The
 * login outcome is passed from step 1 to step 2 through mIsLoginSuccess. If the mail client API
 * cannot be fetched after step 0, a NoMailPlusException is appended and the sequence is told not
 * to continue.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.net.NoMailPlusException;
import com.zalvono.dsmail.net.request.ApiMailClientInfo;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class MailPlusLoginComplexWork extends AbstractSequentialWork {
    private LoginData mLoginData;

    /**
     * Written only when step 1 finishes, so step 2 can choose its work; it stays false if step 0
     * stops the sequence.
     */
    private boolean mIsLoginSuccess = false;

    public MailPlusLoginComplexWork(WorkEnvironment workEnvironment, LoginData loginData) {
        super(workEnvironment);
        this.mLoginData = loginData;
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int workIndex, AbstractWork lastDoneWork) {
        AbstractWork nextWork = null;
        WorkEnvironment workEnv = getWorkEnvironment();

        switch (workIndex) {
            case 0:
                // Precondition: We can successfully login only when mail plus server is available.
                nextWork = new MailPlusFetchWebApiWork(workEnv);
                break;
            case 1:
                nextWork = workEnv.generateLoginWork(mLoginData);
                break;
            case 2:
                // Index 2 yields a work in both branches, so the count of 3 reported by
                // getWorkCount holds even when login fails; the DummyWork stands in for the
                // skipped initialization.
                if (mIsLoginSuccess) {
                    nextWork = new MailPlusLoginInitializationWork(workEnv);
                } else {
                    nextWork = new DummyWork<>(workEnv);
                }
                break;
        }

        return nextWork;
    }

    @Override
    protected boolean onDoneRequestWork(int workIndex, AbstractWork requestWork) {
        // The base handling runs first; the switch below only adds checks on top of it.
        super.onDoneRequestWork(workIndex, requestWork);
        WorkEnvironment workEnv = getWorkEnvironment();
        boolean isContinueWork = true;

        switch (workIndex) {
            case 0:
                try {
                    // A NoApiException here means the mail client API is missing on the server. It
                    // is turned into NoMailPlusException, and returning false stops the sequence
                    // before the login step runs.
                    workEnv.getApiManager().fetchAPI(new ApiMailClientInfo().getApiName());
                } catch (NoApiException e) {
                    appendException(new NoMailPlusException());
                    isContinueWork = false;
                }
                break;
            case 1:
                mIsLoginSuccess = requestWork.isSuccess();
                break;
        }

        return isContinueWork;
    }

    @Override
    protected int getWorkCount() {
        // Must match the cases in onPrepareRequestWork; an index past 2 would get a null work.
        return 3;
    }
}
