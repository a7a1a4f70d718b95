/*
 * Turns the mobile notification switch on or off in two sequential steps: first fetching the
 * current personal notification settings, then sending them back with the mobile flag set. The
 * second step is built from the first step's result, so the fetch work is kept in a field between
 * the two prepare calls.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class PersonalNotificationSetMobileEnableComplexWork extends AbstractSequentialWork {

    private boolean mToEnableMobile;
    private PersonalNotificationGetSettingsWork mPersonalNotificationGetSettingsWork;

    public PersonalNotificationSetMobileEnableComplexWork(final WorkEnvironment environment,
                                                          boolean toEnableMobile) {
        super(environment);
        mToEnableMobile = toEnableMobile;
    }

    @Override
    protected int getWorkCount() {
        return 2;
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int index, AbstractWork loadResultWork) {
        AbstractWork work;
        WorkEnvironment workEnvironment = getWorkEnvironment();

        // Index 1 reads the work created at index 0, so it depends on the steps being prepared in
        // order.
        switch(index) {
            case 0:
                mPersonalNotificationGetSettingsWork = new PersonalNotificationGetSettingsWork<>(workEnvironment);
                work = mPersonalNotificationGetSettingsWork;
                break;
            case 1:
                PersonalNotificationSettings personalNotificationSettings =
                        mPersonalNotificationGetSettingsWork.getSettings();

                // If the fetch produced no settings, a DummyWork fills the second slot and no
                // update is sent.
                if(personalNotificationSettings == null){
                    work = new DummyWork<>(workEnvironment);
                } else {
                    work = new PersonalNotificationSetMobileEnableWork(workEnvironment,
                            personalNotificationSettings,
                            mToEnableMobile);
                }
                break;
            default:
                work = new DummyWork<>(workEnvironment);
        }

        return work;
    }
}
