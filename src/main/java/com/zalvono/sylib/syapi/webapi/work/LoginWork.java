/*
 * Sends a login API request through a WorkEnvironment and serializes logins per server address. If
 * another login for the same address finishes while this one waits, this one is skipped. onWork
 * applies the per-address lock and timestamp, then hands off to the base work.
 * onPrepareRequestCall saves the login data in the environment and builds the request from the
 * package name, an app name read from manifest metadata, and the cipher data. onHandleResponse
 * stores the parsed login response back into the environment.
 */
package com.zalvono.sylib.syapi.webapi.work;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.data.LoginResponseData;
import com.zalvono.sylib.syapi.webapi.misc.SystemFacade;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.request.ApiAuth;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LoginWork<Result> extends AbstractApiRequestWork<Result, LoginResponseVo> {

    // one lock and last-login timestamp per address
    private static Pair<Object, AtomicLong> getLockInfo(String address) {
        // The class-level lock makes lookup-or-create atomic, so threads using the same address
        // always get the same Pair.
        synchronized (LoginWork.class) {
            Pair<Object, AtomicLong> lockInfo = sLoginLockMap.get(address);
            if (lockInfo == null) {
                lockInfo = new Pair<Object, AtomicLong>(new Object(), new AtomicLong(0));
                sLoginLockMap.put(address, lockInfo);
            }
            return lockInfo;
        }
    }

    /**
     * This HashMap is read and written only inside getLockInfo's synchronized block, and entries
     * are never removed.
     */
    private static final Map<String, Pair<Object, AtomicLong>> sLoginLockMap = new HashMap<String, Pair<Object, AtomicLong>>();

    private LoginData mLoginData;
    private EncryptionCipherData mCipherData;

    private String mPackageName;
    private static final String DEFAULT__SYNO_APP_NAME = "Synology App";
    private static final String METADATA__SYNO_APP_NAME = "synoAppName";

    private SystemFacade mSystemFacade;

    final public void setSystemFacade(SystemFacade systemFacade) {
        mSystemFacade = systemFacade;
    }

    public LoginWork(WorkEnvironment environment, String packageName, EncryptionCipherData cipherData, LoginData loginData) {
        super(environment);

        mPackageName = packageName;

        mCipherData = cipherData;
        mLoginData = loginData;
    }

    @Override
    protected void onWork() {

        WorkEnvironment environment = getWorkEnvironment();
        ConnectionManager conn = environment.getConnectionManager();

        // return if non-QC Login Exception thrown
        if (conn.isWithNonQCLoginException()) {
            return;
        }

        {
            // now is taken before waiting for the lock. For example, thread A starts, finishes at
            // 1500 and stores 1500, while thread B captured now=1200 and was waiting. B then sees
            // 1500 >= 1200 and returns.
            final long now = System.currentTimeMillis();
            Pair<Object, AtomicLong> lockInfo = getLockInfo(environment.getAddress());
            synchronized (lockInfo.first) {
                AtomicLong timeStamp = lockInfo.second;

                // return if non-QC Login Exception thrown
                if (conn.isWithNonQCLoginException()) {
                    // Checked again inside the lock, because a login that ran while this thread
                    // waited may have set it.
                    return;
                }

                // return if another login finished while waiting for the lock
                if (timeStamp.get() >= now) {
                    return;
                }

                super.onWork();

                // Set only when super.onWork returns normally, and to the finish time rather than
                // now, so every waiter that started earlier skips its own login.
                timeStamp.set(System.currentTimeMillis());
            }
        }
    }

    @Override
    protected ApiRequestCall<LoginResponseVo> onPrepareRequestCall() {
        WorkEnvironment environment = getWorkEnvironment();

        // save login data
        environment.updateLoginData(mLoginData);

        ApiAuth apiAuth = new ApiAuth();

        // set system facade
        if (mSystemFacade != null) {
            apiAuth.setSystemFacade(mSystemFacade);
        }

        // synoAppName retrieve from meta_data
        Context context = environment.getContext();
        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();

        String synoAppName;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Falls back to the package name when metadata is missing or lacks the key. The
            // default name constant is used only when the package lookup itself fails.
            synoAppName = applicationInfo.metaData != null
                    ? applicationInfo.metaData.getString(METADATA__SYNO_APP_NAME, packageName)
                    : packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            synoAppName = DEFAULT__SYNO_APP_NAME;
        }

        // Set EncryptionCipherData
        apiAuth.putEncryptionCipher(mCipherData);

        // mPackageName comes from the caller and may differ from context.getPackageName(), which
        // is used only for the metadata lookup.
        ApiRequestCall<LoginResponseVo> call = apiAuth.setAsLogin(mPackageName, synoAppName, mLoginData);

        return call;
    }

    @Override
    protected void onHandleResponse(LoginResponseVo responseVo) {
        super.onHandleResponse(responseVo);

        // Handle LoginResponseData
        LoginResponseData loginResponseData = new LoginResponseData(responseVo);
        getWorkEnvironment().updateLoginResponseData(loginResponseData);
    }

    @Override
    protected boolean dependsOnLogin() {
        // Returns false because this work is the login itself.
        return false;
    }
}
