/*
 * Each getter returns a Class bounded by one abstract screen type, so an implementing app names
 * the concrete subclass to use for that screen: login, history login, profile, connection list,
 * certificate management or new connection.
 */
package com.zalvono.sylib.switchaccount.login.ui.interfaces;

import com.zalvono.sylib.switchaccount.history.findhost.ui.AbstractProfileActivity;
import com.zalvono.sylib.switchaccount.login.ui.activity.AbstractAllConnectionActivity;
import com.zalvono.sylib.switchaccount.login.ui.activity.AbstractHistoryLoginActivity;
import com.zalvono.sylib.switchaccount.login.ui.activity.AbstractLoginActivity;
import com.zalvono.sylib.switchaccount.login.ui.activity.AbstractNewConnectionActivity;
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;

/**
 * The bounds are checked at compile time, so a getter cannot hand back an unrelated Activity
 * class.
 */
public interface ActivityCallBack {

    Class<? extends AbstractHistoryLoginActivity> getHistoryLoginActivityClass();
    Class<? extends AbstractLoginActivity> getLoginActivityClass();
    Class<? extends AbstractProfileActivity> getProfileActivityClass();
    Class<? extends AbstractAllConnectionActivity> getAllConnectionActivityClass();
    Class<? extends AbstractCertificateManageActivity> getCertificateManageActivityClass();
    Class<? extends AbstractNewConnectionActivity> getNewConnectionActivityClass();
}
