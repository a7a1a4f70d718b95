/*
 * Supplies the screen classes the switch-account screens navigate to, so each app names its own
 * portal, login form, connection list and certificate screens.
 */
package com.zalvono.sylibx.switchaccount.core.ui.interfaces;

import com.zalvono.sylibx.login.ui.BaseLoginActivity;
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity;
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginPortalActivity;
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;

public interface ActivityCallBack {

    /**
     * Used as the destination after a logout or when the account in use was left.
     */
    Class<? extends AbstractSwitchLoginPortalActivity> getLoginPortalActivityClass();
    Class<? extends BaseLoginActivity> getLoginActivityClass();
    Class<? extends AbstractAllConnectionActivity> getAllConnectionActivityClass();
    Class<? extends AbstractCertificateManageActivity> getCertificateManageActivityClass();
}
