/*
 * Asks the push notification manager from the mail work environment to unpair this device, and
 * reports whether that succeeded as the work's Boolean result.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.push.PushNotificationManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.sylib.syapi.sns.SnsException;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public class PersonalNotificationMobileUnPairWork extends AbstractWork<Boolean> {

    private boolean success = false;

    public PersonalNotificationMobileUnPairWork(final MailWorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected void onWork() {
        // The cast relies on the environment being a MailWorkEnvironment, which the constructor's
        // parameter type guarantees.
        MailWorkEnvironment workEnvironment = (MailWorkEnvironment) getWorkEnvironment();
        PushNotificationManager pushNotificationManager = workEnvironment.getPushNotificationManager();
        try {
            success = pushNotificationManager.tryToUnPair();
        } catch (SnsException e) {
            e.printStackTrace();
            // On failure the exception is recorded on the work and success stays false, so the
            // result set later is false.
            setException(e);
        }
    }

    @Override
    protected void onSetResult(WorkStatusHandler<Boolean> statusHandler) {
        super.onSetResult(statusHandler);
        statusHandler.setResult(success);
    }
}
