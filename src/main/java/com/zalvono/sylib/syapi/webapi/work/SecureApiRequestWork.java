/*
 * Runs two requests in one doWork. First an EncryptionGetInfoWork gets the key and stores it in
 * mCipherData. Then super.onWork sends the base work's request, and the onPrepareRequestCall
 * override rewrites its parameters. mCipherData is the only state the two steps share, so
 * onPrepareRequestCall gets the encrypted form only after onWork has stored a key.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.syhttp3.util.CgiEncryption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the request of another request work with its parameters encrypted, as a login sends the
 * password: first the key of the server (SYNO.API.Encryption getinfo), then the request with all
 * its parameters RSA-encrypted under the cipher key the server named. The other work handles the
 * answer; its result is the result of this work.
 */
public class SecureApiRequestWork<Result> extends AbstractApiRequestProxyWork<Result> {
    private final AbstractApiRequestWork<?, ?> mBaseWork;
    /**
     * Set only in onWork after a key query that succeeded and returned data; while it is null,
     * onPrepareRequestCall returns the plain call unchanged.
     */
    private EncryptionCipherData mCipherData;

    public SecureApiRequestWork(WorkEnvironment workEnvironment, AbstractApiRequestWork<Result, ?> baseWork) {
        super(workEnvironment);
        mBaseWork = baseWork;
    }

    @Override
    protected AbstractApiRequestWork<?, ?> getBaseWork() {
        return mBaseWork;
    }

    @Override
    protected void onWork() {
        SecureLoginWork.EncryptionGetInfoWork encryptionWork = new SecureLoginWork.EncryptionGetInfoWork(getWorkEnvironment());
        encryptionWork.doWork();
        // Both a failed query and a successful one without cipher data end the work here, before
        // the base request is sent. For example, a server answering with no data gives
        // getCipherData null, and the work fails with the IOException below.
        if (!encryptionWork.isSuccess() || encryptionWork.getCipherData() == null) {
            // The query's own exception is kept when there is one; the IOException covers only a
            // success that brought no key.
            setException(encryptionWork.getException() != null
                    ? encryptionWork.getException()
                    : new IOException("No encryption key from the server"));
            return;
        }
        mCipherData = encryptionWork.getCipherData();
        // onPrepareRequestCall reads mCipherData, so the key is stored before the base request
        // runs.
        super.onWork();
    }

    @Override
    protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
        ApiRequestCall<BasicResponseVo> call = super.onPrepareRequestCall();
        // A null call, or one prepared without a key, is returned as is.
        if (call == null || mCipherData == null) {
            return call;
        }
        try {
            CgiEncryption encryption = new CgiEncryption();
            encryption.setPublicKeyFromB64PKCS(mCipherData.getPublicKey());
            encryption.setCipherText(mCipherData.getCipherKey());
            encryption.setCipherToken(mCipherData.getCipherToken());
            encryption.setTimeBias(mCipherData.getTimeBias());

            List<BasicKeyValuePair> plainParams = new ArrayList<>();
            // Each value is first turned into its wire string by ConnectionManager.encodeValue, so
            // CgiEncryption receives text only, one pair per parameter.
            for (Map.Entry<String, Object> entry : call.getParams().entrySet()) {
                plainParams.add(new BasicKeyValuePair(entry.getKey(), ConnectionManager.encodeValue(entry.getValue())));
            }
            // A LinkedHashMap keeps the pairs in the order encryptFromParamList returns them.
            Map<String, Object> secureParams = new LinkedHashMap<>();
            for (BasicKeyValuePair pair : encryption.encryptFromParamList(plainParams)) {
                secureParams.put(pair.first, pair.second);
            }
            // Every field of the plain call is copied except the parameters, so the encrypted call
            // differs from it only in its parameter map.
            return new ApiRequestCall<>(call.getApiRequest(), call.getApiName(), call.getMethodName(),
                    call.getVersionComputer(), secureParams, call.getReturnType(), call.isDownload(),
                    call.getDownloadFileName());
        } catch (IOException e) {
            // An encryption failure becomes an unchecked exception. Thrown inside doWork, it is
            // recorded as this work's exception instead of the request being sent plain.
            throw new IllegalStateException("Cannot encrypt " + call.getApiName(), e);
        }
    }
}
