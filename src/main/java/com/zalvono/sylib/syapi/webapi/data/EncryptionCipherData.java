/*
 * Holds the key material from one SYNO.API.Encryption getinfo answer. It also keeps the offset
 * between the server clock and the local clock at the moment the answer was turned into this
 * object. A caller can add that offset to local time to estimate server time.
 */
package com.zalvono.sylib.syapi.webapi.data;

import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo;

/**
 * The key material of SYNO.API.Encryption getinfo, and the difference between server and local
 * time when it was had.
 */
public class EncryptionCipherData {
    private final String mPublicKey;
    private final String mCipherKey;
    private final String mCipherToken;
    private final int mTimeBias;

    public EncryptionCipherData(EncryptionGetInfoResponseVo.CipherDataVo cipherDataVo) {
        mPublicKey = cipherDataVo.getPublicKey();
        mCipherKey = cipherDataVo.getCipherKey();
        mCipherToken = cipherDataVo.getCipherToken();
        // The bias is server seconds minus local seconds. For example, a server time of 1000 read
        // at local time 990500 ms (990 s) gives a bias of 10. Integer division drops the local
        // milliseconds before the subtraction.
        mTimeBias = (int) (cipherDataVo.getServerTime() - System.currentTimeMillis() / 1000L);
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getCipherKey() {
        return mCipherKey;
    }

    public String getCipherToken() {
        return mCipherToken;
    }

    public int getTimeBias() {
        return mTimeBias;
    }
}
