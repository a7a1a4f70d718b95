/*
 * Runs two works in sequence to switch the mobile flag of the personal notification settings. Step
 * 0 reads the current settings, and step 1 writes them back with the flag changed. The whole
 * settings object from step 0 goes into the set request, so the write starts from the values just
 * fetched. Data passes between the steps through the stored get-settings work.
 */
package com.zalvono.dsmail.model.work.sas;

import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

/**
 * A work that set personal notification setting "enableMobile".
 */
public class PersonalNotificationSetMobileEnableComplexWork extends AbstractSequentialWork {
    private boolean mToEnableMobile;
    /**
     * Assigned only when step 0 is prepared and read again in step 1, so step 1 must be prepared
     * after step 0.
     */
    private PersonalNotificationGetSettingsWork mPersonalNotificationGetSettingsWork;

    public PersonalNotificationSetMobileEnableComplexWork(WorkEnvironment workEnvironment, boolean toEnableMobile) {
        super(workEnvironment);

        this.mToEnableMobile = toEnableMobile;
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int index, AbstractWork lastWork) {
        AbstractWork work;
        WorkEnvironment workEnvironment = getWorkEnvironment();
        switch (index) {
            case 0:
                mPersonalNotificationGetSettingsWork = new PersonalNotificationGetSettingsWork<>(workEnvironment);

                work = mPersonalNotificationGetSettingsWork;
                break;
            case 1:
                PersonalNotificationSettings personalNotificationSettings = mPersonalNotificationGetSettingsWork.getSettings();
                // If step 0 produced no settings, a DummyWork takes the place of the set request.
                if (personalNotificationSettings != null) {
                    work = new PersonalNotificationSetMobileEnableWork(workEnvironment, personalNotificationSettings, mToEnableMobile);
                } else {
                    work = new DummyWork(workEnvironment);
                }
                break;
            default:
                work = new DummyWork(workEnvironment);
                break;
        }

        return work;
    }

    @Override
    protected int getWorkCount() {
        // Matches the two real cases in onPrepareRequestWork, index 0 for the read and index 1 for
        // the write.
        return 2;
    }
}
