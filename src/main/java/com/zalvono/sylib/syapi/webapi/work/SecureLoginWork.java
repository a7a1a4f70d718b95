/*
 * Two steps through AbstractSequentialWork. Step 0 queries the key, and this class's
 * onDoneRequestWork copies it into mCipherData. Step 1 then builds a LoginWork with that key.
 * AbstractSequentialWork calls onDoneRequestWork for a step before it prepares the next one, so
 * the login is created only after the key is known. A failed key query never stops the sequence,
 * while a failed login does, through the default handling. getResult is not overridden, so this
 * work's result is null.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.SimpleVersionComputer;
import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment;

/**
 * A login whose account and password travel encrypted: first the key of the server
 * (SYNO.API.Encryption getinfo), then the login with it. A server without the encryption API gets
 * the plain login.
 */
public class SecureLoginWork<Result> extends AbstractSequentialWork<Result> {
    /**
     * Step indices as AbstractSequentialWork passes them; they must stay below getWorkCount.
     */
    private static final int STEP_ENCRYPTION_INFO = 0;
    private static final int STEP_LOGIN = 1;

    private final String mSession;
    private final LoginData mLoginData;
    /**
     * Written after step 0 and read when step 1 is prepared; it stays null when the key query
     * failed or returned no data, and LoginWork then receives null.
     */
    private EncryptionCipherData mCipherData;

    public SecureLoginWork(RealWorkEnvironment workEnvironment, String session, LoginData loginData) {
        super(workEnvironment);
        mSession = session;
        mLoginData = loginData;
    }

    @Override
    protected int getWorkCount() {
        // Must be one more than the highest step index; any other index reaches the default
        // branch, whose null makes AbstractSequentialWork skip the step.
        return 2;
    }

    @Override
    protected AbstractWork<?> onPrepareRequestWork(int index, AbstractWork<?> prevWork) {
        switch (index) {
            case STEP_ENCRYPTION_INFO:
                return new EncryptionGetInfoWork(getWorkEnvironment());
            case STEP_LOGIN:
                // Created only when step 1 comes up, not in advance, so it receives the cipher
                // data captured after step 0.
                return new LoginWork<Void>(getWorkEnvironment(), mSession, mCipherData, mLoginData);
            default:
                return null;
        }
    }

    @Override
    protected boolean onDoneRequestWork(int index, AbstractWork<?> currentWork) {
        // Step 0 always returns true, so its failure is neither appended to this work's exception
        // nor allowed to stop the login. The login step falls through to the default, where a
        // failure is recorded and ends the sequence.
        if (index == STEP_ENCRYPTION_INFO) {
            // Without the key the login goes plain.
            if (currentWork.isSuccess()) {
                // Step 0 is always an EncryptionGetInfoWork, so the cast matches the object built
                // for it.
                mCipherData = ((EncryptionGetInfoWork) currentWork).getCipherData();
            }
            return true;
        }
        return super.onDoneRequestWork(index, currentWork);
    }

    /**
     * Package-private so that SecureApiRequestWork can run the same key query before its own
     * request.
     */
    static class EncryptionGetInfoWork extends AbstractApiRequestWork<Void, EncryptionGetInfoResponseVo> {
        private EncryptionCipherData mCipherData;

        EncryptionGetInfoWork(com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment workEnvironment) {
            super(workEnvironment);
        }

        EncryptionCipherData getCipherData() {
            return mCipherData;
        }

        @Override
        protected ApiRequestCall<EncryptionGetInfoResponseVo> onPrepareRequestCall() {
            return new ApiEncryption().setAsGetInfo();
        }

        @Override
        protected boolean dependsOnLogin() {
            return false;
        }

        @Override
        protected void onHandleResponse(EncryptionGetInfoResponseVo responseVo) {
            // A response without data leaves mCipherData null. SecureLoginWork then logs in
            // without a key, while SecureApiRequestWork fails.
            if (responseVo.getData() != null) {
                mCipherData = new EncryptionCipherData(responseVo.getData());
            }
        }
    }

    static class ApiEncryption extends ApiRequest {
        private static final String API_NAME = "SYNO.API.Encryption";

        ApiEncryption() {
            super(API_NAME, new SimpleVersionComputer(1));
        }

        ApiRequestCall<EncryptionGetInfoResponseVo> setAsGetInfo() {
            setApiMethod(Method.GETINFO);
            return generateCall(EncryptionGetInfoResponseVo.class);
        }

        private enum Method implements AbstractApiRequest.Method {
            GETINFO;

            @Override
            public String toString() {
                return "getinfo";
            }
        }
    }
}
