/*
 * Asks the push notification manager to unpair all devices from personal notifications. The
 * manager comes from the global StatusManager rather than from the work environment.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.push.PushNotificationManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.sylib.syapi.sns.SnsException;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class PersonalNotificationMobileUnPairAllWork extends AbstractWork {

	public PersonalNotificationMobileUnPairAllWork(WorkEnvironment workEnvironment) {
		super(workEnvironment);
	}

	@Override
	protected void onWork() {
		PushNotificationManager pushNotificationManager = StatusManager.getPushNotificationManagerInstance();
		try {
			pushNotificationManager.tryToUnPairAll();
		} catch (SnsException e) {
			// The exception is printed and not rethrown, so onWork returns normally even when
			// unpairing fails.
			e.printStackTrace();
		}
	}

}
