/*
 * Holds the current MailWorkEnvironment and one WorkExecutorFactory, and moves them through
 * session states. load rebuilds the environment from the connection file name stored in
 * preferences. login marks success, stores that name and creates the user component. logout clears
 * database state, puts in a fresh environment and releases the user component.
 * setupInitializationWork prepares database and cache state and re-points Fresco's image pipeline
 * at the current environment's OkHttp client.
 */
package com.zalvono.dsmail.model.runtime;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.loginlogout.MailPlusLogoutComplexWork;
import com.zalvono.dsmail.providers.util.MailPlusDbUtils;
import com.zalvono.sylib.syapi.webapi.net.exceptions.ConnectionDataNotFoundException;
import com.zalvono.sylib.syapi.webapi.work.environment.ConnectionFileEncryptHelper;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.executor.WorkExecutorFactory;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import okhttp3.OkHttpClient;

public class LoginManager implements IfWorkEnvironmentManager {

    private Context mContext;
    private MailWorkEnvironment mMailWorkEnvironment;
    /**
     * One factory lives as long as the manager; environment swaps do not replace it.
     */
    private WorkExecutorFactory mWorkExecutorFactory = new WorkExecutorFactory();

    public LoginManager(Context context){
        mContext = context;
        mMailWorkEnvironment = new MailWorkEnvironment(mContext);
    }

    /**
     * initVersion runs on the stored file name before the environment is rebuilt from it. On
     * ConnectionDataNotFoundException it returns false and keeps the previous environment.
     */
    public boolean load() {
        String objectFileName = PreferenceUtilities.getConnectionFileName(mContext);

        ConnectionFileEncryptHelper helper = new ConnectionFileEncryptHelper(mContext);
        helper.initVersion(objectFileName);

        try {
            mMailWorkEnvironment = new MailWorkEnvironment(mContext, objectFileName);
            return true;
        } catch(ConnectionDataNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the environment's connection file name so that a later load can restore this session.
     */
    public void login() {
        mMailWorkEnvironment.setLoginSuccess(true);
        String objectFileName = mMailWorkEnvironment.getConnectionDataStore().getObjectFileName();
        PreferenceUtilities.setConnectionFileName(mContext, objectFileName);

        App.getInstance().createUserComponent();
    }

    /**
     * The database is cleared first, then a new environment with no connection file replaces the
     * old one, and the user component is released last.
     */
    public void logout() {
        MailPlusDbUtils.logout(mContext);
        changeMailWorkEnvironment();
        App.getInstance().releaseUserComponent();
    }

    /**
     * The work captures the current environment when it is built. Calling it after logout would
     * hand it the fresh, empty environment.
     */
    public  void executeLogoutApi(WorkStatusHandler workStatusHandler) {
        WorkEnvironment workEnvironment = getWorkEnvironment();
        getWorkExecutorFactory().generateWorkTask(new MailPlusLogoutComplexWork (workEnvironment), workStatusHandler).executeOnExecutor(CacheManager.LOGIN_LOGOUT_EXECUTOR);
    }

    public void setupInitializationWork() {
        MailPlusDbUtils.login(mContext);
        StatusManager.getCacheManagerInstance().setupInitializationWork();
        initializeFresco();
    }

    /**
     * Fresco is shut down before initialize so that the pipeline built on the current client
     * replaces any earlier one.
     */
    private void initializeFresco() {
        OkHttpClient okHttpClient = mMailWorkEnvironment.getHttpClient().getClient();
        Fresco.shutDown();
        ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory
                .newBuilder(mContext, okHttpClient)
                .build();
        Fresco.initialize(mContext, imagePipelineConfig);
    }

    @Override
    public void changeMailWorkEnvironment() {
        // Built from the context alone, without the stored connection file that load uses.
        mMailWorkEnvironment = new MailWorkEnvironment(mContext);
    }

    @Override
    public MailWorkEnvironment getMailWorkEnvironment() {
        return mMailWorkEnvironment;
    }

    @Override
    public WorkEnvironment getWorkEnvironment() {
        return getMailWorkEnvironment();
    }

    @Override
    public WorkExecutorFactory getWorkExecutorFactory() {
        return mWorkExecutorFactory;
    }

    /**
     * Delegates to the current environment; only a null environment gives false directly.
     */
    public boolean isLogin () {
        if (null != mMailWorkEnvironment) {
            return mMailWorkEnvironment.isLogin();
        }
        return false;
    }
}
