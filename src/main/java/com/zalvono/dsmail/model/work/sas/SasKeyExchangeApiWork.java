/*
 * Performs a key exchange with the server to get a shared SAS key for one paired push instance.
 * The request carries the client public key, together with the instance's target id and package
 * name. On a successful response, the client key pair and the server public key derive a receive
 * key. That key decrypts the response's encrypted payload, which is Base64-encoded JSON holding a
 * function, a ciphertext and a nonce. A non-null key is stored through PushRecordHelper under the
 * package name and also becomes the result of the work.
 */
package com.zalvono.dsmail.model.work.sas;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.net.request.sas.ApiSasEncryption;
import com.zalvono.dsmail.net.vos.member.sas.SasEncryptVo;
import com.zalvono.dsmail.net.vos.response.sas.SasKeyExchangeVo;
import com.zalvono.sylib.syapi.sns.SnsPairInstance;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;
import com.zalvono.sylibx.applog.core.SyLog;
import com.zalvono.sylibx.pushutil.pair.data.KeyPair;
import com.zalvono.dsmail.util.SodiumUtil;

import java.nio.charset.StandardCharsets;

public class SasKeyExchangeApiWork extends AbstractApiRequestWork<String, SasKeyExchangeVo> {
    /**
     * Stays null unless onHandleResponse assigns it from decryption; onSetResult passes this value
     * on, so a failed exchange or one without a key yields null.
     */
    private String mSasShareKey;
    private Gson mGson = new Gson();
    private SnsPairInstance mSnsPairInstance;
    private KeyPair mKeyPair;

    public SasKeyExchangeApiWork(WorkEnvironment workEnvironment, KeyPair keyPair, SnsPairInstance instance) {
        super(workEnvironment);
        mKeyPair = keyPair;
        mSnsPairInstance = instance;
    }

    @Override
    protected ApiRequestCall<SasKeyExchangeVo> onPrepareRequestCall() {
        long devId = mSnsPairInstance.getTargetId();
        String packageName = mSnsPairInstance.getPackageName();
        SyLog.i("[" + packageName + " push api] SasKeyExchangeApiWork onPrepareRequestCall");

        // NO_WRAP keeps the encoded key on a single line, with no newline characters inside the
        // request parameter.
        String encodeClientPublicKey = Base64.encodeToString(mKeyPair.getPublicKeyByte(), Base64.NO_WRAP);
        return new ApiSasEncryption().setAsExchange(encodeClientPublicKey, devId, packageName);
    }

    @Override
    protected boolean internalEntirelyHandledResponse(SasKeyExchangeVo response) throws WebApiErrorException {
        // Logs the success flag only; whether the response counts as fully handled is still
        // decided by the base class.
        SyLog.i("[" + mSnsPairInstance.getPackageName() + " push api] SasKeyExchangeApiWork internalEntirelyHandledResponse: isSuccess = " + response.isSuccess());
        return super.internalEntirelyHandledResponse(response);
    }

    @Override
    protected void onHandleResponse(SasKeyExchangeVo response) {
        boolean isSuccess = response.isSuccess();
        // storage SAS key if success
        if (isSuccess) {
            byte[] clientPublicKey = mKeyPair.getPublicKeyByte();
            byte[] clientPrivateKey = mKeyPair.getPrivateKeyByte();
            String serverPublicKey = response.getPublicKey();
            String receiveKey = SodiumUtil.computeClientReceiveKey(clientPublicKey, clientPrivateKey,
                    serverPublicKey);

            String encryptedData = response.getEncryptedData();
            // With no encrypted data, the receive key just derived goes unused, and no key is
            // stored or returned.
            if (encryptedData != null) {
                byte[] decode = Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP);
                String decodedData = new String(decode, StandardCharsets.UTF_8);
                // The decoded bytes are read as UTF-8 JSON and mapped onto SasEncryptVo, whose
                // fields feed the decryption below.
                SasEncryptVo sasEncryptVo = mGson.fromJson(decodedData, SasEncryptVo.class);

                mSasShareKey = SodiumUtil.decryptSasShareKey(sasEncryptVo.function,
                        sasEncryptVo.ciphertext, sasEncryptVo.nonce, receiveKey);
                String packageName = mSnsPairInstance.getPackageName();
                // The log shows only whether a key exists and its hash code, with 0 written when
                // the key is null.
                SyLog.i("[" + packageName + " push api] SasKeyExchangeApiWork onHandleResponse: isWithKey = " + !TextUtils.isEmpty(mSasShareKey)
                        + " (" + (mSasShareKey == null ? 0 : mSasShareKey.hashCode()) +")");
                if (mSasShareKey != null) {
                    PushRecordHelper.setKey(getWorkEnvironment(),
                            mSasShareKey, packageName);
                }
            }
        }
    }

    @Override
    protected void onSetResult(WorkStatusHandler<String> workStatusHandler) {
        workStatusHandler.setResult(mSasShareKey);
    }
}
