/*
 * Performs a key exchange with the server: it sends this device's public key with the pair's
 * target id and package name, then combines the server's public key with the local key pair to
 * decrypt a share key from the response. A decrypted key is saved through PushRecordHelper and
 * becomes the work's String result.
 */
package com.zalvono.dsmail.model.work;

import android.util.Base64;

import com.google.gson.Gson;
import com.zalvono.sylibx.pushutil.pair.data.KeyPair;
import com.zalvono.dsmail.model.push.PushRecordHelper;
import com.zalvono.dsmail.net.request.sas.ApiSasEncryption;
import com.zalvono.dsmail.net.vos.member.SasEncryptVo;
import com.zalvono.dsmail.net.vos.response.SasKeyExchangeVo;
import com.zalvono.dsmail.util.SodiumUtil;
import com.zalvono.sylib.syapi.sns.SnsPairInstance;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.nio.charset.StandardCharsets;

public class SasKeyExchangeApiWork extends AbstractApiRequestWork<String, SasKeyExchangeVo> {

    private KeyPair mKeyPair;
    private SnsPairInstance mSnsPairInstance;
    private Gson mGson = new Gson();
    private String mSasShareKey;

    public SasKeyExchangeApiWork(final WorkEnvironment environment, final KeyPair keyPair,
                                 final SnsPairInstance snsPairInstance) {
        super(environment);
        mKeyPair = keyPair;
        mSnsPairInstance = snsPairInstance;
    }

    @Override
    protected ApiRequestCall<SasKeyExchangeVo> onPrepareRequestCall() {
        // NO_WRAP keeps the Base64 text on one line, with no line breaks in the request value.
        String publicKey = Base64.encodeToString(mKeyPair.publicKey(), Base64.NO_WRAP);
        return new ApiSasEncryption().setAsExchange(publicKey,
                mSnsPairInstance.getTargetId(),
                mSnsPairInstance.getPackageName());
    }


    @Override
    protected void onHandleResponse(SasKeyExchangeVo sasKeyExchangeVo) {
        // On an unsuccessful response nothing is derived or stored, and the result stays null.
        if (sasKeyExchangeVo.isSuccess()) {
            String sasServerPublicKey = sasKeyExchangeVo.getPublicKey();

            // Get client receive key
            String clientReceiveKey = SodiumUtil.computeClientReceiveKey(mKeyPair.publicKey(),
                    mKeyPair.privateKey(),
                    sasServerPublicKey);

            String encryptedData = sasKeyExchangeVo.getEncryptedData();

            if (encryptedData == null) {
                return;
            }

            // The encrypted field is Base64 text holding a UTF-8 JSON object whose function,
            // ciphertext and nonce fields feed the decryption.
            String base64Decoded = new String(Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);

            SasEncryptVo sasEncryptVo = mGson.fromJson(base64Decoded, SasEncryptVo.class);

            // The key is stored only when decryption returns a non-null value; otherwise the
            // result stays null.
            if ((mSasShareKey = SodiumUtil.decryptSasShareKey(
                    sasEncryptVo.function, sasEncryptVo.ciphertext,sasEncryptVo.nonce, clientReceiveKey)) != null) {
                PushRecordHelper.setKey(getWorkEnvironment(), mSasShareKey);
            }

        }
    }

    @Override
    protected void onSetResult(WorkStatusHandler<String> workStatusHandler) {
        workStatusHandler.setResult(mSasShareKey);
    }
}
